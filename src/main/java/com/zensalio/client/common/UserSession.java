/*
 * Static helpers for per-user settings and cached entities, all stored through the PreferenceUtils
 * singleton. Entity objects are stored as JSON under their class name, and flags and strings under
 * fixed keys. It also reads the app's version name and converts dip to pixels.
 */
package com.zensalio.client.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zensalio.client.http.entities.CouponCode;
import com.zensalio.client.http.entities.MyInfo;
import com.zensalio.client.http.entities.Product;
import com.zensalio.client.http.entities.SplashScreenAdv;

public class UserSession {

	/**
	 * @param context
	 * @return 版本号
	 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}
	
	public static void saveMyInfo(Context context,final MyInfo info){
		// Replaces any MyInfo saved earlier, since all of them share one class-name key.
		PreferenceUtils.getInstance(context).saveObject(info);
	}
	
	public static MyInfo getMyInfo(Context context){
		// When nothing stored deserialises, MyInfo.EMPTY is returned instead of null.
		MyInfo info =PreferenceUtils.getInstance(context).getObject(MyInfo.class,MyInfo.EMPTY);
		return info;
	}

	/*
	 * 获取版本信息
	 */
	private static PackageInfo getPackageInfo(Context context) {

		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			// GET_CONFIGURATIONS is the flag passed; versionName is part of the returned
			// PackageInfo whatever the flags.
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}

	/**
	 * 保存账号
	 * 
	 * @param context
	 * @param account
	 */
	public static void saveAccount(Context context, String account) {
		// Written under the lower-case key account, apart from the KEY_ prefixed keys used
		// elsewhere here.
		PreferenceUtils.getInstance(context).putString(
				"account", account);
	}

	/*
	 * 获取token
	 */
	public static String getToken(Context context) {
		// An empty string means no token is stored.
		return PreferenceUtils.getInstance(context).getString(
				"KEY_TOKEN", "");
	}
	
	/**
	 * 保存同意协议信息
	 * @param context
	 * @param info
	 */
	public static void saveAgreementInfo(Context context,String info){
		PreferenceUtils.getInstance(context).putString("KEY_AGREEMENT_INFO",info);
	}

	/**
	 * 获取同意协议信息
	 * @param context
	 * @return
	 */
	public static String getAgreementInfo(Context context){
		return PreferenceUtils.getInstance(context).getString("KEY_AGREEMENT_INFO","");
	}
	
	/**
	 * 保存是否需要接收推送通知
	 */
	public static void savePushNoticeToggle(Context context, boolean on) {
		PreferenceUtils.getInstance(context).putBoolean(
				"KEY_PUSH_NOTICE_TOGGLE", on);
	}

	/**
	 * 是否需要接收推送通知
	 */
	public static boolean isPushNoticeEnabled(Context context) {
		// Defaults to true, so notices stay on until the user turns them off.
		return PreferenceUtils.getInstance(context).getBoolean(
				"KEY_PUSH_NOTICE_TOGGLE", true);
	}

	/**
	 * 保存是否自动加载图片
	 */
	public static void saveWifiPictureToggle(Context context, boolean on) {
		PreferenceUtils.getInstance(context).putBoolean(
				"KEY_WIFI_PICTURE_TOGGLE", on);
	}

	/**
	 * 是否自动加载图片
	 */
	public static boolean isWifiPictureEnabled(Context context) {
		// Also defaults to true until a value is saved.
		return PreferenceUtils.getInstance(context).getBoolean(
				"KEY_WIFI_PICTURE_TOGGLE", true);
	}
	
	/**
	 * dip转px
	 * 
	 * @param context
	 * @param dipValue
	 * @return
	 */
	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest for positive values. At density 1.5, 15dp
		// gives 22.5 + 0.5 = 23, and 16dp gives 24.5, which truncates to 24.
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * 保存首页广告信息
	 * @param adv
	 */
	public static void saveSplashScreenAdv(Context context,final SplashScreenAdv adv){
		PreferenceUtils.getInstance(context).saveObject(adv);
	} 
	
	/**
	 * 获取首页广告信息
	 * @return
	 */
	public static SplashScreenAdv getSplashScreenAdv(Context context){
		// The default is null, so callers must handle the case where no advert is saved.
		SplashScreenAdv adv=PreferenceUtils.getInstance(context).getObject(SplashScreenAdv.class,null);
		return adv;
	}
	
	/**
	 * 保存单间套餐
	 * @param context
	 * @param product
	 */
	public static void saveProduct(Context context ,final Product product){
		PreferenceUtils.getInstance(context).saveObject(product);
	}
	
	/**
	 * 获取单间套餐
	 * @param context
	 * @return
	 */
	public static Product getProduct(Context context){
		// Falls back to Product.EMPTY when nothing usable is stored.
		Product product= PreferenceUtils.getInstance(context).getObject(Product.class,Product.EMPTY);
		return product;
	}
	
	public static void saveCouponCode(Context context,final CouponCode couponCode){
		// Stored like the other entities, under its class-name key.
		PreferenceUtils.getInstance(context).saveObject(couponCode);
	}
	
	public static void saveEmchatUsername(Context context,final String username){
		PreferenceUtils.getInstance(context).putString("KEY_EMCHAT_USERNAME",username);
	}
	
	public static String getEmchatUsername(Context context){
		// Returns null, not an empty string, when no username was saved.
		String username=PreferenceUtils.getInstance(context).getString("KEY_EMCHAT_USERNAME",null);
		return username;
	}
	
	public static boolean hasNewProductPlus(Context context){
		// False until setProductPlusHasNew stores true.
		return PreferenceUtils.getInstance(context).getBoolean("product_plus_has_new",false);
	}
	
	public static void setProductPlusHasNew(Context context,boolean hasNew){
		PreferenceUtils.getInstance(context).putBoolean("product_plus_has_new",hasNew);
	}
}
