/*
 * Builds a Retrofit client for Apis.BASE_URL that parses responses with JsonConverterFactory and
 * returns RxJava2 types, then hands out service implementations from it; get an object through
 * instance(), then call create().
 */
package com.taltezo.user.network

import com.zhanhui.user.network.JsonConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RRetrofit private constructor() {

    private final val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(Apis.BASE_URL)
        .addConverterFactory(JsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(
            OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().apply {
                    // BODY logs full headers and bodies of every request and response, so only
                    // when Apis.isTest is on; otherwise nothing is logged.
                    level = if (Apis.isTest) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                })
                .build()
        )
        .build()


    /**
     * Returns Retrofit's generated implementation of the given service interface; clazz must be an
     * interface.
     */
    fun <T> create(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }


    companion object {
        /**
         * Each call constructs a new RRetrofit, so a fresh Retrofit and OkHttpClient are built
         * every time.
         */
        fun instance(): RRetrofit {
            return RRetrofit()
        }
    }

}
