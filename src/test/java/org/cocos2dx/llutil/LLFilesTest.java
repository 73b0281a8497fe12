/*
 * Tests the file, zip, export, device-info and mail helpers against a started activity, using its
 * files folder as the root. Paths and lists are passed the way the native side passes them, with
 * each item led by <||>. Shared files are checked by reading the chooser intent that Robolectric
 * records, so no other app is launched. setUp starts a fresh activity before each test.
 */
package org.cocos2dx.llutil;

import static org.cocos2dx.TestHelp.read;
import static org.cocos2dx.TestHelp.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.TestHelp;
import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LLFilesTest {
    private LLAppActivity activity;
    private File root;

    @Before
    public void setUp() {
        activity = TestHelp.start();
        root = activity.getFilesDir();
    }

    @Test
    public void fileOperations() throws Exception {
        String base = root.getPath();
        // Creates every missing level of a/b/c in a single call.
        assertTrue(LLSystemHelp.createSubFolders(activity, base, "a/b/c", 0));
        assertTrue(new File(root, "a/b/c").isDirectory());
        assertTrue(LLFileHelper.createFile(base + "/a", "x.txt", "hello"));
        // createFile will not overwrite, so the second write to the same name returns false and
        // "hello" stays.
        assertFalse(LLFileHelper.createFile(base + "/a", "x.txt", "again"));
        assertEquals("<||>x.txt", LLFileHelper.listFiles(base + "/a"));
        assertEquals("<||>b", LLFileHelper.listDirectory(base + "/a"));
        // The list is led by the separator, so splitting gives an empty first piece. Here that is
        // three pieces, minus one, which leaves two entries: x.txt and b.
        assertEquals(2, LLFileHelper.listFileAndDirectory(base + "/a").split("<\\|\\|>").length - 1);

        assertTrue(LLFileHelper.simpleCopy(base + "/a/x.txt", base + "/a/b/y.txt"));
        assertEquals("hello", read(new File(root, "a/b/y.txt")));
        // Clearing a removes the files directly inside it but keeps the subfolder b and the y.txt
        // inside it, as the next two checks show.
        assertTrue(LLSystemHelp.clearDirectory(activity, base + "/a", 0));
        assertFalse(new File(root, "a/x.txt").exists());
        assertTrue(new File(root, "a/b/y.txt").exists());

        // A path that does not exist counts as a successful delete. A folder path, here b still
        // holding y.txt, gives false.
        assertTrue(LLSystemHelp.deleteFile(activity, base + "/missing.txt"));
        assertFalse(LLSystemHelp.deleteFile(activity, base + "/a/b"));
        assertTrue(LLSystemHelp.deleteFile(activity, base + "/a/b/y.txt"));
        assertFalse(new File(root, "a/b/y.txt").exists());

        assertEquals("image/png", LLFileHelper.getMime("/x/picture.png"));
        assertEquals("c.txt", LLFileHelper.fileFromPath("/a/b/c.txt"));
        assertEquals("tts", LLFileHelper.firstFolderFromPath("/tts/voices"));
        assertTrue(LLPathHelp.forceDeleteFullDirectory(base + "/a"));
        assertFalse(new File(root, "a").exists());
    }

    @Test
    public void zipAndUnzipGiveTheSameBytesBack() throws Exception {
        File one = write(new File(root, "in/one.txt"), "first");
        File two = write(new File(root, "in/two.dat"), "second");
        File folder = new File(root, "in/folder");
        write(new File(folder, "inner/three.txt"), "third");
        String zip = root + "/out.zip";
        // The list mixes two files and a folder. Files become entries named by their file name,
        // and the folder contributes folder/inner/three.txt.
        assertTrue(LLSystemHelp.zipFilePaths(activity, zip, "<||>" + one + "<||>" + two + "<||>" + folder));

        assertTrue(LLSystemHelp.unzipFilePaths(activity, zip, root + "/unzipped"));
        assertEquals("first", read(new File(root, "unzipped/one.txt")));
        assertEquals("second", read(new File(root, "unzipped/two.dat")));
        assertEquals("third", read(new File(root, "unzipped/folder/inner/three.txt")));

        // One missing path is enough to fail the whole zip. On the next line, a missing source zip
        // makes unzip fail.
        assertFalse(LLSystemHelp.zipFilePaths(activity, zip, "<||>" + one + "<||>" + root + "/nothing.txt"));
        assertFalse(LLSystemHelp.unzipFilePaths(activity, root + "/nothing.zip", root + "/unzipped"));
    }

    @Test
    public void exportOffersTheFile() throws Exception {
        File file = write(new File(root, "export/score.txt"), "42");
        // The file path is the folder, the prefix and the extension joined: export/score.txt.
        assertTrue(LLSystemHelp.exportFile(activity, "Title", "Message", "txt", root + "/export", "score"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Title", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Message", send.getStringExtra(Intent.EXTRA_TEXT));
        // text/plain is the type looked up from the .txt name.
        assertEquals("text/plain", send.getType());
    }

    @Test
    public void zipAndExportKeepsRelativeNamesAndMethod() throws Exception {
        write(new File(root, "prefix/sub/a.txt"), "aaaaaaaaaaaaaaaa");
        write(new File(root, "prefix/b.txt"), "b");
        String list = "<||>sub/a.txt<||>b.txt";
        // The same files are zipped once per method, so the entry method can be compared with the
        // method string that was passed in.
        for (String method : new String[]{"store", "deflate"}) {
            String zip = root + "/" + method + ".zip";
            assertTrue(LLSystemHelp.zipFilePathsAndExport(activity, method, "app.id", root + "/prefix",
                    zip, list, "<||>one@mail.test<||>two@mail.test"));
            try (ZipFile zipFile = new ZipFile(zip)) {
                ZipEntry entry = zipFile.getEntry("sub/a.txt");
                assertEquals(method.equals("store") ? ZipEntry.STORED : ZipEntry.DEFLATED, entry.getMethod());
                // Only the two listed files are stored, with no entry for the sub folder.
                assertEquals(2, zipFile.size());
            }
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Uri.fromFile(new File(zip)), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals("app.id", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertArrayEquals(new String[]{"one@mail.test", "two@mail.test"},
                    send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }
        // A missing prefixed file makes the call return false before the chooser starts, so no
        // activity is recorded next.
        assertFalse(LLSystemHelp.zipFilePathsAndExport(activity, "store", "app.id", root + "/prefix",
                root + "/bad.zip", "<||>missing.txt", ""));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deviceAndPathInfo() {
        assertEquals("org.cocos2dx.cpp", LLPathHelp.packageName(activity));
        assertEquals(activity.getApplicationInfo().sourceDir, LLPathHelp.appBundleDirectory(activity));
        assertEquals("en", LLPathHelp.deviceIsoLanguage());
        assertEquals(root.getAbsolutePath(), LLPathHelp.userDirectory(activity));
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), LLPathHelp.getSharablePath(activity));
        assertFalse(LLPathHelp.externalPath().isEmpty());
        // The SDK number comes from the API level Robolectric runs this test with.
        assertTrue(LLPathHelp.buildVersionSdk().endsWith("(sdk 35)"));
        assertTrue(LLPathHelp.deviceInfos().startsWith("Device: " + LLPathHelp.userDevice()));
        assertEquals("java communication ok", LLPathHelp.javaCommunicationTest());
        // US and, above, en come from the default locale Robolectric sets.
        assertEquals("US", LLSystemHelp.getUserCountry(activity));
        assertEquals("org.cocos2dx.cpp", LLFileHelper.getApplicationId());

        assertTrue(LLSystemHelp.isOnline(activity));
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // With no active network, isOnline turns false, which matches the null check in
        // LLConnectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(LLSystemHelp.isOnline(activity));

        ShadowStatFs.registerStats(root, 1000, 600, 512);
        // Robolectric reports 512 available blocks of 4096 bytes each: 512 × 4096 = 2097152 bytes,
        // divided by 1048576 gives 2 MB.
        assertEquals(512 * 4096 / 1048576, LLPathHelp.megaFreeOnStorage(root.getPath()));
    }

    @Test
    public void emailAndLinks() {
        assertTrue(LLServices.sendAndroidEmail(activity, "me@mail.test", "Subject", "Text"));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"me@mail.test"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));

        // An empty address returns false and starts no activity.
        assertFalse(LLServices.sendAndroidEmail(activity, "", "Subject", "Text"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // A link opens as a plain ACTION_VIEW on the parsed URI, not through a chooser.
        assertTrue(LLServices.openIntentUrl(activity, "https://example.org/page"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/page"), view.getData());
    }
}
