/*
 * Order pricing figures whose defaults of 150 and 20 hold until other values are assigned.
 */
package com.zensalio.client.http.entities;

public class StartingPrice {
    public int min_money=150;
    public int delivery_fee =20;
}
