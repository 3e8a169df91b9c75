/*
 * onResponse sends non-2xx responses into onFailure. onFailure resends a copy of the call with
 * this same callback until the retries run out, so a subclass sees one final outcome, through
 * onRetrySuccess or onRetryFailure.
 */
package com.dramelor.ziktalk2.nexus.callback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Retrofit callback that sends a failed call again, up to the given number of retries, before it
 * reports the failure. A response with an HTTP error status counts as a failure.
 */
public abstract class NexusRetryCallback<T> implements Callback<T> {
    /**
     * Shared by all attempts of one request, so an instance must not be reused for another call.
     */
    private int retriesLeft;

    public NexusRetryCallback(int retries) {
        this.retriesLeft = retries;
    }

    public abstract void onRetrySuccess(Call<T> call, Response<T> response);

    public abstract void onRetryFailure(Call<T> call, Throwable t);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) onRetrySuccess(call, response);
        else onFailure(call, new HttpException(response));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A Retrofit Call runs only once, hence the clone. With retries set to 1, the first
        // failure sees 1 > 0, drops the count to 0 and resends; the second failure sees 0 and
        // reports.
        if (retriesLeft-- > 0) call.clone().enqueue(this);
        else onRetryFailure(call, t);
    }
}
