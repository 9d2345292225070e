/*
 * Declares the order lifecycle as Retrofit calls. They cover pricing a cart before checkout with
 * deliver_fee and min_money, creating an order and getting its payment signature, and tracking it
 * through detail, flow and remaining overtime. After delivery, they confirm receipt, evaluate,
 * favour, cancel, reorder or mark an order negative. Every call carries the user token, orders are
 * addressed by the string order_code, and stores by a string store_id. Carts travel as one menus
 * string, and pay_method, rate, invoice and delivery choices are plain ints.
 */
package com.zensalio.client.http.interfaces;

import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.entities.Coupon;
import com.zensalio.client.http.entities.DeliverObject;
import com.zensalio.client.http.entities.MyOrder;
import com.zensalio.client.http.entities.OrderDetails;
import com.zensalio.client.http.entities.OrderRemainTime;
import com.zensalio.client.http.entities.OrderSubmitedResult;
import com.zensalio.client.http.entities.StarTag;
import com.zensalio.client.http.entities.StartingPrice;
import com.zensalio.client.http.entities.getOrderFlowResponse;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * create_order sends eighteen form fields in one POST. actual_money is a float rendered as text,
 * so 12.5f is sent as "12.5". signature and timestamp are sent next to the order data.
 * create_order and get_pay_sign both decode OrderSubmitedResult, so a payment signature can be
 * requested again later for an existing order_code. consumer_evaluation and get_pay_sign use a
 * leading slash, so their paths resolve from the host root.
 */
public interface MyOrderService {

    /**
     * 接口说明：再来一单，根据历史订单内容生成订单选项后续流程和正常下单一致(使用优惠券则本单不发放新优惠券)
     */
    @FormUrlEncoded
    @POST("api/order/again_order/")
    Call<BaseResponse> again_order(@Field("token") String token,
                                   @Field("store_id") String store_id,
                                   @Field("menus") String menus);
    /**
     * 接口说明：取消订单。提交订单后，取消订单将退回优惠券。当订单状态为已完成高朋点评，此时按鈕显示为取消订单，（前端不做特殊处理，和待点评状态的点评动作合并）需要进入点评页面
     */
    @FormUrlEncoded
    @POST("api/order/cancel_order/")
    Call<BaseResponse> cancelOrder(@Field("token") String token,
                                   @Field("order_code") String order_code);

    /**
     * 接口说明：顾客在线确认亲自收货。
     */
    @GET("api/order/consumer_confirm_order/")
    Call<BaseResponse> consumer_confirm_order(@Query("token") String token,
                                              @Query("order_code") String order_code,
                                              @Query("choice") int choice);

    /**
     * 接口说明：顾客在线点评。
     */
    @FormUrlEncoded
    @POST("/api/order/consumer_evaluation/")
    Call<BaseResponse> consumer_evaluation(@Field("token") String token,
                                           @Field("order_code") String order_code,
                                           @Field("stars") int stars,
                                           @Field("delivery_evaluate") String delivery_evaluate,
                                           @Field("menu_evaluate") String menu_evaluate,
                                           @Field("custom_evaluate") String custom_evaluate);

    /**
     * 接口说明：生成订单。
     */
    @FormUrlEncoded
    @POST("api/order/create_order/")
    Call<BaseResponse<OrderSubmitedResult>> create_order(@Field("token") String token,
                                          @Field("store_id") String store_id,
                                          @Field("address_id") long address_id,
                                          @Field("remark") String remark,
                                          @Field("pay_method") int pay_method,
                                          @Field("deliver_method") int deliver_method,
                                          @Field("deliver_id") int deliver_id,
                                          @Field("rate") int rate,
                                          @Field("deliver_time") String deliver_time,
                                          @Field("take_time") String take_time,
                                          @Field("coupon_id") int coupon_id,
                                          @Field("actual_money") float actual_money,
                                          @Field("menus") String menus,
                                          @Field("invoice_type") int invoice_type,
                                          @Field("invoice_header") String invoice_header,
                                          @Field("check_area") String check_area,
                                          @Field("signature") String signature,
                                          @Field("timestamp") long timestamp);

    /**
     * 接口说明：专门用于查询配送方式、配送费、起送价
     */
    @FormUrlEncoded
    @POST("api/order/deliver_fee/")
    Call<BaseResponse<DeliverObject>> deliver_fee(@Field("token") String token,
                                                  @Field("store_id") String store_id,
                                                  @Field("menus") String menus);

    /**
     * 接口说明：评价完后再点击收藏，如未收藏，提示「收藏成功」，如已收藏，提示「已在X年X月X日收藏」。如已收藏点击完成收藏，提示「您已收藏xxxxxx并于xxx（系统当前时间）完成再次收藏」。
     */
    @FormUrlEncoded
    @POST("api/order/favour_order/")
    Call<BaseResponse> favour_order(@Field("token") String token,
                                    @Field("order_code") String order_code);

    /**
     * 接口说明：我的订单。
     */
    @FormUrlEncoded
    @POST("api/order/get_orders/")
    Call<BaseResponseList<MyOrder>> getMyOrderLists(@Field("token") String token);

    /**
     * 接口说明：我的订单，前端自行处理显示样式。订单类型：0-点餐；1-外卖配送；2-展会配送。订单状态：1-待支付2-处理中3-等待回复4-待取货5-配送中6-待收货7-已完成高朋点评8-取消订单。悬浮窗状态：1-即将超时2-即将送达3-即将完成。rate:配送效率：数字从小到大:1:满意、2:一般、3:较差、4:投诉，10:按约定送达。
     */
    @FormUrlEncoded
    @POST("api/order/get_order_detail/")
    Call<BaseResponse<OrderDetails>> getOrderDetails(@Field("token") String token,
                                                     @Field("order_code") String order_code);

    /**
     * 接口说明：订单流，根据门店订单设置判断是否要显示“联系 门店经理”，如果要，则显示背景需要变色的经理昵称，前端可以对门店名称进行判空，没有门店名称的，就不显示包含门店名称的那句话。
     * 订单状态: 3-等待回复，4-待取货，5-配送中，6-待收货
     */
    @FormUrlEncoded
    @POST("api/order/get_order_flow/")
    Call<BaseResponse<getOrderFlowResponse>> getOrderFlow(@Field("token") String token,
                                                          @Field("order_code") String order_code);

    /**
     * 接口说明：外卖配送点评标签。
     */
    @GET("api/order/get_delivery_label/")
    Call<BaseResponseList<StarTag>> get_delivery_label(@Query("token") String token);

    /**
     *
     * 接口说明：支付签名，生成支付所需签名
     */
    @FormUrlEncoded
    @POST("/api/order/pay_sign/")
    Call<BaseResponse<OrderSubmitedResult>> get_pay_sign(@Field("token") String token,
                                                         @Field("order_code") String order_code,
                                                         @Field("pay_method") int pay_method);

    /**
     * 接口说明：请求发劵:限时未支付订单获赠一张5元代金劵通用礼.
     */
    @GET("api/base/get_payment_for_overtime/")
    Call<BaseResponse<Coupon>> get_payment_for_overtime(@Query("token") String token,
                                                                      @Query("order_code") String order_code);

    /**
     * 接口说明：实时获取订单超时时间，订单流页面直接使用此接口，不再使用get_order_flow 接口
     */
    @GET("api/order/get_remain_overtime/")
    Call<BaseResponse<OrderRemainTime>> get_remain_overtime(@Query("token") String token,
                                                                         @Query("order_code") String order_code);

    /**
     * 接口说明：请求门店起送价
     */
    @GET("api/order/min_money/")
    Call<BaseResponse<StartingPrice>> min_money(@Query("token") String token,
                                                @Query("store_id") String store_id);

    /**
     * 接口说明：从差评(隐藏)菜单点击差评入口进入，点击差评按钮后跳入点评(差评)页面。订单状态:8-进行中，9-已完成，10-申请差评
     */
    @FormUrlEncoded
    @POST("api/order/negative_order/")
    public Call<BaseResponse> negative_order(@Field("token") String token,
                                            @Field("order_code") String order_code,
                                            @Field("selected") String selected);

}
