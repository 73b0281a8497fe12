/* Native-side stand-in (see NativeSide) for LLTTSHelper's cpp* methods. */
package host;

import org.cocos2dx.tts.LLTTSHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LLTTSHelper.class)
public class ShadowLLTTSHelper {
    @Implementation
    protected static String cppTTSExternalVoiceVersion() {
        NativeSide.call("cppTTSExternalVoiceVersion");
        return "v1";
    }

    @Implementation
    protected static String cppTTSExternalVoiceSuffix() {
        NativeSide.call("cppTTSExternalVoiceSuffix");
        return "tts/voices";
    }

    @Implementation
    protected static void cppDidFinishSpeaking(int status) {
        NativeSide.call("cppDidFinishSpeaking", status);
    }

    @Implementation
    protected static void cppWillSpeakAtLocation(int index) {
        NativeSide.call("cppWillSpeakAtLocation", index);
    }
}
