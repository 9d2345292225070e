/*
 * Response wrapper with a result code and one NearestStore payload.
 */
package com.zensalio.client.http.entities;

public class ResNearestStore {
    public int code;
    public NearestStore data;
}
