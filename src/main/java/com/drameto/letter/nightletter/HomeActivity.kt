/*
 * Hosts the app's navigation graph behind a bottom navigation bar, shows a banner ad, and plays a
 * timed splash sequence that ends by loading an interstitial ad. The splash layout is hidden only
 * when that ad fails to load or is closed. onCreate wires up navigation, the two activity-scoped
 * view models, the topic subscription, badge clearing and an exit dialog. onResume stores the
 * messaging token when it has changed. onBackPressed chooses its behaviour by the type of the
 * fragment now shown in the nav host, and onDestroy sets isFinished and cancels the splash chain
 * so its pending steps stop.
 */
package com.drameto.letter.nightletter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.drameto.letter.nightletter.board.BoardFragment
import com.drameto.letter.nightletter.board.webv.SiteFragment
import com.drameto.letter.nightletter.boarddetail.BoardViewerFragment
import com.drameto.letter.nightletter.bookmark.BookmarkFragment
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.etc.util.BackDialogAdmob
import com.drameto.letter.nightletter.etc.util.BottomNavigationViewHelper
import com.drameto.letter.nightletter.setting.SettingFragment
import com.drameto.letter.nightletter.user.LoginFragment
import com.drameto.letter.nightletter.user.CreateAccountFragment
import com.drameto.letter.nightletter.video.VideoSearchFragment
import com.drameto.letter.nightletter.video.VideoViewModel
import com.drameto.letter.nightletter.videocollection.contest.ContestFragment
import com.drameto.letter.nightletter.videocollection.videofirst.VideoFirstFragment
import com.drameto.letter.nightletter.videocollection.videosecond.VideoSecondFragment
import com.drameto.letter.nightletter.writing.WritingFragment
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_home.*
import me.leolin.shortcutbadger.ShortcutBadger
import java.util.concurrent.TimeUnit

class HomeActivity : AppCompatActivity() {

    /**
     * Built once at the end of onCreate and shown only from the contest screen's back branch.
     */
    private var backDialog: BackDialogAdmob? = null
    /**
     * Set true in onDestroy. After that, the contest back branch finishes directly instead of
     * showing the dialog.
     */
    var isFinished = false
    lateinit var mainViewModel: MainViewModel
    lateinit var videoViewModel: VideoViewModel
    /**
     * Assigned only in showInterstitialAds, about 3 s after onCreate. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Kept so onDestroy can cancel the chain's pending delays.
     */
    private var splash: Disposable? = null
    /**
     * Read from the launching intent on first access and then cached. It is an empty string when
     * the extra is absent.
     */
    val boardKey: String by lazy {
        intent.getStringExtra("boardKey") ?: ""
    }

    /**
     * The nav host's child fragment manager holds the visible destination, so this returns null
     * while no destination fragment is attached.
     */
    fun getCurrentFragment(): Fragment? {
        return my_nav_host_fragment
            .childFragmentManager
            .findFragmentById(R.id.my_nav_host_fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView)

        MobileAds.initialize(this, getString(R.string.admob_key))
        val adRequest = AdKey.getAdRequest()
        bannerView.loadAd(adRequest)

        // Selecting a bottom item navigates the graph, and the selected item follows destination
        // changes made elsewhere.
        bottom_nav_view.setupWithNavController(navController = findNavController(R.id.my_nav_host_fragment))
        // Both view models are scoped to this activity, so fragments that request them from the
        // activity get these same instances.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        videoViewModel = ViewModelProviders.of(this).get(VideoViewModel::class.java)
        val fcmKey = getString(R.string.fcm_server)
        mainViewModel.setFcmServerKey(fcmKey)
        // Each message the view model posts is shown as a short toast, but only while this
        // activity is at least started.
        mainViewModel.toast.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
        FirebaseMessaging.getInstance()
            .subscribeToTopic(getString(R.string.distinct))

        // The stored notification count and the launcher badge are cleared each time the activity
        // is created.
        SharedHelper.clearNotificationCount()
        ShortcutBadger.removeCount(this)
        showSplash()

        backDialog = BackDialogAdmob.Builder(this@HomeActivity)
            .setTitle("앱을 종료하시겠습니까?")
            .setOnClickListener(object : BackDialogAdmob.OnClickListener {
                override fun onClickFinish() {
                    finish()
                }

                override fun onClickShare() {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "text/plain"
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.appname) + "에서 전문가가 되어보세요! " + "어플 하나면 나도 고수가 될수있다! 무료강좌 바로가기 \n" + "https://play.google.com/store/apps/details?id=" + packageName)
                    startActivity(share)
                }
            }).create()
    }

    private fun showSplash() {
        // The second splash text appears at about 1 s, the third at about 2 s, and the ad load
        // starts at about 3 s. delay moves emissions off the main thread, so each observeOn
        // switches back before views are touched. The success and error callbacks both call
        // showInterstitialAds, so the splash always ends in an ad attempt.
        splash = Flowable.just(getString(R.string.splash_second_text))
            .delay(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { scaleTextView.animateText(it) }
            .delay(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                scaleTextView.animateText(getString(R.string.splash_third_text))
            }
            .delay(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showInterstitialAds() }, { showInterstitialAds() })
    }

    override fun onResume() {
        super.onResume()
        // The token is fetched asynchronously on every resume. It is written only when non-null
        // and different from the stored value, so resuming with an unchanged token leaves storage
        // alone.
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.instanceId.addOnSuccessListener { instanceIdResult ->
            val token: String? = instanceIdResult?.token
            if (token != null) {
                if (SharedHelper.firebaseToken != token)
                    SharedHelper.firebaseToken = token
            }
        }
    }

    override fun onBackPressed() {

        // when takes the first branch whose type matches the current fragment.
        when (val currentFragment = getCurrentFragment()) {

            is LoginFragment, is CreateAccountFragment -> {
                // The dialog cannot be dismissed by tapping outside it. The negative button runs
                // the default back behaviour, and the positive button only dismisses, keeping the
                // user on the screen.
                MaterialDialog(this).show {
                    message(text = getString(R.string.title_create_account_content))
                    cancelable(false)
                    negativeButton(text = getString(R.string.dialog_negative_text)) {
                        super@HomeActivity.onBackPressed()
                    }
                    positiveButton(text = getString(R.string.title_create_account_positive)) {
                        dismiss()
                    }
                }
            }
            is WritingFragment -> {
                // This dialog can be cancelled. Cancel keeps the draft screen, and Leave runs the
                // default back behaviour.
                MaterialDialog(this)
                    .cancelable(true)
                    .show {
                        message(text = "Your post will be deleted. Would you like to leave?")
                        positiveButton(text = "Cancel") { dismiss() }
                        negativeButton(text = "Leave") { super@HomeActivity.onBackPressed() }
                    }
            }
            is BookmarkFragment -> {
                // These screens go back to the contest screen through explicit graph actions
                // instead of popping the back stack.
                currentFragment.findNavController().navigate(R.id.action_bookmarkFragment_to_contestFragment)
            }
            is SettingFragment -> {
                currentFragment.findNavController().navigate(R.id.action_settingFragment_to_contestFragment2)
            }
            is VideoFirstFragment -> {
                currentFragment.findNavController().navigate(R.id.action_videoFirstFragment_to_contestFragment)
            }
            is VideoSecondFragment -> {
                currentFragment.findNavController().navigate(R.id.action_videoSecondFragment_to_contestFragment)
            }
            is VideoSearchFragment -> {
                currentFragment.findNavController().navigate(R.id.action_videoSearchFragment_to_contestFragment)
            }

            is ContestFragment -> {
                // The exit dialog appears only while the activity is alive and the dialog exists.
                // Otherwise the activity finishes immediately.
                if (!isFinished && !isFinishing && backDialog != null) backDialog?.show()
                else
                    this.finish()
            }

            // board
            is SiteFragment -> {
                // The site screen goes to settings on back, and the board screen goes to the video
                // screen.
                currentFragment.findNavController().navigate(R.id.action_siteFragment_to_settingFragment)
            }
            is BoardFragment -> {
                currentFragment.findNavController().navigate(R.id.action_boardFragment_to_videoFragment)
            }
            is VideoSearchFragment -> {
                currentFragment.findNavController().navigate(R.id.action_videoSearchFragment_to_contestFragment)
            }
            is BoardViewerFragment -> {
                // The viewer fragment decides its own back behaviour.
                currentFragment.onBackPressed()
            }

            else -> {
                // The default behaviour pops the nav back stack, or finishes the activity when
                // nothing is left to pop.
                super.onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        // Set before disposing so that a back press arriving during teardown takes the finish
        // path.
        isFinished = true
        splash?.dispose()
        super.onDestroy()
    }

    private fun showInterstitialAds() {
        // A new ad object is created on each call. This assignment is what makes the lateinit
        // field readable.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_front_key)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The loaded state is checked again before show.
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                }
            }

            private fun disappearSplash() {
                // The splash stays visible under a showing ad and is removed only on load failure
                // or close. If the ad loads but is never shown, the splash remains.
                splashLayout.visibility = View.GONE
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                disappearSplash()
            }

            override fun onAdClosed() {
                disappearSplash()
            }
        }
        // Uses the same request builder as the banner.
        mInterstitialAd.loadAd(AdKey.getAdRequest())
    }
}
