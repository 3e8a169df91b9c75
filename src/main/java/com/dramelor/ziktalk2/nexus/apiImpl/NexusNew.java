/*
 * Wraps each Retrofit call from NexusNewInterface in one retry callback, so a failed request is
 * sent once more before onFailure hears of it. Data flows from the arguments, or from G and the
 * device, into the interface method, and the parsed body flows back to onSuccess.
 * checkAvailability alone uses its own callback, which has no retry. For the calls that go through
 * callback, either listener may be null, and that outcome is then dropped.
 */
package com.dramelor.ziktalk2.nexus.apiImpl;

import android.content.pm.PackageManager;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.andre.Utils;
import com.dramelor.ziktalk2.data.newapi.CheckAppVersionDto;
import com.dramelor.ziktalk2.data.newapi.RewardType;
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
import com.dramelor.ziktalk2.nexus.Nexus2;
import com.dramelor.ziktalk2.nexus.api.NexusNewInterface;
import com.dramelor.ziktalk2.nexus.callback.NexusRetryCallback;
import com.dramelor.ziktalk2.nexus.callback.OnResultListener;
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener;

import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static entry points for the endpoints on the second base URL (NexusNewInterface). Each starts an
 * asynchronous request; results arrive through the listeners. Calls that need the user's id and
 * ticket and take none read them from G. The phone type sent is always "AN".
 */
public class NexusNew {
    /**
     * Looked up on every request rather than cached in this class.
     */
    private static NexusNewInterface api() {
        return Nexus2.getInstance().getNewApi();
    }

    /** Builds the Retrofit clients ahead of the first request. */
    public static void initialize() {
        Nexus2.getInstance();
    }

    public static void getUserAfterLogin(OnResultListener<UserAfterLoginResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        // The time zone is sent as its long display name in the default locale, for example
        // "Pacific Standard Time", not as a zone id.
        api().afterLogin(G.getUserId(), G.getTicket(), TimeZone.getDefault().getDisplayName(), "AN", Utils.getDeviceUuid()).enqueue(callback(onSuccess, onFailure));
    }

    public static void getUserTransactionHistory(String id, String ticket, OnResultListener<UserTransactionHistoryResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        // Unlike getUserAfterLogin, the id and ticket come from the caller rather than from G.
        api().summaryTransaction(id, ticket).enqueue(callback(onSuccess, onFailure));
    }

    public static void getUserMainAddress(String id, String ticket, OnResultListener<UserMainAddressResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        api().mainAddress(id, ticket).enqueue(callback(onSuccess, onFailure));
    }

    public static void getUserBeforeCall(OnResultListener<UserBeforeCallResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the same device UUID and phone type as getUserAfterLogin, in a different argument
        // order.
        api().beforeCall(G.getUserId(), G.getTicket(), Utils.getDeviceUuid(), "AN").enqueue(callback(onSuccess, onFailure));
    }

    public static void postCallTransaction(UserCallTransactionRequestDto data, OnResultListener<UserCallTransactionResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        // The request DTO goes out as given; nothing from G is added to it.
        api().callTransaction(data).enqueue(callback(onSuccess, onFailure));
    }

    public static void getUserBalance(String id, String ticket, OnResultListener<UserBalanceResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        api().balance(id, ticket).enqueue(callback(onSuccess, onFailure));
    }

    /**
     * onAvailable runs when the health check answers with a 2xx status; otherwise onUnavailable
     * gets the HTTP status, or null when no response came.
     */
    public static void checkAvailability(OnVoidListener onAvailable, OnResultListener<Integer> onUnavailable) {
        // Uses Retrofit's Callback directly, so a single failed attempt reports unavailability at
        // once.
        api().healthIndex().enqueue(new Callback<SimpleResponseDto>() {
            @Override
            public void onResponse(Call<SimpleResponseDto> call, Response<SimpleResponseDto> response) {
                // Neither listener is checked for null here, so both must be supplied.
                if (response.isSuccessful()) onAvailable.onCompleted();
                else onUnavailable.onResult(response.code());
            }

            @Override
            public void onFailure(Call<SimpleResponseDto> call, Throwable t) {
                onUnavailable.onResult(null);
            }
        });
    }

    public static void getPendingMainToken(UserPendingMainTokenRequestDto data, OnResultListener<UserPendingMainTokenResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        api().pendingMainToken(data).enqueue(callback(onSuccess, onFailure));
    }

    public static void getUserTransactionHistoryByType(String id, String ticket, RewardType rewardType, int page, OnResultListener<UserTransactionHistoryResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        // The reward type is sent as its getType() value. page is passed through unchanged, so the
        // caller decides where paging starts.
        api().transactionHistory(id, ticket, rewardType.getType(), page).enqueue(callback(onSuccess, onFailure));
    }

    public static void postWritePostTransaction(UserWritePostTransactionRequestDto data, OnResultListener<UserWritePostTransactionResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        api().writePostTransaction(data).enqueue(callback(onSuccess, onFailure));
    }

    public static void validateAddress(String address, String ticket, OnResultListener<UserValidateAddressResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        // Only the address and ticket are sent; no user id goes with them.
        api().validateAddress(address, ticket).enqueue(callback(onSuccess, onFailure));
    }

    public static void postTransaction(UserTransactionRequestDto data, OnResultListener<UserTransactionResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        api().transaction(data).enqueue(callback(onSuccess, onFailure));
    }

    /** Sends the installed version name; a name that cannot be read is left out. */
    public static void checkAppVersion(OnResultListener<CheckAppVersionDto> onSuccess, OnResultListener<Throwable> onFailure) {
        // Stays null when the lookup throws NameNotFoundException; the stack trace is printed and
        // the request still goes out.
        String versionName = null;
        try {
            versionName = G.getContext().getPackageManager().getPackageInfo(G.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        api().checkVersion(versionName, "AN").enqueue(callback(onSuccess, onFailure));
    }

    public static void getRecommendTransaction(String id, String ticket, String referCode, OnResultListener<UserRecommendTransactionResponseDto> onSuccess, OnResultListener<Throwable> onFailure) {
        // Builds the request body here from the same time zone name, phone type and device UUID
        // that getUserAfterLogin sends, plus the referral code.
        UserRecommendTransactionRequestDto data = new UserRecommendTransactionRequestDto(id, ticket, referCode, TimeZone.getDefault().getDisplayName(), "AN", Utils.getDeviceUuid());
        api().recommendTransaction(data).enqueue(callback(onSuccess, onFailure));
    }

    private static <T> NexusRetryCallback<T> callback(OnResultListener<T> onSuccess, OnResultListener<Throwable> onFailure) {
        // Allows one retry. A request that fails twice, by network error or non-2xx status,
        // reaches onFailure with the second attempt's Throwable. Each request gets a new callback,
        // so retry counts never mix between requests.
        return new NexusRetryCallback<T>(1) {
            @Override
            public void onRetrySuccess(Call<T> call, Response<T> response) {
                // The body is passed on as Retrofit parsed it, and it can be null for a 2xx
                // response without content.
                if (onSuccess != null) onSuccess.onResult(response.body());
            }

            @Override
            public void onRetryFailure(Call<T> call, Throwable t) {
                if (onFailure != null) onFailure.onResult(t);
            }
        };
    }
}
