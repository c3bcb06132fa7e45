/*
 * Declares the Retrofit endpoints of the verification server, each returning a Call that the
 * caller runs with execute or enqueue. Paths are relative, so Retrofit resolves them against its
 * base URL. Health, register and login take no token. Every other endpoint takes the Authorization
 * header value as its first argument, as the messaging service does with
 * SessionManager.getBearerToken. Request and response bodies map to the model classes.
 */
package com.renmebex.verify.external.api;

import com.renmebex.verify.external.models.DeviceTokenRequest;
import com.renmebex.verify.external.models.GenericResponse;
import com.renmebex.verify.external.models.LoginRequest;
import com.renmebex.verify.external.models.LoginResponse;
import com.renmebex.verify.external.models.MeResponse;
import com.renmebex.verify.external.models.RegisterRequest;
import com.renmebex.verify.external.models.RequestDetailResponse;
import com.renmebex.verify.external.models.RequestListResponse;
import com.renmebex.verify.external.models.SubmitRequestBody;
import com.renmebex.verify.external.models.SubmitResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    // Public
    @GET("health")
    Call<GenericResponse> health();

    @POST("external/register")
    Call<GenericResponse> register(@Body RegisterRequest body);

    @POST("external/login")
    Call<LoginResponse> login(@Body LoginRequest body);

    // Auth required
    @POST("external/logout")
    Call<GenericResponse> logout(
            @Header("Authorization") String token);

    @GET("external/me")
    Call<MeResponse> me(
            @Header("Authorization") String token);

    @POST("requests")
    Call<SubmitResponse> submitRequest(
            @Header("Authorization") String token,
            @Body SubmitRequestBody body);

    /**
     * page and status become query parameters; Retrofit leaves a query parameter out of the URL
     * when its value is null.
     */
    @GET("requests")
    Call<RequestListResponse> listRequests(
            @Header("Authorization") String token,
            @Query("page")   int    page,
            @Query("status") String status);

    /**
     * The id fills the {id} path segment, so id 42 gives requests/42.
     */
    @GET("requests/{id}")
    Call<RequestDetailResponse> getRequest(
            @Header("Authorization") String token,
            @Path("id") int id);

    /**
     * Same path, header, id and response type as getRequest.
     */
    @GET("requests/{id}")
    Call<RequestDetailResponse> getRequestDetail(
            @Header("Authorization") String token,
            @Path("id") int id);

    @POST("device/register")
    Call<GenericResponse> registerDeviceToken(
            @Header("Authorization") String token,
            @Body DeviceTokenRequest body);

    /**
     * Takes a raw map as the body rather than a model class like registerDeviceToken's
     * DeviceTokenRequest.
     */
    @POST("device/remove")
    Call<GenericResponse> removeDeviceToken(
            @Header("Authorization") String token,
            @Body Map<String, String> fcmToken);
}
