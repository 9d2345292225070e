/*
 * Gson maps fields by name, so the field names must match the reply's JSON keys; the getters
 * return the fields unchanged.
 */
package com.zensalio.client.http;

/**
 * The server's reply envelope: a success flag, an error text, a code and the payload.
 */
public class BaseResponse<T> {
    public boolean success;
    public String error;
    public int code;
    public T response_params;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public int getCode() {
        return code;
    }

    public T getResponseParams() {
        return response_params;
    }
}
