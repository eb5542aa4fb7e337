/*
 * Downloads the PDF at the URL passed in the "pdfURL" argument and shows it in a PDFView. onCreate
 * reads the URL, onCreateView starts an AsyncHttpClient GET whose callbacks drive the loader
 * overlay, and the whole response body is held in memory and handed to the viewer as bytes.
 * onAttach and onDetach keep a reference to the host activity while the fragment is attached.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;

/**
 * Display a PDF given by its URL: downloads it into memory and shows it in a PDFView.
 */
public class PdfReaderFragment extends Fragment {

    /**
     * Log tag used for the missing-argument and download-failure messages.
     */
    private final String DEBUG_TAG = "PdfReaderFragment";

    /**
     * Set in onAttach only when the host implements FragmentInteractionInterface, and cleared in
     * onDetach.
     */
    private FragmentInteractionInterface mainActivity;

    /**
     * Empty when the argument bundle lacks the key, and null when there is no bundle at all.
     */
    private String pdfURL;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // With no argument bundle, getArguments() returns null and the resulting
            // NullPointerException is caught and logged, so pdfURL stays null.
            this.pdfURL = getArguments().getString("pdfURL", "");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(DEBUG_TAG, "In order to use this fragment you must pass a valid pdf url");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_reader, container, false);
        final PDFView pdfView = (PDFView) view.findViewById(R.id.pdf_view);
        final View loader = view.findViewById(R.id.loader);

        // The request starts every time the view is created, so recreating the view downloads the
        // file again.
        new AsyncHttpClient().get(pdfURL, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // onStart shows the loader before the request goes out; both onSuccess and
                // onFailure hide it.
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //load the PDF once it's loaded on memory
                pdfView
                        .fromBytes(responseBody)
                        .enableDoubletap(true)
                        .load()
                ;
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The log line gives the HTTP status code and the throwable's message.
                Log.e(DEBUG_TAG, "Error " + statusCode + " while loading PDF from URL : " + error.getMessage());
                loader.setVisibility(View.GONE);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionInterface) {
            this.mainActivity = (FragmentInteractionInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mainActivity = null;
    }

    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }

}
