/*
 * Builds the settings screen. onViewCreated wires every control once the layout from onCreateView
 * exists, and clickReview adds the store, email and policy links. The notification choice is saved
 * through SharedHelper. Other rows either move within the navigation graph or hand off to outside
 * apps through implicit intents.
 */
package com.drameto.letter.nightletter.setting

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.drameto.letter.nightletter.MainViewModel
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.simplemobiletools.commons.views.CommonLicenseActivity

class SettingFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_setting, container, false)
    }


    /**
     * Taken from the activity's ViewModelProvider, so it is shared with other fragments of the
     * same activity. Reading it before onViewCreated assigns it throws.
     */
    lateinit var mainViewModel : MainViewModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val context = view.context
        activity?.run{
            mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        }

        requireView().findViewById<Switch>(R.id.notificationSwitch).isChecked = SharedHelper.getNotificationEnabled() // 앱 켰을 때 푸시 알림 상태 설정.

        requireView().findViewById<Switch>(R.id.notificationSwitch).setOnClickListener{
            // The click listener runs after the switch has toggled, so isChecked already holds the
            // new state that is stored and shown in the toast.
            SharedHelper.setNotificationEnabled(requireView().findViewById<Switch>(R.id.notificationSwitch).isChecked) // 푸시 알림 상태 토글!

            Toast.makeText(context, if(requireView().findViewById<Switch>(R.id.notificationSwitch).isChecked) getString(R.string.notification_on)
                                    else getString(R.string.notification_off) ,Toast.LENGTH_SHORT).show()
        }

        requireView().findViewById<TextView>(R.id.openTextView).setOnClickListener {  // 오픈소스 소개
            startActivity(Intent(it.context, CommonLicenseActivity::class.java).apply {
            })
        }

        requireView().findViewById<TextView>(R.id.shareBtn).setOnClickListener{
            // ACTION_SEND with text/plain offers the promotional text, plus a store link built
            // from this app's packageName, to any app that accepts shared text.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, "무료 강좌보러오세요! 실력을 향상시켜보세요! \nhttps://play.google.com/store/apps/details?id=" + context.packageName)
            context.startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.bookmarkTextView).setOnClickListener {
            // Both destinations are actions in the navigation graph, so this fragment must be the
            // current destination when the click arrives.
            findNavController().navigate(R.id.action_settingFragment_to_bookmarkFragment)
        }

        requireView().findViewById<TextView>(R.id.myWritingTextView).setOnClickListener {
            findNavController().navigate(R.id.action_settingFragment_to_myWritingFragment)
        }

        // 바둑, 장기 에서만 동영상 사이트 버튼 보여주기.
        if(getString(R.string.distinct) == "baduk" || getString(R.string.distinct) == "janggi") {
            requireView().findViewById<FrameLayout>(R.id.strategyLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.strategyTextView)
                .setOnClickListener { findNavController().navigate(R.id.action_settingFragment_to_siteFragment) }
        }else{
            requireView().findViewById<FrameLayout>(R.id.strategyLayout).visibility = View.GONE
        }

        clickReview()

    }



    /**
     * Wires the links to outside apps. It reads views through requireView, so it must run after
     * the view exists, as it does when called from onViewCreated.
     */
    private fun clickReview(){

        requireView().findViewById<TextView>(R.id.reviewBtn).setOnClickListener {

            val intent = Intent(Intent.ACTION_VIEW)

            try {
                // The market scheme opens the store app directly. If no app handles it,
                // startActivity throws ActivityNotFoundException and the web store page for the
                // same package opens instead.
                intent.data = Uri.parse("market://details?id=${this.context?.packageName}")
                startActivity(intent)
            }catch (e : ActivityNotFoundException){
                val marketIntent = Intent(Intent.ACTION_VIEW)
                marketIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=${this.context?.packageName}")
                startActivity(marketIntent)
            }


        }

        requireView().findViewById<TextView>(R.id.askEmailBtn).setOnClickListener {

            val intent = Intent(Intent.ACTION_SEND)
            // message/rfc822 limits the targets to mail apps. The chooser lets the user pick one
            // every time, and the app name is used as the subject.
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@app-support.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appname))
            startActivity(Intent.createChooser(intent, "Send Email"))
        }

        requireView().findViewById<TextView>(R.id.serviceTextView).setOnClickListener{
            // The personal-information policy page opens in whichever app handles web URLs.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/policy/howToManagePersonalInfo")))

        }

    }


}
