package org.obreza.bridge;

import java.util.HashMap;

import reflection.TypeCapture;

/**
 * Used by setTheme to parse params as a map from String to Long.
 */
class DarkModeTypeToken extends TypeCapture<HashMap<String, Long>> {}
