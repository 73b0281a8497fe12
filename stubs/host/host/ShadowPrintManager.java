/*
 * Stand-in for Android's print spooler, which Robolectric lacks. print runs the adapter's
 * onStart and onLayout; when the layout finishes, onWrite(ALL_PAGES) into
 * <cacheDir>/print/<job name>.pdf, then onFinish. The attributes of the last job are kept in
 * lastAttributes.
 */
package host;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrintManager.class)
public class ShadowPrintManager {
    public static PrintAttributes lastAttributes;

    public static File jobFile(String printJobName) {
        return new File(NativeSide.context().getCacheDir(), "print/" + printJobName + ".pdf");
    }

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter adapter,
            PrintAttributes attributes) {
        lastAttributes = attributes;
        File file = jobFile(printJobName);
        file.getParentFile().mkdirs();
        PrintDocumentAdapter.WriteResultCallback written = new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                adapter.onFinish();
            }
        };
        adapter.onStart();
        // Runs the adapter at once, with null old attributes and no print dialog; on Android the
        // print spooler drives the adapter instead.
        adapter.onLayout(null, attributes, new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        try {
                            ParcelFileDescriptor destination = ParcelFileDescriptor.open(file,
                                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                                            | ParcelFileDescriptor.MODE_WRITE_ONLY);
                            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination,
                                    new CancellationSignal(), written);
                        } catch (FileNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }, new Bundle());
        // Gives null where Android's PrintManager returns a PrintJob.
        return null;
    }
}
