/*
 * Declares the REST calls that SpApiClient makes through Retrofit. Methods whose last parameter is
 * a Callback return at once and report through that callback. Methods that return Response or
 * JsonObject block the calling thread until the reply arrives, so they belong off the Android main
 * thread.
 */
package com.velbetec.speechtrainer.sp_base.web;

import com.google.gson.JsonObject;

import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

interface SpApi {
    @FormUrlEncoded
    @POST("/ListBannersMetadata")
    void getBannersListMetadata(@Field("session_id") final String sessionId, final Callback<BannerListMetadata> callback);
    @GET("/")
    Response isReachable();
    /**
     * The client fills catalog_v3 and expp with the literal string "true"; all four values travel
     * as query parameters.
     */
    @GET("/PurchasePlan")
    void getPurchasePlans(
            @Query("session_id") final String sessionId,
            @Query("catalog_v3") final String catalogV3,
            @Query("biller_id") final String billerId,
            @Query("expp") final String expp,
            final Callback<PurchasePlan> callback);

    @GET("/lms.host.example/a")
    void getIps(Callback<JsonObject> callBack);

    @GET("/lms.host.example/a")
    JsonObject getIps();
}
