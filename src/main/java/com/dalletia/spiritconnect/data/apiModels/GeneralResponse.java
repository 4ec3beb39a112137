/*
 * Generic reply envelope holding a status code, a message, an error id and a result typed as T.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class GeneralResponse<T> {

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("errorId")
    public String errorId;

    /**
     * Gson builds a T here only when given the full parameterized type.
     */
    @SerializedName("result")
    public T result;
}
