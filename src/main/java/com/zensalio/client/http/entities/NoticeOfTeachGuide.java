/*
 * Guide notice; its constructor fixes the priority at 1.
 */
package com.zensalio.client.http.entities;

import com.zensalio.client.http.BaseNotice;

public class NoticeOfTeachGuide extends BaseNotice {

    public NoticeOfTeachGuide() {
        super();
        priority = 1;
    }

}
