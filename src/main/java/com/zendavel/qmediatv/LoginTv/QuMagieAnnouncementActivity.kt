/*
 * Shows a notice screen with a title picked through PhotoCommonResource, formatted body text and a
 * QR code of the introduction link. Both buttons lead to NasListActivity; one first records
 * through QuMagieAnnouncementUtil that the notice should not be shown again. Back moves the app to
 * the home screen instead of leaving this screen.
 */
package com.zendavel.qmediatv.LoginTv

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zendavel.qmediatv.AppShareData.PhotoCommonResource
import com.zendavel.qmediatv.R
import com.zendavel.qmediatv.Utils.QRCodeHelper
import com.zendavel.qmediatv.Utils.QuMagieAnnouncementUtil

class QuMagieAnnouncementActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qumagie_announcement)

        val activity = this@QuMagieAnnouncementActivity

        val titleTextView: TextView = findViewById(R.id.tv_qumagie_announcement_title)
        val contentTextView: TextView = findViewById(R.id.tv_qumagie_announcement_content)
        val qrCodeImageView: ImageView = findViewById(R.id.iv_qumagie_introduction_qrcode)
        val doNotShowButton: Button = findViewById(R.id.btn_do_not_show_again)
        val closeButton: Button = findViewById(R.id.btn_close)

        // getResource picks one of the two title string ids; its result is cast to Int, so
        // anything else throws here.
        val titleId:Int = PhotoCommonResource.getResource(R.string.str_no_longer_support_photo_station_title,R.string.str_will_not_support_photo_station_title) as Int
        titleTextView.text = getString(titleId)
        val introductionLink = QuMagieAnnouncementUtil.getQuMagieIntroductionLink()
        contentTextView.text = getString(R.string.str_no_longer_support_photo_station_content,
        "4.4.1",
        introductionLink)

        // QR code pointing to the introduction link
        val bitmap = QRCodeHelper.generateQRCode(introductionLink)
        // If QR generation returns null, the image view keeps its layout default.
        bitmap?.let {
            qrCodeImageView.setImageBitmap(it)
        }

        doNotShowButton.setOnClickListener {
            QuMagieAnnouncementUtil.doNotShowQuMagieAnnouncement(activity.applicationContext)
            navigateToNextPage()
        }

        // Close gets initial focus, so a remote's select press dismisses without saving the
        // do-not-show choice.
        closeButton.requestFocus()
        closeButton.setOnClickListener {
            navigateToNextPage()
        }
    }

    /**
     * Overrides the default finish so Back cannot skip past this screen; the activity stays in its
     * task.
     */
    override fun onBackPressed() {
        bringAPPToHome()
    }

    private fun navigateToNextPage(){
        val intent = Intent(applicationContext, NasListActivity::class.java)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so Back from the list does not return
        // here.
        finish()
    }

    private fun bringAPPToHome(){
        try {
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            // Launching the home screen from an activity context still sets NEW_TASK; any launch
            // failure is only printed.
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(startMain)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
