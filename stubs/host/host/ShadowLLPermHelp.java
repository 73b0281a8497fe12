/* Native-side stand-in (see NativeSide) for LLPermHelp's cpp* method. */
package host;

import org.cocos2dx.tools.LLPermHelp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LLPermHelp.class)
public class ShadowLLPermHelp {
    @Implementation
    protected static void cppPermissionResult(int permKind, int status) {
        NativeSide.call("cppPermissionResult", permKind, status);
    }
}
