/*
 * Each call builds a new Retrofit YoutubeService over the shared client from getOkHttpClient,
 * parsing bodies with Gson and returning calls as RxJava 2 Observables.
 */
package com.drameto.letter.nightletter.video

import com.drameto.letter.nightletter.board.getOkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the YouTube Data API client. The address is the setting "youtube.api.url" (a system
 * property), the real API by default.
 */
class DefaultRestClient {
    fun youtubeServiceRetrofitClient(): YoutubeService {
        // Retrofit needs the base address to end in a slash; the relative paths of YoutubeService
        // resolve beneath it.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("youtube.api.url", "https://www.googleapis.com/youtube/v3/")!!)
            .client(getOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(YoutubeService::class.java)
    }
}
