/*
 * Stand-in for Android's spell-checker service, which Robolectric lacks: a new session is a bare
 * SpellCheckerSession whose shadow (ShadowSpellCheckerSession) answers from a word list.
 */
package host;

import android.os.Bundle;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.TextServicesManager;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(TextServicesManager.class)
public class ShadowTextServicesManager {
    @Implementation
    protected SpellCheckerSession newSpellCheckerSession(Bundle bundle, Locale locale,
            SpellCheckerSession.SpellCheckerSessionListener listener,
            boolean referToSpellCheckerLanguageSettings) {
        SpellCheckerSession session = Shadow.newInstanceOf(SpellCheckerSession.class);
        ShadowSpellCheckerSession shadow = Shadow.extract(session);
        shadow.listener = listener;
        return session;
    }
}
