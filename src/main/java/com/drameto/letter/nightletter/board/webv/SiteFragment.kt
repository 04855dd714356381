/*
 * Shows a fixed web address, read from string resources, in an in-app WebView with JavaScript and
 * wide viewport enabled. A toolbar back button pops the navigation stack. The progress bar is
 * hidden after a fixed delay rather than when the page finishes loading. The hardware back key
 * walks the WebView's own history first and hands off to the hosting activity only once no earlier
 * page remains.
 */
package com.drameto.letter.nightletter.board.webv

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.drameto.letter.nightletter.HomeActivity
import com.drameto.letter.nightletter.R

class SiteFragment : Fragment() {

    private var site = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container,false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment's view may already be gone when the delayed hide runs
        Handler().postDelayed({
            this.view?.findViewById<ProgressBar>(R.id.webViewProgressBar)?.visibility = View.GONE
        }, 1500)

        // Read here rather than in the field initializer because getString needs the fragment
        // attached to a context.
        site = getString(R.string.site_query)

        requireView().findViewById<ImageView>(R.id.siteBackImageView).setOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<WebView>(R.id.myWebView).settings.loadsImagesAutomatically = true
        requireView().findViewById<WebView>(R.id.myWebView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.myWebView).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        requireView().findViewById<WebView>(R.id.myWebView).webViewClient = WebViewClient()
        requireView().findViewById<WebView>(R.id.myWebView).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.myWebView).loadUrl(site)
        requireView().findViewById<WebView>(R.id.myWebView).setOnKeyListener { _, i, keyEvent ->
            if (keyEvent.action != KeyEvent.ACTION_DOWN) {
                true
            } else if (i == KeyEvent.KEYCODE_BACK) {
                if (requireView().findViewById<WebView>(R.id.myWebView).canGoBack()) {
                    requireView().findViewById<WebView>(R.id.myWebView).goBack()
                } else {
                    // Precondition: the host activity must be a HomeActivity, or this cast throws.
                    activity?.let { (it as HomeActivity).onBackPressed() }
                }
                true
            } else {
                false
            }
        }

    }
}
