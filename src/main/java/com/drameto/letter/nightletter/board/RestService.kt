package com.drameto.letter.nightletter.board

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Connect, read and write each time out after 59 seconds.
 */
fun getOkHttpClient(): OkHttpClient {
    return OkHttpClient.Builder()
        .connectTimeout(59, TimeUnit.SECONDS)
        .readTimeout(59, TimeUnit.SECONDS)
        .writeTimeout(59, TimeUnit.SECONDS)
        // headers are not logged so the Authorization key stays out of the log
        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
        .build()
}

/**
 * The FCM send address is the setting "fcm.api.url" (a system property), the real one by default.
 */
fun getBoardService(): BoardService {
    return Retrofit.Builder()
        .baseUrl(System.getProperty("fcm.api.url", "https://fcm.googleapis.com/")!!)
        .client(getOkHttpClient()) //이 자리에 위에서 만든 okHttp 클라이언트를 넘겨준다.
        .addConverterFactory(GsonConverterFactory.create()) //json을 파싱해서 자바 객체로 Mapping 해주는 녀석
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(BoardService::class.java)
}
