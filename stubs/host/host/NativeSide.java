/*
 * Stand-in for the native (C++) side of the game, a host program that is not rebuilt here. The
 * Shadow* classes of this package answer the bridges' cpp* methods; each call is appended to
 * calls as name(arg1,arg2).
 */
package host;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

public final class NativeSide {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private NativeSide() {
    }

    public static void clear() {
        calls.clear();
    }

    static void call(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? "," : "").append(args[i]);
        }
        calls.add(sb.append(')').toString());
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
