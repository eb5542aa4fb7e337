package net.renberia.appsport;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the assets.
 */
public class AssetsPropertyReader {

    /**
     * Held for the reader's lifetime. Only its assets are used.
     */
    private Context context;

    public AssetsPropertyReader(Context context) {
        this.context = context;
    }

    /**
     * Returns a new Properties each call; a missing file gives an empty one.
     */
    public Properties getProperties(String fileName) {
        Properties properties = new Properties();
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // The error is logged and swallowed. The caller gets an empty or partly loaded
            // Properties, and getProperty on it then returns null.
            Log.e("AssetsPropertyReader", "Cannot read " + fileName, e);
        }
        return properties;
    }
}
