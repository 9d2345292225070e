/*
 * Declares one GET for the user agreement, decoded through the raw, untyped BaseResponse.
 */
package com.zensalio.client.http.interfaces;

import com.zensalio.client.http.BaseResponse;

import retrofit.Call;
import retrofit.http.GET;

public interface AgreementService {
    /**
     * 获取用户协议
     */
    @GET("api/base/user_agreement_html/")
    Call<BaseResponse> getAgreementInfo();
}
