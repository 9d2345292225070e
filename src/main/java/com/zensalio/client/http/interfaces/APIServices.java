/*
 * Declares the app's general Retrofit endpoints: the startup splash advert, restaurant and menu
 * lookup by location, and user, coupon, push-registration and VIP-service calls. Each method only
 * builds a Call, and nothing is sent until the caller executes or enqueues it. Responses decode
 * into BaseResponse for one object or BaseResponseList for several. @Query values go into the URL
 * and @FormUrlEncoded @Field values into a form body, with numbers and booleans sent as text, so
 * lat 31.2 becomes "31.2" and debug becomes "true" or "false".
 */
package com.zensalio.client.http.interfaces;

import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.entities.BrandRestaurant;
import com.zensalio.client.http.entities.BrandStoreMenu;
import com.zensalio.client.http.entities.Coupon;
import com.zensalio.client.http.entities.CouponCode;
import com.zensalio.client.http.entities.MyInfo;
import com.zensalio.client.http.entities.NearestStore;
import com.zensalio.client.http.entities.Product;
import com.zensalio.client.http.entities.RequestBuyVIPService;
import com.zensalio.client.http.entities.SplashScreenAdv;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.http.entities.VipServiceDetail;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import retrofit.http.Query;

public interface APIServices {
    @GET("api/base/splash_screen")
    Call<BaseResponse<SplashScreenAdv>> requestSplashScreenAdv();

    /**
     * The position goes into the form body as lng, then lat, next to the token, and the result is
     * a list of brand restaurants.
     */
    @FormUrlEncoded
    @POST("api/menu/index_info/")
    Call<BaseResponseList<BrandRestaurant>> index_info(@Field("lng") double lng,
                                                       @Field("lat") double lat,
                                                       @Field("token") String token);

    /**
     * Takes the same coordinates as index_info, but as URL query parameters. brand_id is a String
     * here, while get_thirdparty_menus takes it as an int.
     */
    @GET("api/menu/nearest_store/")
    Call<BaseResponse<NearestStore>> nearst_store(@Query("lng") double lng,
                                                  @Query("lat") double lat,
                                                  @Query("brand_id") String brand_id,
                                                  @Query("debug") boolean debug);

    /**
     * 接口说明：菜谱查询。
     *
     * @param store_id
     * @param category_id 如果为0，获取全部分类下的商品；否则根据分类ID获取商品
     */
    @GET("api/menu/menus/")
    Call<BaseResponseList<StoreMenu>> store_menus(@Query("store_id") int store_id,
                                                  @Query("category_id") int category_id,
                                                  @Query("debug") boolean debug);

    /**
     * 含有第三方菜单和本品牌菜单
     */
    @FormUrlEncoded
    @POST("api/menu/get_thirdparty_menus/")
    Call<BaseResponse<BrandStoreMenu>> get_thirdparty_menus(
            @Field("lng") double lng,
            @Field("lat") double lat,
            @Field("store_id") int store_id,
            @Field("brand_id") int brand_id);

    //----------------------下面是用户相关接口----------------------//
    @GET("api/base/get_coupon_by_code/")
    Call<BaseResponse<Coupon>> requestCouponByCode(@Query("token") String token, @Query("coupon_code") String coupon_code);

    /**
     * The token travels in a POST form body rather than a query string, so it does not appear in
     * the request URL.
     */
    @FormUrlEncoded
    @POST("api/base/me_info/")
    Call<BaseResponse<MyInfo>> getMyInfo(@Field("token") String token);

    /**
     * Decodes a single CouponCode. get_my_coupon_code calls the same path but decodes a list of
     * Coupon.
     */
    @GET("api/base/get_my_coupon_code/")
    Call<BaseResponse<CouponCode>> requestMyCouponCode(@Query("token") String token);

    /**
     * Each map entry becomes one multipart part named by its key, so callers supply every part,
     * file or text, as a RequestBody.
     */
    @Multipart
    @POST("api/base/upload_avatar/")
    Call<BaseResponse> updateAvatar(@PartMap Map<String, RequestBody> params);

    /**
     * The leading slash makes the path resolve from the host root instead of under any path in the
     * base URL.
     */
    @FormUrlEncoded
    @POST("/api/notification/upload_getui_cid/")
    Call<BaseResponse> upload_getui_cid(@Field("token") String token, @Field("cid") String cid);

    /**
     * Sends only coupon_id, without a user token.
     */
    @GET("api/notification/push_product_plus/")
    Call<BaseResponse> pushProductPlus(@Query("coupon_id") String coupon_id);
    //----------------------下面是用户会员服务相关接口----------------------//
    @GET("api/base/vip_service_detail/")
    Call<BaseResponse<VipServiceDetail>> vip_service_detail(@Query("token") String token , @Query("service_type") String service_type);

    /**
     * The purchase goes out as a GET, so plan_id, pay_method, debug and the token all travel in
     * the URL.
     */
    @GET("api/base/vip_service_buy/")
    Call<BaseResponse<RequestBuyVIPService>> request_buy_vipservice(@Query("token") String token,
                                                                    @Query("plan_id") int plan_id,
                                                                    @Query("pay_method") int pay_method,
                                                                    @Query("debug") boolean debug);

    @GET("api/menu/products_plus/")
    Call<BaseResponseList<Product>> requestProductsPlus(@Query("token") String token);

    @GET("api/base/get_user_coupons/")
    Call<BaseResponseList<Coupon>> get_user_coupons(@Query("token") String token );

    /**
     * Same path as requestMyCouponCode, decoded as a list of Coupon instead of one CouponCode.
     */
    @GET("api/base/get_my_coupon_code/")
    Call<BaseResponseList<Coupon>> get_my_coupon_code(@Query("token") String token );

    /**
     * Same path and result type as get_user_coupons.
     */
    @GET("api/base/get_user_coupons/")
    Call<BaseResponseList<Coupon>> requestUserCoupons(@Query("token") String token);
}
