/*
 * Checks single words through Android's spell-checker service and reports each verdict (1 in
 * dictionary, 0 not) to native code. doAutoStart opens a session and self-tests it with four known
 * words, two correct and two misspelled; only if all four verdicts match is the checker marked
 * available and status 1 sent. Requests are asynchronous: each word is queued in m_poolAsked and
 * tied to a numbered cookie, and the listener callbacks find the word by cookie, cache its verdict
 * in m_resultMap and pass it to doResult.
 */
package org.cocos2dx.tools;

import android.content.Context;
import android.os.Build;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.cocos2dx.cpp.LLAppActivity;

public class LLSpellChecker implements SpellCheckerSession.SpellCheckerSessionListener {

    static {
        // The request methods are found by reflection; a missing one leaves its field null, so the
        // matching request call returns false.
        try {
            getSentenceSuggestions = SpellCheckerSession.class.getMethod("getSentenceSuggestions", new Class[]{TextInfo[].class,
                    Integer.TYPE});
        } catch (NoSuchMethodException e) {
        }

        try {
            getSuggestions = SpellCheckerSession.class.getMethod("getSuggestions", new Class[]{TextInfo.class, Integer.TYPE});
        } catch (NoSuchMethodException e) {
        }
    }

    private static final boolean debugClass = false;
    private static final String TAG = "cocos2dj::SpellChecker";
    public static native void cppSpellCheckerResult(String wordChecked, int resultValue);
    public static native void cppSpellCheckerStatus(int resultValue);


    // must be set at the beginning
    private String m_isoLang = "en";

    private boolean m_isInitDone = false;
    private boolean m_isReallyAvailable = false;
    /**
     * Set when both correct test words got empty sentence replies; afterwards any empty reply
     * counts as correct.
     */
    private boolean m_isModeMute = false;

    private LLAppActivity m_context = null;

    private SpellCheckerSession m_spellCheckSession;
    private Integer m_cookie_counter = 0;
    /**
     * Index of the test word whose verdict is expected next, which assumes replies arrive in
     * request order.
     */
    private Integer m_initTestCount = 0;
    private Integer m_initTestScore = 0;
    private Integer m_initTestMutedCount = 0;

    private String m_goodExample = "welcome";
    private String m_wrongExample = "welcom";
    /**
     * m_cookieMap maps each cookie to its requested word; m_resultMap caches each word's verdict.
     */
    private Hashtable<Integer, String> m_cookieMap;
    private Hashtable<String, Integer> m_resultMap;

    /**
     * Test words in the order doResult scores them: correct, misspelled, correct, misspelled.
     */
    ArrayList<String> m_configurationWords;
    /**
     * Words sent and awaiting a reply, oldest first; each callback removes the head.
     */
    ArrayList<String> m_poolAsked;

    public LLSpellChecker() {
    }

    public boolean isAvailable() {
        return m_isReallyAvailable;
    }

    public void initSession(final LLAppActivity context, String isoLang) {

        m_isoLang = isoLang;
        m_context = context;

        m_configurationWords = new ArrayList<>();
        m_poolAsked = new ArrayList<>();
        m_cookieMap = new Hashtable<>();
        m_resultMap = new Hashtable<>();

        resetAll();
        tryToInitASession();
    }

    /**
     * m_isModeMute is not cleared here, so a mute mode found earlier carries into a new session.
     */
    private void resetAll() {
        m_isInitDone = false;
        m_initTestCount = 0;
        m_initTestScore = 0;
        m_initTestMutedCount = 0;

        m_isReallyAvailable = false;
        m_cookie_counter = 0;

        m_configurationWords.clear();
        m_poolAsked.clear();
        m_cookieMap.clear();
        m_resultMap.clear();

        // Only "fr" has its own test words; every other language uses the English ones.
        if (m_isoLang.equals("fr")) {
            m_configurationWords.add("bonjour");
            m_configurationWords.add("bonjou");
            m_configurationWords.add("salut");
            m_configurationWords.add("sallut");
        } else {
            m_configurationWords.add("welcome");
            m_configurationWords.add("welcom");
            m_configurationWords.add("cat");
            m_configurationWords.add("cetp");
        }
    }

    public void doAutoStart(LLAppActivity context, String isoLang) {

        // Status 0 is sent first; status 1 follows only if the self-test passes.
        cppSpellCheckerStatus(0);

        initSession(context, isoLang);

        // Without a session init is marked done with availability false, so later checks return at
        // once.
        if (m_spellCheckSession == null) {
            m_isInitDone = true;
            return;
        }

        for (String word : m_configurationWords) {
            checkCurrentWordsSpelling(word);
        }
    }

    /**
     * While init runs, each verdict is scored against the test word at m_initTestCount. For
     * English, welcome 1, welcom 0, cat 1, cetp 0 gives a score of 4 of 4, so the checker becomes
     * available and status 1 is sent.
     */
    public void doResult(String wordChecked, int resultValue) {
        if(!m_isInitDone) {
            // words at index 0 and 2 are expected correct, the others misspelled
            if (m_initTestCount == 0 || m_initTestCount == 2) {
                if (resultValue == 1) {
                    m_initTestScore++;
                }
            } else {
                if (resultValue == 0) {
                    m_initTestScore++;
                }
            }
            int countWords = m_configurationWords.size();
            // At the last test word init ends whether or not the score is full; after any miss
            // availability stays false and no status 1 is sent.
            if (m_initTestCount == countWords - 1) {
                if (m_initTestScore == countWords) {
                    m_isReallyAvailable = true;
                    if(m_initTestMutedCount==2) m_isModeMute = true;
                    cppSpellCheckerStatus(1);
                }
                m_isInitDone = true;
            } else {
                m_initTestCount++;
            }
        }
        // Test verdicts before the last are not forwarded; the last one is, since init was just
        // marked done.
        if (m_isInitDone) {
            cppSpellCheckerResult(wordChecked, resultValue);
        }
    }

    public void checkCurrentWordsSpelling( String message) {
        // Once init has ended without a working checker, requests are dropped.
        if (m_isInitDone && !m_isReallyAvailable) {
            return;
        }
        if (m_spellCheckSession == null) {
            tryToInitASession();
        }

        if (m_resultMap.containsKey(message)) {
            doResult(message, m_resultMap.get(message));
            return;
        }

        // With more than 20 cookies tracked, one cookie whose word is already cached is dropped
        // along with that cache entry; Hashtable key order decides which, and at most one goes per
        // call.
        if (m_cookieMap.size() > 20) {
            Object[] keys = m_cookieMap.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                Integer cookie = (Integer) keys[i];
                if (m_resultMap.containsKey(m_cookieMap.get(cookie))) {
                    m_resultMap.remove(m_cookieMap.get(cookie));
                    m_cookieMap.remove(cookie);
                    break;
                }
            }
        }

        if (m_spellCheckSession != null) {
            // The counter is sent as both TextInfo cookie and sequence, so the reply can be
            // matched back to this word.
            m_cookie_counter++;

            m_cookieMap.put(m_cookie_counter, message);

            if (isSentenceSpellCheckSupported()) {
                // A failed request ends init, leaving availability as it stands, and the word is
                // not queued, as no reply will come.
                if (!this.getSentenceSuggestions(message, 2, m_cookie_counter)) {
                    m_isInitDone = true;
                    return;
                }
            } else {
                if (!this.getSuggestions(message, 2, m_cookie_counter)) {
                    m_isInitDone = true;
                    return;
                }
            }
            // The word joins the queue only when the request was sent.
            m_poolAsked.add(message);
        }
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
        // The oldest queued word is removed to keep the queue in step; the verdict itself is tied
        // to the word found by the first result's cookie.
        if (m_poolAsked.size() == 0) return;
        String message = m_poolAsked.get(0);
        m_poolAsked.remove(0);

        Integer resultValue = 0;
        String checkedWord = "";

        int maxLength = 1;
        for (int j = 0; j < results.length; ++j) {
            if (j > maxLength - 1) break;
            Integer cookie = results[j].getCookie();
            // An untracked cookie leaves checkedWord empty, so nothing is reported.
            if (!m_cookieMap.containsKey(cookie)) continue;
            checkedWord = m_cookieMap.get(cookie);

            // The word counts as correct only if the service flags it as in its dictionary;
            // suggestions are not read.
            if ((SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY & results[j].getSuggestionsAttributes()) != 0) {
                resultValue = 1;
            }
        }
        if (!checkedWord.equals("")) {
            m_resultMap.put(checkedWord, resultValue);
            doResult(checkedWord, resultValue);
        }
    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
        if (!isSentenceSpellCheckSupported()) return;

        if (m_poolAsked.size() == 0) return;
        String message = m_poolAsked.get(0);
        m_poolAsked.remove(0);

        // An empty reply counts as correct for test slots 0 and 2 and, once mute mode is on, for
        // any word; otherwise nothing is reported for it.
        if(results.length==0) {
            boolean useMuteMode = m_isModeMute;

            if (!m_isInitDone && (m_initTestCount==0 || m_initTestCount==2)) {
                m_initTestMutedCount++;
                useMuteMode=true;
            }
            if(useMuteMode) {
                m_resultMap.put(message, 1);
                doResult(message, 1);
                return;
            }
        }

        Integer resultValue = 0;
        String checkedWord = "";

        int maxLength = 1;
        for (int j = 0; j < results.length; ++j) {
            // Only the first sentence result and its first SuggestionsInfo are read.
            if (j > maxLength - 1) break;
            SentenceSuggestionsInfo resultsInfo = results[j];
            if (null == resultsInfo) continue;

            for (int i = 0; i < resultsInfo.getSuggestionsCount(); i++) {
                if (i > 0) break;   //only one result
                SuggestionsInfo suggestionsInfo = resultsInfo.getSuggestionsInfoAt(i);

                Integer cookie = suggestionsInfo.getCookie();
                if (!m_cookieMap.containsKey(cookie)) continue;
                checkedWord = m_cookieMap.get(cookie);

                if ((SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY & suggestionsInfo.getSuggestionsAttributes()) != 0) {
                    resultValue = 1;
                }
            }
        }
        if (!checkedWord.equals("")) {
            m_resultMap.put(checkedWord, resultValue);
            doResult(checkedWord, resultValue);
        }
    }

    private static boolean isSentenceSpellCheckSupported() {
        // Jelly Bean and later use sentence requests; older versions use word-level requests.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The cookie is also the sequence number.
     */
    public boolean getSentenceSuggestions(String message, int suggestionsLimit, int cookie) {
        // Returns false when the method was not found or the invoke throws; any reply comes
        // through onGetSentenceSuggestions.
        if (null == getSentenceSuggestions) {
            return false;
        }

        try {
            TextInfo ti = new TextInfo(message, cookie, cookie);

            getSentenceSuggestions.invoke(m_spellCheckSession,
                    new Object[]{new TextInfo[]{ti}, Integer.valueOf(suggestionsLimit)});
            return true;
        } catch (IllegalAccessException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        }
    }

    /**
     * Word-level version of getSentenceSuggestions that also needs a session and catches any
     * exception.
     */
    public boolean getSuggestions(String message, int suggestionsLimit, int cookie) {
        if (null == getSuggestions) return false;
        if (m_spellCheckSession == null) {
            return false;
        }
        try {
            TextInfo ti = new TextInfo(message, cookie, cookie);

            getSuggestions.invoke(m_spellCheckSession, new Object[]{ti, Integer.valueOf(suggestionsLimit)});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Declared without initializers, so the values set by the static block above stay.
     */
    private static Method getSentenceSuggestions;
    private static Method getSuggestions;

    private void tryToInitASession() {
        // A session once made is kept; only a null one leads to a new attempt.
        if (m_spellCheckSession != null) return;

        // First tries a session for m_isoLang, then one following the user's spell-checker
        // settings.
        m_spellCheckSession = getSessionForLanguage();
        if (m_spellCheckSession == null) {
            m_spellCheckSession = getSessionFromSettings();
        }
    }

    private SpellCheckerSession getSessionForLanguage() {
        SpellCheckerSession result = null;
        try {
            Locale locale = new Locale(m_isoLang);
            // This also makes the language the default locale for the whole process.
            Locale.setDefault(locale);

            TextServicesManager tsm = (TextServicesManager) m_context
                    .getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            if (tsm != null) {
                // false means the given locale is used rather than the settings language; any
                // exception leaves the result null.
                result = tsm.newSpellCheckerSession(null, locale, this, false);
            }
        } catch (Exception e) {
        }
        return result;
    }

    private SpellCheckerSession getSessionFromSettings() {
        SpellCheckerSession result = null;
        try {

            TextServicesManager tsm = (TextServicesManager) m_context
                    .getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            if (tsm != null) {
                // With a null locale and true, the session follows the spell-checker language
                // chosen in system settings.
                result = tsm.newSpellCheckerSession(null, null, this, true);
            }
        } catch (Exception e) {
        }
        return result;
    }
}
