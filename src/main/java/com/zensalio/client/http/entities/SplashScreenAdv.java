/*
 * Plain data holder for a splash screen: a display time in seconds and a cover string.
 */
package com.zensalio.client.http.entities;

/**
 * 闪屏界面
 *
 */
public class SplashScreenAdv {
    public int seconds;
    public String cover;

    //实体类中不要轻易修改字段的名字，因为Gson按照字段名字进行解析成json的时候，之前的字段名就找不到了
    // 只要找不到了，就会讲字段的值设置为空，也就是null值
}
