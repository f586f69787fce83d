/*
 * Exposes Locale.US through a static, non-final field set when the class loads.
 */
package app.ui.resourceids;

import java.util.Locale;

public abstract class UsLocale {
    public static Locale US = Locale.US;
}
