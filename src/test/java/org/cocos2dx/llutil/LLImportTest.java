/*
 * Tests the three ways a file reaches the import path: the picker result, a VIEW or SEND intent,
 * and a download link. startWith sets the import path on the built activity before setup runs
 * onCreate, so the start intent is copied into that path. Links are served by a local HTTP server,
 * and each copy or download is checked by the ccpUnzipIsReady calls that NativeSide records.
 */
package org.cocos2dx.llutil;

import static org.cocos2dx.TestHelp.read;
import static org.cocos2dx.TestHelp.waitFor;
import static org.cocos2dx.TestHelp.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import host.NativeSide;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.TestHelp;
import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LLImportTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /**
     * The activity object exists before setup, and its intent handler is made at construction, so
     * the import path set here is already in place when onCreate checks the intent.
     */
    private static ActivityController<LLAppActivity> startWith(Intent intent, File importPath) {
        NativeSide.clear();
        ActivityController<LLAppActivity> controller = Robolectric.buildActivity(LLAppActivity.class, intent);
        LLSystemHelp.setImportPath(controller.get(), importPath.getPath());
        return controller.setup();
    }

    @Test
    public void pickerCopiesThePickedFile() throws Exception {
        LLAppActivity activity = TestHelp.start();
        File picked = write(new File(activity.getCacheDir(), "picked.zip"), "picked bytes");
        File importPath = new File(activity.getFilesDir(), "import.zip");
        assertTrue(LLSystemHelp.importFile(activity, importPath.getPath()));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        // A cancelled picker with null data copies nothing and sends nothing to the native side.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(importPath.exists());
        assertFalse(NativeSide.calls.contains("ccpUnzipIsReady()"));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("picked bytes", read(importPath));
        assertTrue(NativeSide.calls.contains("ccpUnzipIsReady()"));
    }

    @Test
    public void viewAndSendIntentsCopyTheFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File shared = write(new File(dir, "shared.zip"), "shared bytes");
        File importPath = new File(dir, "import.zip");

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "application/zip");
        ActivityController<LLAppActivity> controller = startWith(view, importPath);
        assertEquals("shared bytes", read(importPath));
        // Exactly one ready call comes from the single VIEW launch.
        assertEquals(1, NativeSide.calls.stream().filter("ccpUnzipIsReady()"::equals).count());

        importPath.delete();
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        // newIntent goes through onNewIntent, so the SEND stream is copied, raising the count to
        // two.
        controller.newIntent(send);
        assertEquals("shared bytes", read(importPath));
        assertEquals(2, NativeSide.calls.stream().filter("ccpUnzipIsReady()"::equals).count());

        importPath.delete();
        // ACTION_MAIN with a type but no data or stream gives a null URI, so nothing is copied.
        startWith(new Intent(Intent.ACTION_MAIN).setType("application/zip"), importPath);
        assertFalse(importPath.exists());
        assertFalse(NativeSide.calls.contains("ccpUnzipIsReady()"));
    }

    private String serve(int status, byte[] body, AtomicInteger hits, CountDownLatch served) throws Exception {
        // Port 0 lets the system pick a free port, which the returned link then carries.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counts down after the reply is sent, so a waiting test knows the request was fully
            // served.
            served.countDown();
        });
        server.start();
        return "llimport://import?url=http://127.0.0.1:" + server.getAddress().getPort() + "/file.zip";
    }

    @Test
    public void linkIsDownloadedOnceWhenTheNativeSideChecksJava() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        String link = serve(200, "served bytes".getBytes(), hits, new CountDownLatch(1));
        File importPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "link.zip");
        LLAppActivity activity = startWith(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), importPath).get();
        // No request is made during start: the link is only downloaded once the native side calls
        // checkJava.
        assertEquals(0, hits.get());

        assertTrue(LLSystemHelp.checkJava(activity));
        // The download runs on its own thread and posts the ready call to the main looper, so
        // waitFor runs that looper until the call shows up.
        waitFor("ccpUnzipIsReady()");
        assertEquals("served bytes", read(importPath));

        // A second checkJava must not fetch again. The sleep gives a repeat request time to arrive
        // before hits is checked.
        LLSystemHelp.checkJava(activity);
        Thread.sleep(300);
        assertEquals(1, hits.get());
    }

    @Test
    public void failedDownloadCallsNothing() throws Exception {
        CountDownLatch served = new CountDownLatch(1);
        String link = serve(404, "missing".getBytes(), new AtomicInteger(), served);
        File importPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.zip");
        LLAppActivity activity = startWith(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), importPath).get();

        LLSystemHelp.checkJava(activity);
        // Waits until the 404 reply has been sent, then sleeps and runs the main looper, so any
        // posted ready call would have run before the checks below.
        assertTrue(served.await(10, TimeUnit.SECONDS));
        Thread.sleep(300);
        TestHelp.idle();
        assertFalse(NativeSide.calls.contains("ccpUnzipIsReady()"));
        // A non-200 status returns before the output file is opened, so no file is created.
        assertFalse(importPath.exists());
    }
}
