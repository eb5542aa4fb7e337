/*
 * Handles exceptions that no thread catches. It logs the failure, opens ErrorActivity with the
 * exception attached under the "error" extra, then ends the process.
 */
package net.renberia.appsport;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.renberia.appsport.activities.ErrorActivity;

public final class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private Context context;

    public DefaultExceptionHandler(Context context)
    {
        this.context = context;
    }

    /**
     * Envoie un Intent à ErrorActivity avec l'exception, puis quitte l'application
     * */
    public void uncaughtException(Thread thread, Throwable exception) {
        Log.e("LSM", "L'appli a planté : \n" + exception.getMessage());
        exception.printStackTrace();

        Intent intent = new Intent (context, ErrorActivity.class);
        intent.putExtra("error", exception);
        context.startActivity(intent);

        // Ends the process with status 2 once the error screen has been requested, so the crashed
        // app stops running.
        System.exit(2);
    }
}
