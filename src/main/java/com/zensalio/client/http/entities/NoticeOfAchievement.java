/*
 * Achievement notice; its constructor fixes the priority at 3.
 */
package com.zensalio.client.http.entities;

import com.zensalio.client.http.BaseNotice;

public class NoticeOfAchievement extends BaseNotice {

    public NoticeOfAchievement() {
        super();
        priority = 3;
    }
}
