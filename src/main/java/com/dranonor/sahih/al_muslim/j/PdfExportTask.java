/*
 * Turns a view into a PDF built by hand. execute renders the content to an ARGB bitmap on a white
 * background on the calling thread. A new thread then converts the bitmap to deflated RGB rows and
 * writes five numbered PDF objects with a cross-reference table. The callback gets false and a
 * null file when the view has no size; otherwise it gets the write result and the target file
 * through a Handler on the main looper.
 */
package com.dranonor.sahih.al_muslim.j;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dranonor.sahih.al_muslim.r.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes a hadith's share view as a one-page PDF file into AppUtils.getAppDirectory(): the view is
 * drawn on the main thread, the file is written on a worker thread, and the result reaches the
 * callback on the main thread.
 */
public class PdfExportTask {
    private final Handler mainHandler;
    private final int hadithId;
    private final View view;
    private final ExportCallback callback;

    public PdfExportTask(Context context, int hadithId, View view, ExportCallback callback) {
        this.mainHandler = new Handler(context.getMainLooper());
        this.hadithId = hadithId;
        this.view = view;
        this.callback = callback;
    }

    public void execute() {
        // A scroll view is drawn whole: its content, not just the part on screen.
        View content = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                ? ((ViewGroup) view).getChildAt(0) : view;
        // A zero-sized view, for example one not yet laid out, would make createBitmap throw. The
        // callback therefore gets false at once, on the calling thread, with a null file.
        if (content.getWidth() == 0 || content.getHeight() == 0) {
            callback.onExported(false, null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White fill first, so transparent parts of the view come out white, since the PDF image
        // carries no alpha.
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);

        // The name is appended directly to getAppDirectory()'s string, so that string needs a
        // trailing separator. Exporting the same hadith again overwrites Hadith_<id>.pdf.
        File file = new File(AppUtils.getAppDirectory() + "Hadith_" + hadithId + ".pdf");
        new Thread(() -> {
            boolean result;
            try {
                writePdf(bitmap, file);
                result = true;
            } catch (IOException e) {
                result = false;
            }
            // result is assigned in two branches, so the lambda needs an effectively final copy.
            boolean written = result;
            // Posting back puts the callback on the main thread, where it may touch the UI; only
            // an IOException turns into false.
            mainHandler.post(() -> callback.onExported(written, file));
        }).start();
    }

    /**
     * One page the size of the image, holding the image as deflated RGB samples.
     */
    private static void writePdf(Bitmap bitmap, File file) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width];
        byte[] samples = new byte[width * 3];
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(image)) {
            for (int y = 0; y < height; y++) {
                // Reading one row at a time keeps the int buffer at width entries rather than
                // width*height.
                bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    // Each ARGB pixel yields its red, green and blue bytes in that order, and
                    // alpha is dropped; for example, 0xFF336699 becomes 0x33, 0x66, 0x99.
                    samples[3 * x] = (byte) (pixels[x] >> 16);
                    samples[3 * x + 1] = (byte) (pixels[x] >> 8);
                    samples[3 * x + 2] = (byte) pixels[x];
                }
                deflater.write(samples);
            }
        }
        // The content stream scales the unit image square to width by height and draws it at the
        // origin, so one bitmap pixel maps to one point.
        byte[] drawing = ("q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII);

        // The mkdirs result is not checked; if the directory is missing, FileOutputStream throws
        // FileNotFoundException, an IOException, and the export reports false.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<>();
            ascii(pdf, "%PDF-1.4\n");
            // Object numbers follow the order of the object and stream calls: catalog 1, pages 2,
            // page 3, image 4, content 5. The references 2 0 R through 5 0 R depend on this order.
            object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
            object(pdf, offsets, "<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]"
                    + " /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>");
            stream(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", image.toByteArray());
            stream(pdf, offsets, "<<", drawing);
            // Offsets are byte positions in the buffer, which begins with the header, so they
            // equal the positions in the file.
            int xref = pdf.size();
            // The xref holds entry 0 as the head of the free list plus one 20-byte line per
            // object, with offsets zero-padded to ten digits; with five objects, Size is 6.
            ascii(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                ascii(pdf, String.format("%010d 00000 n \n", offset));
            }
            ascii(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
            pdf.writeTo(out);
        }
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        offsets.add(pdf.size());
        // The object number is the list size after adding, so the first object is 1.
        ascii(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void stream(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] data) {
        offsets.add(pdf.size());
        // /Length is the byte count of data as written, which for the image is already deflated.
        ascii(pdf, offsets.size() + " 0 obj\n" + dictionary + " /Length " + data.length + " >>\nstream\n");
        pdf.write(data, 0, data.length);
        ascii(pdf, "\nendstream\nendobj\n");
    }

    private static void ascii(ByteArrayOutputStream pdf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        pdf.write(bytes, 0, bytes.length);
    }

    public interface ExportCallback {
        void onExported(boolean result, File file);
    }
}
