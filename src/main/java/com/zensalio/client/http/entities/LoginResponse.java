/*
 * Login result holding a token and a vip flag that isVip treats as set only when it equals 1.
 */
package com.zensalio.client.http.entities;

public class LoginResponse {
    public String token;
    public int vip;

    public boolean isVip() {
        return vip == 1;
    }
}
