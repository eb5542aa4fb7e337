/*
 * Opens the app with team "3" and drives two menu screens. The About screen must load HTML naming
 * the app and its installed version, and its return button must bring back HomeFragment. The PDF
 * entry must show PdfReaderFragment with the loader hidden once it holds the document.
 */
package net.renberia.appsport;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import net.renberia.appsport.fragments.HomeFragment;
import net.renberia.appsport.fragments.PdfReaderFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutPdfTest extends AppTest {

    @Test
    public void aboutShowsNameAndInstalledVersionThenReturnsHome() {
        open("3");
        menu("À propos");
        WebView about = view(R.id.text_about_content);
        // Reads the HTML last handed to the WebView as data. Passing the page as the assertion
        // message prints it when the check fails.
        String page = shadowOf(about).getLastLoadData().data;
        assertTrue(page, page.contains("Club Supporters -  version <strong>4.7 "));
        click(view(R.id.btnReturn));
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void pdfIsDownloadedAndHandedToTheViewer() {
        open("3");
        menu("Document PDF");
        assertTrue(screen() instanceof PdfReaderFragment);
        assertEquals(View.GONE, view(R.id.loader).getVisibility());
        // the viewer stand-in shows a white page once it holds the document
        assertEquals(Color.WHITE, ((ColorDrawable) view(R.id.pdf_view).getBackground()).getColor());
    }
}
