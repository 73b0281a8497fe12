/* Native-side stand-in (see NativeSide) for LLSpellChecker's cpp* methods. */
package host;

import org.cocos2dx.tools.LLSpellChecker;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LLSpellChecker.class)
public class ShadowLLSpellChecker {
    @Implementation
    protected static void cppSpellCheckerResult(String wordChecked, int resultValue) {
        NativeSide.call("cppSpellCheckerResult", wordChecked, resultValue);
    }

    @Implementation
    protected static void cppSpellCheckerStatus(int resultValue) {
        NativeSide.call("cppSpellCheckerStatus", resultValue);
    }
}
