/* Native-side stand-in (see NativeSide) for LLSystemHelp's cpp* methods. */
package host;

import org.cocos2dx.tools.LLSystemHelp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LLSystemHelp.class)
public class ShadowLLSystemHelp {
    @Implementation
    protected static void cppOrientationChanged(int notif) {
        NativeSide.call("cppOrientationChanged", notif);
    }

    @Implementation
    protected static void cppLLnotify(String notif) {
        NativeSide.call("cppLLnotify", notif);
    }

    @Implementation
    protected static void cppAssetsCopyDone(int success) {
        NativeSide.call("cppAssetsCopyDone", success);
    }

    @Implementation
    protected static void cppUpdateLoadingIndicator(String msg) {
        NativeSide.call("cppUpdateLoadingIndicator", msg);
    }

    @Implementation
    protected static void ccpUnzipIsReady() {
        NativeSide.call("ccpUnzipIsReady");
    }

    @Implementation
    protected static String cppGetUserRoot() {
        NativeSide.call("cppGetUserRoot");
        return NativeSide.context().getFilesDir().getAbsolutePath();
    }

    @Implementation
    protected static String cppCommunicationTest() {
        NativeSide.call("cppCommunicationTest");
        return "cpp communication ok";
    }
}
