/*
 * Order progress response: the last event code, the deliverer's name, mobile and icon, and a list
 * of OrderProgress steps.
 */
package com.zensalio.client.http.entities;

import com.zensalio.client.model.OrderProgress;

import java.util.List;

public class getOrderFlowResponse {
    public int last_event;
    public String deliver_name;
    public String deliver_mobile;
    public String icon;
    public List<OrderProgress> flow;
}
