/*
 * Shows a web page whose URL comes from the fragment arguments under the key webViewURL, with
 * JavaScript and DOM storage enabled and a loader view shown while each page loads. The URL is
 * read in onCreate and loaded once the view is built, and the host activity is kept from attach
 * until detach.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;

public class GenericWebViewFragment extends Fragment {

    private String webViewURL;
    private FragmentInteractionInterface mainActivity;

    public GenericWebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // A missing key gives an empty string. Missing arguments make getArguments return
            // null, which ends in the catch and leaves webViewURL null.
            webViewURL = this.getArguments().getString("webViewURL", "");
        }catch (NullPointerException e){
            e.printStackTrace();
            Log.e("LSM", "In order to use this fragment you must pass a valid url and layout id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_generic_webview, container, false);

        WebView webView = v.findViewById(R.id.main_webview);
        // Pages that rely on scripts or localStorage need both of these settings.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps navigation inside this WebView, and the loader is shown
        // when each page starts and hidden when it finishes.
        webView.setWebViewClient(new WebViewClient(){

            // Looked up once when the client is created, which is why v is final.
            View loader = v.findViewById(R.id.loader);

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loader.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(webViewURL);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionInterface) {
            // The host is kept only if it implements the interface; otherwise mainActivity stays
            // null.
            mainActivity = (FragmentInteractionInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public Context getContext() {
        // Supplies the context from MainActivityMenu's static getter in place of the fragment's
        // attached one.
        return MainActivityMenu.getContext();
    }
}
