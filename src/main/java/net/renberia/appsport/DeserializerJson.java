/*
 * Turns an API reply into MyResponse in two passes. It first reads the whole object with default
 * Gson settings, then reads its "data" member again: as a List of the constructor's class when it
 * is an array, or as one instance when it is an object.
 */
package net.renberia.appsport;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DeserializerJson implements JsonDeserializer<MyResponse> {

    private Class classToDeserialize;

    public DeserializerJson(Class classParam){
        classToDeserialize = classParam;
    }

    @Override
    public MyResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        Gson gson = new Gson();
        // A new Gson is used instead of the context because this adapter is bound to MyResponse,
        // and the context would call it again on the same element.
        MyResponse myResponse = gson.fromJson(json, typeOfT);

        JsonElement payload = jsonObject.get("data");
        Type type = null;
        if(payload instanceof JsonArray){
            type = new ListParameterizedType(classToDeserialize);
        }
        else if(payload instanceof JsonObject){
            type = classToDeserialize;
        }
        myResponse.setData(gson.fromJson(payload, type));

        return myResponse;
    }
}
