/*
 * Holds one remaining-time value as an int.
 */
package com.zensalio.client.http.entities;

public class OrderRemainTime {
    public int remain_time;
}
