package org.obreza.bridge;

import language.LanguageParams;
import reflection.TypeCapture;

/**
 * Its type is passed to gson.fromJson to parse setLanguage params as LanguageParams.
 */
class LocaleConfigTypeToken
        extends TypeCapture<LanguageParams> {}
