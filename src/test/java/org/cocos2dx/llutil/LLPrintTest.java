/*
 * Checks LLSystemHelp's print and PDF helpers by what they leave behind: the job file and print
 * attributes that ShadowPrintManager keeps per job name, and the cppLLnotify calls recorded in
 * NativeSide. setUp starts a fresh LLAppActivity before each test, and its cache folder holds the
 * inputs. Each test calls one static helper and then reads the results back. image makes blank PNG
 * inputs of a chosen size, and pages turns a written PDF into one string of page sizes so that
 * page count and size are compared together.
 */
package org.cocos2dx.llutil;

import static org.cocos2dx.TestHelp.read;
import static org.cocos2dx.TestHelp.waitFor;
import static org.cocos2dx.TestHelp.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.print.PrintAttributes.MediaSize;

import host.NativeSide;
import host.ShadowPrintManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.cocos2dx.TestHelp;
import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LLPrintTest {
    private LLAppActivity activity;

    @Before
    public void setUp() {
        activity = TestHelp.start();
    }

    private File image(String name, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The MediaBox of each page object of the PDF, as "width x height". */
    private static String pages(File pdf) throws Exception {
        // Matches only page objects written in exactly this layout; the /Pages root object fails
        // because a space must follow /Page. Two landscape A4 pages give "842x595 842x595", and a
        // PDF with no such object gives "" once trim drops the last space.
        Matcher page = Pattern.compile("/Type /Page /Parent 2 0 R /MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(read(pdf));
        StringBuilder sizes = new StringBuilder();
        while (page.find()) sizes.append(page.group(1)).append('x').append(page.group(2)).append(' ');
        return sizes.toString().trim();
    }

    @Test
    public void pdfIsPrintedUnchangedOnThePickedPaper() throws Exception {
        File pdf = write(new File(activity.getCacheDir(), "doc.pdf"), "%PDF-1.4 document bytes");
        // Each row is {first int, second int, expected paper}: 1 must pick ISO A4 and 0 US Letter,
        // while a second value of 0 means portrait and 1 landscape, so {0, 1} means Letter in
        // landscape.
        Object[][] cases = {{1, 0, MediaSize.ISO_A4.asPortrait()}, {1, 1, MediaSize.ISO_A4.asLandscape()},
                {0, 0, MediaSize.NA_LETTER.asPortrait()}, {0, 1, MediaSize.NA_LETTER.asLandscape()}};
        for (Object[] c : cases) {
            assertTrue(LLSystemHelp.askPrintPdfFile(activity, pdf.getPath(), "job", (int) c[0], (int) c[1]));
            assertEquals("%PDF-1.4 document bytes", read(ShadowPrintManager.jobFile("job")));
            assertEquals(c[2], ShadowPrintManager.lastAttributes.getMediaSize());
        }
        // A missing PDF still returns true and gives an empty job file, whereas a missing image
        // below returns false and creates no job file at all.
        assertTrue(LLSystemHelp.askPrintPdfFile(activity, pdf.getPath() + ".missing", "missing", 1, 0));
        assertEquals("", read(ShadowPrintManager.jobFile("missing")));
    }

    @Test
    public void imageIsPrintedOnOnePage() throws Exception {
        assertTrue(LLSystemHelp.isPrintSupported(activity));
        assertTrue(LLSystemHelp.isPdfSupported());
        File png = image("photo.png", 40, 30);
        assertTrue(LLSystemHelp.askPrintImageFile(activity, png.getPath(), "photo"));
        // 842x595 points is an A4 sheet in landscape, so the 40x30 image must give exactly one
        // such page.
        assertEquals("842x595", pages(ShadowPrintManager.jobFile("photo")));

        assertFalse(LLSystemHelp.askPrintImageFile(activity, png.getPath() + ".missing", "missing"));
        assertFalse(ShadowPrintManager.jobFile("missing").exists());
    }

    @Test
    public void pdfFromImagesHasAPagePerExistingImage() throws Exception {
        String images = image("p1.png", 20, 30) + "<||>" + activity.getCacheDir() + "/p2.png<||>" + image("p3.png", 20, 30);
        File out = new File(activity.getFilesDir(), "book.pdf");
        assertTrue(LLSystemHelp.writePdfFromImages(activity, images, out.getParent(), out.getName(), 300, 400, 72, 600));
        waitFor("cppLLnotify(PDF_IMAGE_WRITTEN)");
        // PAGE numbers are 1-based positions in the joined list; the missing p2.png is skipped,
        // not renumbered, so pages 1 and 3 are reported and the PDF holds two pages.
        assertEquals("[cppLLnotify(PDF_IMAGE_START_PDF), cppLLnotify(PDF_IMAGE_PAGE:1), cppLLnotify(PDF_IMAGE_PAGE:3), "
                + "cppLLnotify(PDF_IMAGE_WRITE_PDF), cppLLnotify(PDF_IMAGE_WRITTEN)]",
                NativeSide.calls.stream().filter(c -> c.startsWith("cppLLnotify")).toList().toString());
        assertEquals("300x400 300x400", pages(out));

        LLSystemHelp.writePdfFromImages(activity, images, out.getParent() + "/none", "book.pdf", 300, 400, 72, 600);
        waitFor("cppLLnotify(PDF_IMAGE_ERROR)");
    }
}
