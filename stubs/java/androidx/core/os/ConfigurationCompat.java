/*
 * Stand-in for androidx.core's ConfigurationCompat (Google's Maven is not reached here): only the
 * member this project calls, handing on to Configuration.getLocales.
 */
package androidx.core.os;

import android.content.res.Configuration;

public final class ConfigurationCompat {
    private ConfigurationCompat() {
    }

    public static LocaleListCompat getLocales(Configuration configuration) {
        return new LocaleListCompat(configuration.getLocales());
    }
}
