/*
 * Receives a deep-link URI and rebuilds a back stack for it, starting from the parent activities
 * declared for DispatchActivity. VideoActivity goes on top when the link carries a videoId, and
 * HomeActivity goes on top otherwise.
 */
package com.drameto.letter.nightletter.etc.util

import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.drameto.letter.nightletter.HomeActivity
import com.drameto.letter.nightletter.video.youtube.VideoActivity

class DispatchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val homeIntent = Intent(this, HomeActivity::class.java)
        val videoIntent = Intent(this, VideoActivity::class.java)
        videoIntent.putExtra("videoId", getVideoIdFromIntent())

        homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        TaskStackBuilder.create(this).apply {
            addParentStack(DispatchActivity::class.java)

            // For example, a link ending in ?videoId=abc opens VideoActivity with the extra
            // videoId set to "abc". Without that parameter the lookup returns null and
            // HomeActivity is used.
            addNextIntent(if(getVideoIdFromIntent() != null) videoIntent else homeIntent)

                    startActivities()
        }
    }



    private fun getVideoIdFromIntent(): String? {
        return intent.data.getQueryParameter("videoId")
    }
}
