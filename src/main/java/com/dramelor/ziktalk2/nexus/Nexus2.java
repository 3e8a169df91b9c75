/*
 * Lazily built singleton holding two Retrofit service proxies, one per backend base URL, both
 * sharing one OkHttpClient and a Gson converter. getInstance creates the instance on the first
 * call and returns that same instance afterwards. Callers take the service interfaces from its
 * getters and issue requests through them.
 */
package com.dramelor.ziktalk2.nexus;

import com.dramelor.ziktalk2.nexus.api.NexusAddressInterface;
import com.dramelor.ziktalk2.nexus.api.NexusNewInterface;
import com.dramelor.ziktalk2.nexus.type.NexusType;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Nexus2 {

    //region Instance 관련
    private static Nexus2 instance;

    private static final Object lock = new Object();
    //endregion Instance 관련

    //region 필드
    private final NexusAddressInterface addressApi;
    private final NexusNewInterface newApi;
    //endregion 필드

    //region 생성관련
    private Nexus2() {

        // One client, with connect, read and write timeouts each set to 3 minutes, is shared by both Retrofit instances.
        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES)
                .build();

        Retrofit.Builder addressRetrofitBuilder = new Retrofit.Builder();
        addressRetrofitBuilder.baseUrl(NexusType.server("https://api.backend.example"));
        addressRetrofitBuilder.client(httpClient);
        addressRetrofitBuilder.addConverterFactory(GsonConverterFactory.create());

        Retrofit addressAdapter = addressRetrofitBuilder.build();
        // create returns a generated implementation whose methods each build a Call; nothing is
        // sent until that Call is executed or enqueued.
        this.addressApi = addressAdapter.create(NexusAddressInterface.class);

        Retrofit.Builder newRetrofitBuilder = new Retrofit.Builder();
        // The endpoint paths in NexusNewInterface start with "/", so Retrofit resolves them from
        // the host root rather than below any path in this base URL.
        newRetrofitBuilder.baseUrl(NexusType.server("https://new.backend.example"));
        newRetrofitBuilder.client(httpClient);
        newRetrofitBuilder.addConverterFactory(GsonConverterFactory.create());

        Retrofit newAdapter = newRetrofitBuilder.build();
        this.newApi = newAdapter.create(NexusNewInterface.class);
    }
    //endregion 생성관련

    public static Nexus2 getInstance() {

        // Creation runs inside the lock, so concurrent first calls still build only one instance
        // and one HTTP client.
        synchronized (lock) {
            if (instance == null)
                instance = new Nexus2();
        }

        return instance;
    }

    public NexusAddressInterface getAddressApi() {
        return this.addressApi;
    }

    public NexusNewInterface getNewApi() {
        return this.newApi;
    }
}
