/*
 * Gson type token used to parse setLanguage params as LanguageParams.
 */
package org.obreza.bridge;

import language.LanguageParams;
import com.google.gson.reflect.TypeToken;

class LocaleConfigTypeToken
        extends TypeToken<LanguageParams> {}
