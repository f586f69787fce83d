package org.obreza.bridge;

import reflection.TypeCapture;
import trim.TrimVideoParams;

/**
 * Its type is passed to gson.fromJson to parse trimVideo params as TrimVideoParams.
 */
class TrimVideoTypeToken
        extends TypeCapture<TrimVideoParams> {}
