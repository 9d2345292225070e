/*
 * Declares SMS-code login as Retrofit calls. getVerification asks the server to text a code to a
 * phone number, and login submits that phone and code as query parameters. getCoupon then claims a
 * registration coupon with a token and a coupon code.
 */
package com.zensalio.client.http.interfaces;

import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.entities.EmptyResponse;
import com.zensalio.client.http.entities.GetCouponResponse;
import com.zensalio.client.http.entities.LoginResponse;
import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface LoginService {
    @GET("api/base/get_sms_code/")
    Call<BaseResponse<EmptyResponse>> getVerification(@Query("phone") String phone);

    /**
     * Returns an RxJava Observable of the raw ResponseBody, so the agreement page arrives
     * unconverted. AgreementService's getAgreementInfo calls this same path.
     */
    @GET("api/base/user_agreement_html/")
    Observable<ResponseBody> getProtocol();

    @GET("api/base/login_by_sms_code/")
    Call<BaseResponse<LoginResponse>> login(@Query("phone") String phone,
                                            @Query("sms_code") String code);
    @FormUrlEncoded
    @POST("api/base/get_coupon_for_register/")
    Call<BaseResponse<GetCouponResponse>> getCoupon(@Field("token") String token, @Field("coupon_code") String coupon_code);

}
