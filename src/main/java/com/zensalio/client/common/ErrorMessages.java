/*
 * Small string helpers: blank checks, a fallback error text for a Throwable, and float formatting
 * that drops zero decimals.
 */
package com.zensalio.client.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class ErrorMessages {
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
	/**
	 * 用于判断是否是数字
	 */
	private static final Pattern DIGITS_PATTERN = Pattern.compile("[0-9]*");
	
	public static boolean isNotBlank(String str) {
		// Whitespace-only input counts as blank, so "  " gives false here.
		return str != null && !"".equalsIgnoreCase(str.trim()) ? true : false;
	}
	
	public static boolean isBlank(String str) {
		return !isNotBlank(str) ? true : false;
	}
	
	public static String getErrorMessage(Throwable t) {
		String errorMessage = "网络超时异常";

		if (t != null) {
			if (!TextUtils.isEmpty(t.getMessage())) {
				errorMessage = t.getMessage();
			}
		}
		return errorMessage;
	}
	
	/**
	 * 将float数字格式化成整数、一位小数或两位小数
	 * @param number
	 * @return
	 */
	public static String formatFloat(float number){
		String result;
		int num=(int)number;
		// For example, 3.0 gives "3", 2.5 gives "2.5 " and 2.25 gives "2.25 ". The formatted
		// branches keep the trailing space and use the default locale.
		if(number-num==0f)result=String.valueOf(num);
		else if(number*10-(int)(number*10)==0f)result=String.format("%.1f ", number);
		else result=String.format("%.2f ", number);
		return result;
	}
}
