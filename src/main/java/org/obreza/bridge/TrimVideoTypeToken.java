package org.obreza.bridge;

import com.google.gson.reflect.TypeToken;
import trimming.TrimArguments;

/**
 * Its type is passed to gson.fromJson to parse trimVideo params as TrimArguments.
 */
class TrimVideoTypeToken
        extends TypeToken<TrimArguments> {}
