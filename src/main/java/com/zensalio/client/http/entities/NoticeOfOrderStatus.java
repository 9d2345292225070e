/*
 * Order-status notice at priority 4. It carries a title, content, an order code, a count, optional
 * order details and a completion flag, where only 1 means finished.
 */
package com.zensalio.client.http.entities;

import com.zensalio.client.http.BaseNotice;

public class NoticeOfOrderStatus extends BaseNotice {
    String title;
    String content;
    int complete; // 1:是 otherwise:不是
    int nums;
    String order_code;
    OrderDetails orderDetails;

    public NoticeOfOrderStatus() {
        super();
        priority = 4;
    }

    /**
     * Count-only form: title and content start as empty strings, the details stay null and
     * complete is set to 0.
     */
    public NoticeOfOrderStatus(String order_code, int nums) {
        super();
        priority = 4;
        this.order_code = order_code;
        title = "";
        content = "";
        this.nums = nums;
        this.complete = 0;
    }

    /**
     * Full form; nums stays 0 here, so getNums reports 1.
     */
    public NoticeOfOrderStatus(String order_code, String title, String content, OrderDetails details, int complete) {
        super();
        priority = 4;
        this.order_code = order_code;
        this.title = title;
        this.content = content;
        this.complete = complete;
        orderDetails = details;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isFinished() {
        return complete == 1;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    /**
     * A count of 0 is reported as 1, so a notice built without a count still counts once; a count
     * of 3 stays 3.
     */
    public int getNums() {
        if (nums == 0) return 1;
        return nums;
    }

    public String getOrder_code() {
        return order_code;
    }
}
