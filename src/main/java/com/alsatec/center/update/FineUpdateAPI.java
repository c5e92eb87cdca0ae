/*
 * Retrofit description of the upgrade endpoint: a form-encoded POST whose only field is the JSON
 * head info, with a JSON reply converted to UpgradeAPKInfo by the Gson converter.
 */
package com.alsatec.center.update;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The API to get upgrade info from server(fos server).
 */
public interface FineUpdateAPI {
    String ACCEPT_JSON = "Accept: application/json";
    String USERID = "User-ID: 0";

    @FormUrlEncoded
    @POST("/fineos-base-api/upgrade/")
    @Headers({ACCEPT_JSON, USERID})
    Call<UpgradeAPKInfo> getUpdateInfoByPackageName(@Field("head_info") String header_info);
}
