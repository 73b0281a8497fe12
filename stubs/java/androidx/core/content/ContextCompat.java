/*
 * Stand-in for androidx.core's ContextCompat (Google's Maven is not reached here): only the
 * member this project calls, handing on to Context.checkPermission for this process.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
