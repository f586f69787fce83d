package org.obreza.bridge;

import serialization.JsonField;

public abstract class ErrorPayload {

    /**
     * Serialized under the JSON key "error".
     */
    @JsonField("error")
    public int error;
}
