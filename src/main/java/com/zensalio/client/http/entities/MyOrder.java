/*
 * Entry in the order list; isEvaluated is true only when evaluated equals 1, so 0 or any other
 * value counts as not evaluated.
 */
package com.zensalio.client.http.entities;

import java.util.List;

public class MyOrder {
    public long create_time;
    public long operation_time;
    public String order_code;
    public int status;
    public int deliver_method;
    public String actual_money;
    public int evaluated;
    public List<String> menu_covers;

    public boolean isEvaluated() {
        return evaluated==1;
    }
}
