/*
 * Keeps a flag in a private preferences file that says whether the QuMagie announcement should
 * still be shown. It also picks the QuMagie introduction link from the device locale. The public
 * show and dismiss calls both pass the 1_6_1 key, so a dismiss writes false under the same key
 * that the check reads.
 */
package com.zendavel.qmediatv.Utils

import android.content.Context

import com.lanmetro.common.library.util.QCL_HelperUtil
import com.lanmetro.debugtools.DebugLog

import java.util.Locale

object QuMagieAnnouncementUtil {

    private val PREFERENCE_QUMAGIE_ANNOUNCEMENT_NAME = "preference_qumagie_announcement"
    private val PREFERENCE_KEY_SHOW_QUMAGIE_ANNOUNCEMENT_1_5_8 = "show_qumagie_announcement_1_5_8"
    private val PREFERENCE_KEY_SHOW_QUMAGIE_ANNOUNCEMENT_1_6_1 = "show_qumagie_announcement_1_6_1"

    @JvmStatic
    fun showQuMagieAnnouncement(context: Context): Boolean {
        return showQuMagieAnnouncement(context, PREFERENCE_KEY_SHOW_QUMAGIE_ANNOUNCEMENT_1_6_1)
    }

    @JvmStatic
    fun doNotShowQuMagieAnnouncement(context: Context) {
        doNotShowQuMagieAnnouncement(context, PREFERENCE_KEY_SHOW_QUMAGIE_ANNOUNCEMENT_1_6_1)
    }

    private fun showQuMagieAnnouncement(
        context: Context,
        preferenceKey: String
    ): Boolean {
        var show = false

        try {
            val pref =
                context.getSharedPreferences(PREFERENCE_QUMAGIE_ANNOUNCEMENT_NAME, Context.MODE_PRIVATE)
            // The default is true, so the announcement shows until it is dismissed. An exception
            // while reading preferences returns false instead.
            show = pref.getBoolean(preferenceKey, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return show
    }

    private fun doNotShowQuMagieAnnouncement(context: Context, preferenceKey: String) {
        try {
            val pref =
                context.getSharedPreferences(PREFERENCE_QUMAGIE_ANNOUNCEMENT_NAME, Context.MODE_PRIVATE)
            // apply() writes to disk in the background, but later reads in this process already
            // see false.
            pref.edit().putBoolean(preferenceKey, false).apply()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getQuMagieIntroductionLink(): String {
        var link = ""
        var language = ""
        var country = ""

        try {
            language = Locale.getDefault().language
            try {
                country = Locale.getDefault().country
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } catch (e: java.lang.Exception) {
            // This fallback never equals zh, so a failed lookup always selects the second link.
            language = "ENG"
            e.printStackTrace()
        }

        // Chinese with a country other than TW or HK, matched ignoring case, takes the first link.
        // This includes zh_CN and a bare zh with an empty country. zh_TW, zh_HK and en_US take the
        // second link, whose path segment comes from QCL_HelperUtil.getLanguageString().
        if (language == Locale("zh").language && !country.equals("tw", true) && !country.equals(
                "hk",
                true
            )
        ) {
            link = "https://cn.vendor.example/zh-cn/software/qumagie"
        } else {
            link = "https://www.vendor.example/${QCL_HelperUtil.getLanguageString()}/software/qumagie"
        }

        DebugLog.log("qumagie introduction link $link")

        return link
    }
}
