/*
 * Gson-mapped base type whose int field is serialized as "error".
 */
package org.obreza.bridge;

import com.google.gson.annotations.SerializedName;

public abstract class ErrorPayload {

    @SerializedName("error")
    public int error;
}
