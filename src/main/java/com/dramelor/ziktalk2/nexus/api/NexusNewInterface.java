/*
 * Retrofit declaration of the endpoints on the second backend. GET methods send their arguments as
 * query parameters; POST methods send one request DTO as a JSON body through the Gson converter
 * set in Nexus2. Each method only returns a Call, so the caller decides whether to execute or
 * enqueue it. All but one GET endpoint under /api/User identify the caller by id and ticket.
 */
package com.dramelor.ziktalk2.nexus.api;

import com.dramelor.ziktalk2.data.newapi.CheckAppVersionDto;
import com.dramelor.ziktalk2.data.newapi.SimpleResponseDto;
import com.dramelor.ziktalk2.data.newapi.UserAfterLoginResponseDto;
import com.dramelor.ziktalk2.data.newapi.UserBalanceResponseDto;
import com.dramelor.ziktalk2.data.newapi.UserBeforeCallResponseDto;
import com.dramelor.ziktalk2.data.newapi.UserCallTransactionRequestDto;
import com.dramelor.ziktalk2.data.newapi.UserCallTransactionResponseDto;
import com.dramelor.ziktalk2.data.newapi.UserMainAddressResponseDto;
import com.dramelor.ziktalk2.data.newapi.UserPendingMainTokenRequestDto;
import com.dramelor.ziktalk2.data.newapi.UserPendingMainTokenResponseDto;
import com.dramelor.ziktalk2.data.newapi.UserRecommendTransactionRequestDto;
import com.dramelor.ziktalk2.data.newapi.UserRecommendTransactionResponseDto;
import com.dramelor.ziktalk2.data.newapi.UserTransactionHistoryResponseDto;
import com.dramelor.ziktalk2.data.newapi.UserTransactionRequestDto;
import com.dramelor.ziktalk2.data.newapi.UserTransactionResponseDto;
import com.dramelor.ziktalk2.data.newapi.UserValidateAddressResponseDto;
import com.dramelor.ziktalk2.data.newapi.UserWritePostTransactionRequestDto;
import com.dramelor.ziktalk2.data.newapi.UserWritePostTransactionResponseDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NexusNewInterface {

    /**
     * Retrofit leaves out any String query argument passed as null, so a null udid sends the
     * request without a udid parameter.
     */
    @GET("/api/User/AfterLogin")
    Call<UserAfterLoginResponseDto> afterLogin(
            @Query("id") String id,
            @Query("ticket") String ticket,
            @Query("timezone_id") String timezoneId,
            @Query("phone_type") String phoneType,
            @Query("udid") String udid
    );

    /**
     * Decodes into the same response type as transactionHistory, but without the reward type and
     * page filters.
     */
    @GET("/api/User/SummaryTransaction")
    Call<UserTransactionHistoryResponseDto> summaryTransaction(
            @Query("id") String id,
            @Query("ticket") String ticket
    );

    @GET("/api/User/MainAddress")
    Call<UserMainAddressResponseDto> mainAddress(
            @Query("id") String id,
            @Query("ticket") String ticket
    );

    @GET("/api/User/BeforeCall")
    Call<UserBeforeCallResponseDto> beforeCall(
            @Query("id") String id,
            @Query("ticket") String ticket,
            @Query("uuid") String uuid,
            @Query("phone_type") String phoneType
    );

    /**
     * Gson serializes the whole request DTO, so its fields decide the JSON keys sent.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/api/User/CallTransaction")
    Call<UserCallTransactionResponseDto> callTransaction(@Body UserCallTransactionRequestDto data);

    @GET("/api/User/Balance")
    Call<UserBalanceResponseDto> balance(
            @Query("id") String id,
            @Query("ticket") String ticket
    );

    /**
     * Sends no parameters at all, neither id nor ticket.
     */
    @GET("/api/Health/Index")
    Call<SimpleResponseDto> healthIndex();

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/api/User/PendingMainToken")
    Call<UserPendingMainTokenResponseDto> pendingMainToken(@Body UserPendingMainTokenRequestDto data);

    /**
     * rewardType and page are int, so unlike the String arguments they are always sent; page 0
     * goes out as page=0.
     */
    @GET("/api/User/TransactionHistory")
    Call<UserTransactionHistoryResponseDto> transactionHistory(
            @Query("id") String id,
            @Query("ticket") String ticket,
            @Query("reward_type") int rewardType,
            @Query("page") int page
    );

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/api/User/WritePostTransaction")
    Call<UserWritePostTransactionResponseDto> writePostTransaction(@Body UserWritePostTransactionRequestDto data);

    /**
     * Takes the address to check in place of the user id, with only the ticket alongside.
     */
    @GET("/api/User/ValidateAddress")
    Call<UserValidateAddressResponseDto> validateAddress(
            @Query("address") String address,
            @Query("ticket") String ticket
    );

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/api/User/Transaction")
    Call<UserTransactionResponseDto> transaction(@Body UserTransactionRequestDto data);

    /**
     * The version argument is sent under the query name version_name, and no id or ticket is sent.
     */
    @GET("/api/Version/CheckVersion")
    Call<CheckAppVersionDto> checkVersion(
            @Query("version_name") String version,
            @Query("device_type") String deviceType
    );

    /**
     * Like the other POSTs, the body travels as JSON and the reply is decoded into its response
     * DTO by Gson.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/api/User/RecommendTransaction")
    Call<UserRecommendTransactionResponseDto> recommendTransaction(@Body UserRecommendTransactionRequestDto data);
}
