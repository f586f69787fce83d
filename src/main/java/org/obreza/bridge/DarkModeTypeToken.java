/*
 * Gson type token for parsing setTheme params as HashMap<String, Long>.
 */
package org.obreza.bridge;

import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

class DarkModeTypeToken extends TypeToken<HashMap<String, Long>> {}
