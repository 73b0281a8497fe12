/*
 * Stand-in for androidx.core's LocaleListCompat (Google's Maven is not reached here): only the
 * members this project calls, handing on to the platform LocaleList.
 */
package androidx.core.os;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    private final LocaleList mLocaleList;

    LocaleListCompat(LocaleList localeList) {
        mLocaleList = localeList;
    }

    public int size() {
        return mLocaleList.size();
    }

    public Locale get(int index) {
        return mLocaleList.get(index);
    }
}
