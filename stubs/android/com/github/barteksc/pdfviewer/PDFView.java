package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the PDF renderer (not served here): it takes the document's bytes and shows a
 * blank white page in its place, rendering nothing.
 */
public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public class Configurator {

        private final byte[] bytes;

        Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * The flag is ignored here, while the library's Configurator turns double-tap zoom on or
         * off.
         */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public void load() {
            setBackgroundColor(bytes.length > 0 ? Color.WHITE : Color.TRANSPARENT);
        }
    }
}
