/* Native-side stand-in (see NativeSide) for LLStringHelp's cpp* method. */
package host;

import org.cocos2dx.llutil.LLStringHelp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LLStringHelp.class)
public class ShadowLLStringHelp {
    @Implementation
    protected static String cppSeparatorForStrBridge() {
        NativeSide.call("cppSeparatorForStrBridge");
        return "<||>";
    }
}
