package localization;

import java.util.Locale;

/** The language the Dart side last chose through setLanguage. */
public abstract class AppLocale {

    public static volatile Locale current = Locale.US;
}
