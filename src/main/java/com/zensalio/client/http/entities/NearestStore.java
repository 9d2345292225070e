/*
 * Nearest-store state that turns a status code and an HH:mm opening window into a buy decision and
 * a message. canBuyNow and getError both need status 1 and the current time inside the window.
 * Otherwise getError returns the status message, or the closed-hours message when the status is
 * fine but the time is outside the window. begin_time and end_time must be set before either
 * method is called.
 */
package com.zensalio.client.http.entities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NearestStore {
    public int store_id = -1;
    public String end_time;
    public String begin_time;
    public int status;    //状态
    public int in_area;   //是否配送范围区
    public int ascription;
    public ArrayList<Category> categories;

    private String getSellHints() {
        return isTime2Sell() ? "正常营业中" : "店铺打烊，" + begin_time + "~" + end_time + "再约！";
    }

    private String getStatusHints() {
        // Status 2 gives the short-break message and status 3 the closed message with the hours;
        // any other code falls through to the open message.
        if (status == 2) {
            return "临时休息，下次再来过招";
        } else if (status == 3) {
            return "店铺打烊，" + begin_time + "~" + end_time + "再约！";
        }
        return "正常营业中";
    }

    /**
     * With status 1 and the store in its hours, this returns the literal marker no error!.
     */
    public String getError() {
        if (isStatusOk()) {
            if (isTime2Sell()) {
                return "no error!";
            } else return getSellHints();
        }
        return getStatusHints();
    }

    /**
     * Compares zero-padded HH:mm strings as text, which orders them the same way as clock times.
     * For a window of 22:00 to 02:00 the wrapped branch accepts 23:30 and 01:00 but rejects 12:00.
     * Both ends of the window are inclusive.
     */
    private boolean isTime2Sell() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String nowTime = format.format(new Date());
        // Hours that end before they begin run across midnight.
        if (end_time.compareTo(begin_time) < 0) {
            return nowTime.compareTo(begin_time) >= 0 || nowTime.compareTo(end_time) <= 0;
        }
        return nowTime.compareTo(begin_time) >= 0 && nowTime.compareTo(end_time) <= 0;
    }

    public boolean canBuyNow() {
        return isStatusOk() && isTime2Sell();
    }

    private boolean isStatusOk() {
        return status == 1;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {

        return status;
    }

    public String getEnd_time() {

        return end_time;
    }
}
