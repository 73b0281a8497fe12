/* Native-side stand-in (see NativeSide) for LLFileHelper's cpp* method. */
package host;

import org.cocos2dx.llutil.LLFileHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LLFileHelper.class)
public class ShadowLLFileHelper {
    @Implementation
    protected static String cppApplicationId() {
        NativeSide.call("cppApplicationId");
        return NativeSide.context().getPackageName();
    }
}
