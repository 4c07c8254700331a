package au.jallemex.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * The app language the user picked (English, French, Danish or Arabic): kept in the shared
 * preferences and applied to each screen's context before its views are inflated.
 */
public class LocaleManager {

    public static final String ENGLISH = "en";
    public static final String FRENCH = "fr";
    public static final String DANISH = "da";
    public static final String ARABIC = "ar";

    private static final String PREFERENCES = "LANGUAGE_SETTING";
    private static final String LANGUAGE_KEY = "language_key";

    /**
     * The language codes the app offers.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ENGLISH, FRENCH, DANISH, ARABIC})
    public @interface LocaleDef {
        String[] SUPPORTED_LOCALES = {ENGLISH, FRENCH, DANISH, ARABIC};
    }

    /**
     * The names the language picker shows, in the order of LocaleDef.SUPPORTED_LOCALES.
     */
    public static class LocaleDefDisplay {
        public static final String[] SUPPORTED_Display_LOCALES = {"English", "Français", "Dansk", "العربية"};
    }

    /**
     * The context in the saved language.
     */
    public static Context setLocale(Context context) {
        return updateResources(context, getLanguagePref(context));
    }

    /**
     * Saves the language and returns the context in it.
     */
    public static Context setNewLocale(Context context, @LocaleDef String language) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(LANGUAGE_KEY, language).apply();
        return updateResources(context, language);
    }

    public static String getLanguagePref(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(LANGUAGE_KEY, ENGLISH);
    }

    /**
     * The picker's name of a language code; English for a code the app does not offer.
     */
    public static String getDisplayLanguage(String language) {
        for (int i = 0; i < LocaleDef.SUPPORTED_LOCALES.length; i++) {
            if (LocaleDef.SUPPORTED_LOCALES[i].equalsIgnoreCase(language)) {
                return LocaleDefDisplay.SUPPORTED_Display_LOCALES[i];
            }
        }
        return LocaleDefDisplay.SUPPORTED_Display_LOCALES[0];
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
