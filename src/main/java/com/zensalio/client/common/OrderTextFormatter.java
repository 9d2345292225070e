/*
 * Turns order, delivery and payment codes into Chinese display labels, formats timestamps given in
 * seconds, computes an MD5 hex string, trims trailing decimal zeros, and sets ListView heights by
 * measuring adapter rows. All methods are static and keep no state.
 */
package com.zensalio.client.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zensalio.client.Constants;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderTextFormatter {
	/**
	 * 获取订单状态对应的文本
	 * @param status
	 * @return
	 */
	public static String getOrderStatusText(int status){
		String text="";
		// Codes without a case, and code 9, give an empty string.
		switch(status){
		case -1:text="等待支付";break;
		case 1:text="提交成功";break;
		case 2:text="备餐中";break;
		case 3:text="配送中";break;
		case 4:text="订单完成";break;
		case 5:text="意外未配送成功";break;
		case 6:text="商家拒单";break;
		case 7:text="订单已取消";break;
		case 8:text="取消订单申请中";break;
		case 9:text="";break;
		case 10:text="取消订单失败";break;
		}
		return text;
	}
	/**
	 * 根据时间戳返回日期字符串
	 * @param seconds 以秒为单位的时间戳
	 * @return
	 */
	public static String formatTime(long seconds){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Seconds are scaled to milliseconds. The pattern uses the device's default time zone and
		// locale.
		String time=sdf.format(new Date(seconds*1000));
		return time;
	}

	public static String md5(String string) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			// An empty string signals that MD5 is unavailable.
			return "";
		}
		// 每个字符只取低8位
		char[] chars = string.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		// Keeping the low 8 bits makes the input match an ISO-8859-1 encoding for chars up to
		// 0xFF, not UTF-8.
		byte[] hash = digest.digest(bytes);
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Bytes below 0x10 get a leading zero, so each byte gives two hex digits and the
			// result is always 32 characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * 去掉小数后面多余的0。 <br>
	 * 1001.00将会变成1001 <br>
	 * 1001 将会变成1001
	 * @param str
	 * @return
	 */
	public static String trimTrailingZeros(String str) {
		// Only strings with a dot after the first character are touched, so 100 keeps its zeros.
		// The anchored pattern strips every trailing zero, so 10.50 becomes 10.5 and 2.000 becomes
		// "2." and then 2.
		if (str.indexOf(".") > 0) {
			str = str.replaceAll("0+?$", "");//去掉多余的0
			str = str.replaceAll("[.]$", "");// 如最后一位是.则去掉
		}
		return str;
	}
	/**
	 * 按第一个数据项的高度，将ListView的高度设置为rows行的高度
	 * （另加上所有数据项之间分割线的高度）
	 * @param rows 要显示的行数
	 */
	public static void setListViewHeightByRows(ListView lv, int rows) {
		// 获得ListView的适配器
		ListAdapter listAdapter = lv.getAdapter();
		if (listAdapter == null){
			return;
		}
		if (listAdapter.getCount() == 0){
			return;
		}
		// 获取一条item数据的view
		View listItem = listAdapter.getView(0, null, lv);
		// measure(0, 0) passes UNSPECIFIED in both directions, so the item takes its natural
		// height.
		listItem.measure(0, 0);
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		int totalHeight = listItem.getMeasuredHeight() * rows ;
		// listAdapter.getCount()获得item的个数，getDividerHeight()获得分割线的高度
		params.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount() - 1));
		lv.setLayoutParams(params);
	}
	/**
	 * 根据所有数据项的高度设置ListView的高度
	 * 时间复杂度：O(n)
	 * @param lv
	 */
	public static void setListViewHeight(ListView lv) {
		// 获得ListView的适配器
		ListAdapter listAdapter = lv.getAdapter();
		if (listAdapter == null){
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, lv);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = lv.getLayoutParams();
		// listAdapter.getCount()返回数据项的数目getDividerHeight()获得ListView每个item之间的分割线的高度
		params.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount() - 1));
		lv.setLayoutParams(params);
	}
	
	public static String getDeliveryTypeText(int type){
		String text="";
		switch(type){
		case 1:text="马上吃";break;
		case 2:text="预约";break;
		case 3:text="自取";break;
		}
		return text;
	}
	
	/**
	 * 支付方式
	 * @param type
	 * @return
	 */
	public static String getPayTypeText(int type){
		String text="";
		switch(type){
		case Constants.PAY_TYPE_CASH:text="现金";break;
		case Constants.PAY_TYPE_WXPAY:text="微信";break;
		case Constants.PAY_TYPE_ALIPAY:text="支付宝";break;
		}
		return text;
	}
}
