/* Native-side stand-in (see NativeSide) for LLStoreHelp's cpp* methods. */
package host;

import org.cocos2dx.billing.LLStoreHelp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LLStoreHelp.class)
public class ShadowLLStoreHelp {
    @Implementation
    protected static void cppStoreJsonList(String list) {
        NativeSide.call("cppStoreJsonList", list);
    }

    @Implementation
    protected static void cppStoreListResponse(String list) {
        NativeSide.call("cppStoreListResponse", list);
    }

    @Implementation
    protected static void cppPurchasedSku(String list) {
        NativeSide.call("cppPurchasedSku", list);
    }

    @Implementation
    protected static void cppBillingAsyncProcessDidEnd() {
        NativeSide.call("cppBillingAsyncProcessDidEnd");
    }
}
