/*
 * Reads a serialized UserDTO list from the intent under "userlist" and builds one FCMInfo per user
 * from string resources and that user's fcmToken. Each message is posted through
 * getBoardService().pushFcmMsg on the io scheduler. Results and errors go to empty subscribers, so
 * nothing is reported back to the caller.
 */
package com.drameto.letter.nightletter.etc.service

import android.app.IntentService
import android.content.Intent
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.board.data.FCMInfo
import com.drameto.letter.nightletter.board.getBoardService
import com.drameto.letter.nightletter.user.UserDTO
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Intent로 전달받은 사용자 목록의 각 사용자에게 답글 알림 FCM 메시지를 보냅니다.
 */

class RSSPullService : IntentService(RSSPullService::class.java.simpleName) {

    override fun onHandleIntent(workIntent: Intent) {

        //Handle는 WorkerThread에서 호출됩니다

        val userList = workIntent.getSerializableExtra("userlist") as ArrayList<UserDTO>

        // delay shifts every emitted user by 500 ms. Because fromIterable emits them all at once,
        // all sends start about half a second after the intent is handled.
        Flowable.fromIterable(userList)
                .delay(500, TimeUnit.MILLISECONDS)
                .flatMap { user ->
                    val fcmBody = FCMInfo(user.fcmToken, FCMInfo.Data(getString(R.string.message_reply), getString(R.string.message_reply_contents), "", "true"))
                    // A failed send ends only its own push, so the other users are still sent theirs.
                    getBoardService().pushFcmMsg("key=" + getString(R.string.fcm_server), fcmBody).onErrorResumeNext(Flowable.empty()) }
                .subscribeOn(Schedulers.io())
                .subscribe({
                }, { error ->
                })

    }
}
