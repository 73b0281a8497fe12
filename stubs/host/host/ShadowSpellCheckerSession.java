/*
 * Stand-in for a session of Android's spell-checker service (see ShadowTextServicesManager). The
 * answer to a request is posted to the main looper, one SuggestionsInfo per TextInfo with its
 * cookie and sequence: RESULT_ATTR_IN_THE_DICTIONARY for a word in knownWords, else
 * RESULT_ATTR_LOOKS_LIKE_TYPO. knownWords is empty until a test or run adds words.
 */
package host;

import android.os.Handler;
import android.os.Looper;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SpellCheckerSession.class)
public class ShadowSpellCheckerSession {
    public static final Set<String> knownWords = new CopyOnWriteArraySet<>();

    SpellCheckerSession.SpellCheckerSessionListener listener;

    private static SuggestionsInfo answer(TextInfo textInfo) {
        int attributes = knownWords.contains(textInfo.getText())
                ? SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY
                : SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO;
        return new SuggestionsInfo(attributes, new String[0], textInfo.getCookie(), textInfo.getSequence());
    }

    @Implementation
    protected void getSentenceSuggestions(TextInfo[] textInfos, int suggestionsLimit) {
        SentenceSuggestionsInfo[] results = new SentenceSuggestionsInfo[textInfos.length];
        for (int i = 0; i < textInfos.length; i++) {
            String text = textInfos[i].getText();
            results[i] = new SentenceSuggestionsInfo(new SuggestionsInfo[]{answer(textInfos[i])},
                    new int[]{0}, new int[]{text.length()});
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetSentenceSuggestions(results));
    }

    @Implementation
    protected void getSuggestions(TextInfo textInfo, int suggestionsLimit) {
        SuggestionsInfo[] results = {answer(textInfo)};
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetSuggestions(results));
    }
}
