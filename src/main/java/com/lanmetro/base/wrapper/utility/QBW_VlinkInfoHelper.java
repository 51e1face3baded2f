/*
 * Reads key=value lines from the bundled asset Vlink_Info_1_1.txt into a new QBW_VlinkInfo, taking
 * the alpha or regular app id and key depending on VlinkController.useAlphaSite. A missing asset
 * or a read error is logged and leaves the defaults in place.
 */
package com.lanmetro.base.wrapper.utility;

import android.content.Context;

import com.zendavel.tutkcontroller.VlinkController;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class QBW_VlinkInfoHelper {

    public static String TAG = "QBW_VlinkInfoHelper";

    public static QBW_VlinkInfo loadDataFromAsset(Context context) {

        QBW_VlinkInfo vlinkInfo = new QBW_VlinkInfo();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = context.getAssets().open("Vlink_Info_1_1.txt");

            if (is != null) {
                reader = new BufferedReader(new InputStreamReader(is));
                String line = "";

                while ((line = reader.readLine()) != null) {
                    // Keeps the text after the first "=", e.g. "app_name=Demo" gives "Demo"; a
                    // line with no "=" yields the whole line, because indexOf returns -1.
                    String sub = line.substring(line.indexOf("=") + 1);
                    // Keys are matched with contains, not equality, so a key name found anywhere
                    // in the line, value included, selects that field.
                    if (line.contains("package_name")) {
                        vlinkInfo.mAppPackageName = sub;
                    } else if (line.contains("app_name")) {
                        vlinkInfo.mAppName = sub;
                    } else if (line.contains("redir_url")) {
                        vlinkInfo.mRedUrl = sub;
                    }

                    // Checked on every line; in alpha mode only app_alpha_id and app_alpha_key set
                    // the id and key, otherwise only app_id and app_key do.
                    boolean isAlphaSite = VlinkController.useAlphaSite();
                    if (isAlphaSite) {
                        if (line.contains("app_alpha_id")) {
                            vlinkInfo.mAppId = sub;
                        } else if (line.contains("app_alpha_key")) {
                            vlinkInfo.mAppKey = sub;
                        }
                    } else {
                        if (line.contains("app_id")) {
                            vlinkInfo.mAppId = sub;
                        } else if (line.contains("app_key")) {
                            vlinkInfo.mAppKey = sub;
                        }
                    }

                    // A value that is not a whole number makes parseInt throw
                    // NumberFormatException, which the IOException handler does not catch.
                    if (line.contains("fetch_qidinfo_version")) {
                        if (sub != null && !sub.isEmpty())
                            vlinkInfo.mFetchQidInfoVerion = Integer.parseInt(sub);
                    }

                    if (line.contains("cloud_management_mode")) {
                        if (sub != null && !sub.isEmpty())
                            vlinkInfo.cloudManagementMode = Integer.parseInt(sub);
                    }

                }
            }
        } catch (IOException e) {
            DebugLog.log(TAG + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    DebugLog.log(TAG + e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    DebugLog.log(TAG + e);
                }
            }
        }

        // After a failed read, fields read before the failure keep their values and the rest keep
        // their defaults.
        return vlinkInfo;
    }
}
