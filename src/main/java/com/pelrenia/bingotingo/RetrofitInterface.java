/*
 * Sends a form-encoded POST to /ordersBingo with the amount and returns the server's JSON
 * response.
 */
package com.pelrenia.bingotingo;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetrofitInterface {
    @FormUrlEncoded
    @POST("/ordersBingo")
    Call<JsonObject> getToken(@Field("amount")String amount);
}
