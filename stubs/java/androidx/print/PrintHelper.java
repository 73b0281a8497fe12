/*
 * Replacement for androidx.print's PrintHelper (Google's Maven is not reached here): only the
 * members this project calls. printBitmap sends a PrintManager job whose adapter lays out one
 * page and writes the bitmap, scaled to fit the page, into a PdfDocument.
 */
package androidx.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import java.io.FileOutputStream;
import java.io.IOException;

public final class PrintHelper {
    public static final int SCALE_MODE_FIT = 1;

    private final Context mContext;
    /**
     * Defaults to fit, where androidx.print's PrintHelper defaults to SCALE_MODE_FILL; no
     * SCALE_MODE_FILL constant is declared here, and any value other than SCALE_MODE_FIT fills.
     */
    private int mScaleMode = SCALE_MODE_FIT;

    public PrintHelper(Context context) {
        mContext = context;
    }

    public static boolean systemSupportsPrint() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
    }

    public void printBitmap(final String jobName, final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        PrintAttributes.MediaSize mediaSize = bitmap.getWidth() > bitmap.getHeight()
                ? PrintAttributes.MediaSize.ISO_A4.asLandscape()
                : PrintAttributes.MediaSize.ISO_A4.asPortrait();
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(mediaSize)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .build();
        PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);
        printManager.print(jobName, new PrintDocumentAdapter() {
            private PrintAttributes mAttributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                    CancellationSignal cancellationSignal, LayoutResultCallback callback,
                    Bundle extras) {
                mAttributes = newAttributes;
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                        .setPageCount(1).build(), !newAttributes.equals(oldAttributes));
            }

            @Override
            public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                    CancellationSignal cancellationSignal, WriteResultCallback callback) {
                // page size in points, from the media size in thousandths of an inch
                PrintAttributes.MediaSize size = mAttributes.getMediaSize();
                int width = Math.round(size.getWidthMils() * 72f / 1000);
                int height = Math.round(size.getHeightMils() * 72f / 1000);
                PdfDocument document = new PdfDocument();
                PdfDocument.Page page = document.startPage(
                        new PdfDocument.PageInfo.Builder(width, height, 1).create());
                float scaleX = (float) width / bitmap.getWidth();
                float scaleY = (float) height / bitmap.getHeight();
                float scale = mScaleMode == SCALE_MODE_FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate((width - bitmap.getWidth() * scale) / 2,
                        (height - bitmap.getHeight() * scale) / 2);
                page.getCanvas().drawBitmap(bitmap, matrix, null);
                document.finishPage(page);
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    document.writeTo(out);
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.toString());
                } finally {
                    document.close();
                }
            }
        }, attributes);
    }
}
