package org.cocos2dx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.NativeSide;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.cocos2dx.cpp.LLAppActivity;
import org.robolectric.Robolectric;

/** Starts the app as Android would and waits for what the native side hears. */
public final class TestHelp {
    private TestHelp() {
    }

    public static LLAppActivity start() {
        NativeSide.clear();
        return Robolectric.buildActivity(LLAppActivity.class).setup().get();
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the native side holds the call, for ten seconds at most. */
    public static void waitFor(String call) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (NativeSide.calls.contains(call)) return;
            Thread.sleep(10);
        }
        fail("no " + call + " in " + NativeSide.calls);
    }

    public static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Whether this process still holds the file open, as its descriptors in /proc show. */
    public static boolean isOpen(File file) throws IOException {
        Path path = file.getCanonicalFile().toPath();
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }
}
