/*
 * Plain coupon data with public fields; being Serializable lets it travel as an Intent extra, as
 * the order progress screen reads it.
 */
package com.zensalio.client.http.entities;

import java.io.Serializable;

public class Coupon implements Serializable {
    public String id;
    public int status;
    public String from_desc;
    public String valid_until;
    public double expire_amount;
    public double minus_amount;
}
