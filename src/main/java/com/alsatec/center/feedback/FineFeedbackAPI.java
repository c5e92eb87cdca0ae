/*
 * Retrofit description of the feedback endpoint: a form-encoded POST with the JSON head info plus
 * type, content and contact fields. It sends fixed Accept and User-ID headers, and the response
 * body is returned raw without parsing.
 */
package com.alsatec.center.feedback;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The feedback api
 */
public interface FineFeedbackAPI {

    String ACCEPT_JSON = "Accept: application/json";
    String USERID = "User-ID: 0";

    @FormUrlEncoded
    @POST("/fineos-base-api/feedback/")
    @Headers({ACCEPT_JSON, USERID})
    Call<ResponseBody> postFeedbackCall(@Field("head_info") String header_info,
                                        @Field("type") String type,
                                        @Field("content") String content,
                                        @Field("contact") String contact);
}
