/*
 * Retrofit interface that posts a message to the FCM send endpoint, with the authorization key
 * passed on each call and the body sent as JSON.
 */
package com.drameto.letter.nightletter.board

import com.drameto.letter.nightletter.board.data.FCMInfo
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface BoardService {

    @Headers("Content-Type:application/json")
    @POST("fcm/send")
    fun pushFcmMsg(@Header("Authorization")key: String, @Body info : FCMInfo): Flowable<Any>

}
