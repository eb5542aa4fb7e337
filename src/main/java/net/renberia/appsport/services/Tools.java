package net.renberia.appsport.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.renberia.appsport.R;

/**
 * Helpers shared by the screens: connectivity, dialogs, time zones and sharing.
 */
public class Tools {

    /**
     * Connectivity of the device, as the system's connectivity service reports it.
     */
    public static class AppStatus {

        private Context context;

        /**
         * Private: instances come only from getInstance, which builds a new one on every call.
         */
        private AppStatus(Context context) {
            this.context = context;
        }

        public static AppStatus getInstance(Context context) {
            return new AppStatus(context);
        }

        public boolean isOnline() {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null when there is no active network, for example in airplane mode. That is read as
            // offline.
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * Tells the user that there is no connection.
     */
    public static void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.err_title)
                .setMessage(R.string.err_network)
                .setPositiveButton(R.string.ok_text, null)
                .create()
                .show();
    }

    /**
     * Reads the wall-clock time of date in fromZone and returns the same moment's wall-clock time
     * in toZone; seconds are kept, milliseconds dropped. A date that could not be read (null)
     * is a ParseException, as its callers expect.
     */
    public static Date convertDate(Date date, String fromZone, String toZone) throws ParseException {
        if (date == null) {
            throw new ParseException("no date", 0);
        }
        // A new format on each call, since SimpleDateFormat is not thread-safe. The pattern has no
        // milliseconds, so they are lost.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        String wallClock = format.format(date);
        format.setTimeZone(TimeZone.getTimeZone(fromZone));
        // The string holds the default zone's wall-clock digits. Parsing it in fromZone reads
        // those same digits as fromZone time. Example: 14:00:00 read in UTC becomes 16:00:00 in a
        // zone at UTC+2.
        Date moment = format.parse(wallClock);
        format.setTimeZone(TimeZone.getTimeZone(toZone));
        String converted = format.format(moment);
        // Parsing in the default zone makes the returned Date print toZone's digits on the device.
        format.setTimeZone(TimeZone.getDefault());
        return format.parse(converted);
    }

    /**
     * Draws the view, on white, into a bitmap of its size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // createBitmap throws IllegalArgumentException for a view not yet laid out, when its width
        // or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white background comes first, since transparent areas would turn black once the
        // image is saved as JPEG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Opens the system chooser to share the text, and the bitmap when there is one.
     */
    public static void shareImage(Bitmap bitmap, Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (bitmap != null) {
            // insertImage writes the bitmap into the shared gallery and returns its content URI as
            // a string.
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
            // The type becomes image/jpeg once a picture is attached, and the text still goes
            // along as EXTRA_TEXT.
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        }
        context.startActivity(Intent.createChooser(intent, title));
    }
}
