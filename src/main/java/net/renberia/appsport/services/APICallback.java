/*
 * Base Retrofit callback that sorts each reply into success or failure: a successful response with
 * a body goes to the subclass's onSuccess, while an error status, an empty body or a transport
 * failure shows an error dialog whose OK button runs the listener given to the constructor.
 */
package net.renberia.appsport.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.renberia.appsport.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class APICallback<T> implements Callback<T> {

    private Context context;
    private DialogInterface.OnClickListener listener;

    public APICallback(Context context, DialogInterface.OnClickListener listener) {
        this.listener = listener;
        this.context = context;
    }

    public abstract void onSuccess(T body);

    public void generateDialog(boolean is_from_server)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.err_title);
        builder.setPositiveButton(R.string.ok_text, listener);
        // The flag picks the message: true for replies the server sent but that were unusable,
        // false when the request never completed.
        builder.setMessage(is_from_server ? R.string.err_server : R.string.err_network);
        builder.create().show();
    }

    public void onFail(boolean is_from_server) {
        generateDialog(is_from_server);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        if (response.isSuccessful()) {
            if (response.body() != null) {
                onSuccess(response.body());
            } else {
                onFail(true);
            }
        } else {
            onFail(true);
        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

        onFail(false);
    }
}
