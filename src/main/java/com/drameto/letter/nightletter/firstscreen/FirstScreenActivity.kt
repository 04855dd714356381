/*
 * Shows a full-screen image loaded from the URL stored in SharedHelper, can appear over the lock
 * screen and animates a swipe hint. Back is swallowed, so the exits are the more image, which
 * opens HomeActivity, and the drag handling set up through setDragEdge.
 */
package com.drameto.letter.nightletter.firstscreen

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.drameto.letter.nightletter.HomeActivity
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.etc.helper.SharedHelper

class FirstScreenActivity : SwipeDownActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firstscreen)

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the image
        // can draw under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
        AdView(this).apply {
            adSize = AdSize.BANNER
        }


        findViewById<ImageView>(R.id.moreImageView).setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java).apply {
                // If HomeActivity is already in the task, CLEAR_TOP removes the activities above
                // it rather than stacking a new one on top.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
            finish()
        }

        this.overridePendingTransition(0, 0)

        // Lets the window show over the lock screen, asks to dismiss a non-secure keyguard and
        // keeps the display on while this screen is visible.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD  or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        val imageView = findViewById<ImageView>(R.id.firstScreeImageView)
        var firstScreeImageUrl = SharedHelper.getFirstScreeImageUrl()

        with(imageView) {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        Glide.with(this)
            .setDefaultRequestOptions(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .load(firstScreeImageUrl)
            .into(findViewById<ImageView>(R.id.firstScreeImageView))

        // compoundDrawables[0] is the text view's left drawable. The cast holds only if that
        // drawable is an animation list, and start() runs its frames.
        val slidingImg = findViewById<TextView>(R.id.sliding_tip_tv).compoundDrawables[0] as AnimationDrawable
        slidingImg.start()

        setDragEdge(SwipeBackLayout.DragEdge.LEFT)

    }

    // Disable Back Button
    override fun onBackPressed() {
    }
}
