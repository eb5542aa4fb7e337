/*
 * Builds a Retrofit client for APIServices. Each call takes the base URL from config.properties,
 * which is loaded once from the assets and kept in a static field. An interceptor then rewrites
 * every request with one of three header schemes chosen by the auth string: none, a Basic header
 * carrying an HMAC-SHA256 signature of method, path and timestamp, or a Bearer token from the
 * preferences. Replies go through DeserializerJson, so oClass sets the type of the data payload.
 */
package net.renberia.appsport;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.renberia.appsport.services.Tools;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyAPI {

    private static String URLPath;
    private static Properties properties;

    public static APIServices init(final Context context, Class oClass, final String auth){

        // Recuperation de l'etat de la connection
        if (!Tools.AppStatus.getInstance(context).isOnline()) {
            // Being offline only shows a dialog; the client is still built and returned.
            Tools.showDialog(context);
        }

        // Chargement de la configuration depuis les assets
        Properties propertiesCustom = new Properties();
        // The config is read on the first call and reused by later calls and by
        // BasicAuthentification, which needs its credentials. URLPath is rebuilt on every call.
        if (properties == null) {
            AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(context);
            properties = assetsPropertyReader.getProperties("config.properties");
            propertiesCustom = assetsPropertyReader.getProperties("custom.properties");
        }
        String IDSport = properties.getProperty("IDSport");
        // The sport id becomes the last path segment, so a URLPath of api/ and IDSport 7 give
        // api/7/. Retrofit needs a base URL that ends in a slash.
        URLPath = properties.getProperty("URLPath") + IDSport + "/";

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request.Builder newRequest = new Request.Builder();
                    // The auth value captured when init runs applies to every request made through
                    // this client.
                    switch (auth) {
                        case "no":
                            newRequest = noAuthentification(chain);
                            break;
                        case "basic":
                            newRequest = BasicAuthentification(chain);
                            break;
                        case "bearer":
                            newRequest = BearerAuthentification(chain, context);
                            break;
                    }
                    return chain.proceed(newRequest.build());
                }
            });

        httpClient.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        });

        // Reads and connection attempts each wait up to one minute before failing.
        OkHttpClient client = httpClient
            .readTimeout(1, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.MINUTES)
            .build();

        // The date pattern expects a numeric zone offset after the seconds.
        Gson gson = new GsonBuilder()

                // Définir manuellement le format
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")

                // Définir notre classe de désérialization
                .registerTypeAdapter(MyResponse.class, new DeserializerJson(oClass))
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLPath)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        return retrofit.create(APIServices.class);
    }

    /**
     * Renvoie la requête sans en-tête d'authentification.
     *
     * @param chain le chain.
     * @return le builder de la requête d'origine.
     */
    private static Request.Builder noAuthentification(Interceptor.Chain chain) {
        return chain.request().newBuilder();
    }

    /**
     * Ajoute les en-têtes X-Timestamp et Authorization Basic,
     * signé en HMAC-SHA256 avec le mot de passe des webservices.
     *
     * @param chain le chain.
     * @return le builder de la requête avec les en-têtes.
     */
    private static Request.Builder BasicAuthentification(Interceptor.Chain chain) {
        Request.Builder request = chain.request().newBuilder();
        // The timestamp is in seconds, not milliseconds, and this one value is both sent in
        // X-Timestamp and signed below.
        Long timestamp = System.currentTimeMillis() / 1000;
        request.addHeader("X-Timestamp", timestamp.toString());

        String resource=chain.request().url().toString();
        // The signed text is the method, the path and the timestamp joined by spaces. The path
        // starts two characters before the end of URLPath. With URLPath api/7/ and a request to
        // api/7/teams, the text is "GET 7/teams 1000".
        String hashstr= chain.request().method() + " " + resource.substring(URLPath.length()-2) + " " + timestamp;

        Mac mac = null;
        String pwd_auth = "";
        String login_auth = "";
        String auth_basic = "";
        try {
            mac = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            pwd_auth = properties.getProperty("WEBSERVICES_PWD");
            login_auth = properties.getProperty("WEBSERVICES_USER");

            // The webservices password is the HMAC key and the signed text is the message, both
            // encoded as UTF-8.
            mac.init(new SecretKeySpec(pwd_auth.getBytes("UTF-8"), "HmacSHA256"));
            byte[] hashResult = mac.doFinal(hashstr.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hashResult.length; i++) {
                // Masking with 0xff maps the signed byte to 0–255, and a single hex digit gets a
                // leading zero: byte 10 gives "a", then "0a". The 32-byte digest therefore becomes
                // 64 characters.
                String str = Integer.toHexString(hashResult[i] & 0xff);
                if (str.length() == 1) {
                    sb.append('0');
                }
                sb.append( str );
            }
            // The Basic credential is the login and the hex signature separated by a colon, in
            // place of a password.
            auth_basic = login_auth + ":" + sb.toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // NO_WRAP keeps the Base64 text on one line, because a header value cannot contain line
        // breaks.
        String final_auth = Base64.encodeToString(auth_basic.getBytes(), Base64.NO_WRAP);
        request.addHeader("Authorization", "Basic " + final_auth);
        return request;
    }

    /**
     * Ajoute les en-têtes X-Timestamp et Authorization Bearer
     * avec le token enregistré dans les préférences.
     *
     * @param chain le chain.
     * @param context le contexte.
     * @return le builder de la requête avec les en-têtes.
     */
    private static Request.Builder BearerAuthentification(Interceptor.Chain chain, Context context) {
        Request.Builder request = chain.request().newBuilder();

        request.addHeader( "X-Timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // When no token is stored, the empty default is used, so the header is just "Bearer ".
        request.addHeader("Authorization", "Bearer " + PreferenceManager.getDefaultSharedPreferences(context).getString("token", ""));
        return request;
    }
}
