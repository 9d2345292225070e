/*
 * Declares the create, read, update and delete calls for a user's delivery addresses, each
 * authorised by a token parameter. Adding and updating send the same form fields, and updating
 * adds address_id to choose the record. Deleting needs only the token and that id. Results decode
 * into BaseResponse wrapping an Address, a List of Address, or EmptyResponse.
 */
package com.zensalio.client.http.interfaces;

import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.EmptyResponse;

import java.util.List;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface AddressService {
    /**
     * Returns the list as BaseResponse<List<Address>> rather than through BaseResponseList, so it
     * is unwrapped differently from the list calls in APIServices.
     */
    @GET("api/base/get_user_addresses/")
    public Call<BaseResponse<List<Address>>> getAll(@Query("token") String token) ;

    /**
     * All ten values go into the form body. longitude and latitude are doubles sent as text, for
     * example 121.47 becomes "121.47".
     */
    @FormUrlEncoded
    @POST("api/base/add_user_address/")
    Call<BaseResponse<Address>> addAddress(@Field("token") String token,
                                           @Field("owner_type") int ownerType,
                                           @Field("gender") int gender,
                                           @Field("consignee") String consignee,
                                           @Field("mobile") String mobile,
                                           @Field("street") String street,
                                           @Field("business") String business,
                                           @Field("detail") String detail,
                                           @Field("longitude") double longitude,
                                           @Field("latitude") double latitude);



    /**
     * Takes the addAddress fields plus address_id as a long. The server applies the change to the
     * address with that id.
     */
    @FormUrlEncoded
    @POST("api/base/update_user_address/")
    Call<BaseResponse<Address>> updateAddress(@Field("token") String token,
                                              @Field("address_id") long addressId,
                                              @Field("owner_type") int ownerType,
                                              @Field("gender") int gender,
                                              @Field("consignee") String consignee,
                                              @Field("mobile") String mobile,
                                              @Field("street") String street,
                                              @Field("business") String business,
                                              @Field("detail") String detail,
                                              @Field("longitude") double longitude,
                                              @Field("latitude") double latitude);

    /**
     * Only the token and address id are sent. Success carries no data beyond the EmptyResponse
     * wrapper.
     */
    @FormUrlEncoded
    @POST("api/base/delete_user_address/")
    Call<BaseResponse<EmptyResponse>> deleteAddress(@Field("token") String token,
                                                    @Field("address_id") long addressId);

}
