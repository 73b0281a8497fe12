/*
 * Maps the native side's permission kinds to Android permission names and checks or requests them.
 * requestPermission reports an immediate grant through cppPermissionResult with status 1;
 * otherwise it starts a system request using the kind as request code, and this class sends no
 * result for it.
 */
package org.cocos2dx.tools;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.cocos2dx.cpp.LLAppActivity;

public class LLPermHelp {
    public static native void cppPermissionResult(int permKind, int status);

    private static final boolean debugClass = false;
    private final static String TAG = "cocos2dj::LLPermHelp";

    /**
     * These values come from native code, are sent back in cppPermissionResult and serve as
     * request codes.
     */
    public static final int LL_PERM_RECORD_AUDIO = 0;
    public static final int LL_PERM_FILE_READ = 1;
    public static final int LL_PERM_FILE_WRITE = 2;

    /**
     * Unknown kinds, and file read below Jelly Bean, yield the empty string.
     */
    public static String androidStringPermCode(int permKind) {
        String permission = "";
        switch (permKind) {
            case LL_PERM_RECORD_AUDIO:
                permission = "android.permission.RECORD_AUDIO";
                break;
            case LL_PERM_FILE_READ:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    permission = "android.permission.READ_EXTERNAL_STORAGE";
                }
                break;
            case LL_PERM_FILE_WRITE:
                permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                break;
        }
        return permission;
    }

    public static int requestPermission(LLAppActivity activity, int permKind) {
        String permission = androidStringPermCode(permKind);
        // A held permission, or any permission before API 23, reports 1 at once; for example kind
        // 0 with RECORD_AUDIO granted sends (0, 1).
        if (isPermission(activity, permission)) {
            cppPermissionResult(permKind, 1);
        } else if (permission.equals("")) {
            cppPermissionResult(permKind, 1);
        } else if (!permission.equals("")) {
            requestActivityPermission(activity, permKind, permission);
        }
        // The return value is always 0, whatever path was taken.
        return 0;
    }

    public static boolean isPermissionByInt(LLAppActivity activity, int permKind) {
        return isPermission(activity, androidStringPermCode(permKind));
    }

    public static boolean isPermission(LLAppActivity activity, String permission) {
        // Before API 23 permissions are granted at install, so they count as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }


    /**
     * Does nothing below API 23 or when the permission is already held; the system's answer
     * arrives outside this method.
     */
    public static void requestActivityPermission(LLAppActivity activity, int permKind, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, permKind);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, permKind);
            }
        }
    }
}
