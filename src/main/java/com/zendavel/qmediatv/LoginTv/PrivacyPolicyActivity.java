/*
 * Shows the end-user licence agreement and privacy policy links as text and as QR codes, and
 * records the user's answer. Accept stores choice 1 and moves on to the announcement page or the
 * NAS list; Not now stores choice 0 and sends the user to the home screen, and so does the back
 * key. The activity finishes only on the accept path.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Utils.QRCodeHelper;
import com.zendavel.qmediatv.Utils.QuMagieAnnouncementUtil;
import com.lanmetro.base.ui.activity.startupwizard.privacy.INewPrivacyCallback;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;

public class PrivacyPolicyActivity extends Activity implements INewPrivacyCallback {
    private ScrollView mScrollView = null;
    private View.OnTouchListener mOnScrollViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves touch handling to the scroll view itself.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        mScrollView = findViewById(R.id.sv_privacy_policy_detail);
        if(mScrollView != null) {
            mScrollView.setOnTouchListener(mOnScrollViewTouchListener);
        }

        TextView textView_PrivacyUrl = findViewById(R.id.tv_privacy_policy_url);
        Button Button_Accept = findViewById(R.id.button_accept);
        Button Button_NotNow = findViewById(R.id.button_not_now);

        String EULAlink = QCL_NewPrivacyUtil.getEULAlink();
        String privacylink = QCL_NewPrivacyUtil.getPrivacylink();

        // The format string receives the licence link first and the privacy link second.
        textView_PrivacyUrl.setText (String.format(getString(R.string.privacy_policy_url), EULAlink, privacylink));

        ImageView EndUserLicenseAgreement_QRCodeImageView = findViewById(R.id.iv_end_user_license_agreement);
        Bitmap qr_bitmap = QRCodeHelper.generateQRCode(EULAlink);
        // If QR generation returns null, the image view keeps whatever the layout gives it.
        if(qr_bitmap != null) {
            EndUserLicenseAgreement_QRCodeImageView.setImageBitmap(qr_bitmap);
        }

        ImageView Privacy_QRCodeImageView = findViewById(R.id.iv_privacy_policy_qrcode);
        qr_bitmap = QRCodeHelper.generateQRCode(privacylink);
        if(qr_bitmap != null) {
            Privacy_QRCodeImageView.setImageBitmap(qr_bitmap);
        }

        //set button focus
        Button_Accept.requestFocus();
        Button_Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QCL_NewPrivacyUtil.setUserSelect(getApplicationContext(),1);
                gotoNextPage();
            }
        });
        Button_NotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QCL_NewPrivacyUtil.setUserSelect(getApplicationContext(),0);
                bringAPPtoHome();
            }
        });
    }

    @Override
    public void gotoNextPage() {
        Intent intent = new Intent();
        // The announcement page takes precedence whenever the utility says it should be shown;
        // otherwise the NAS list opens.
        if(QuMagieAnnouncementUtil.showQuMagieAnnouncement(this)) {
            intent = new Intent(getApplicationContext(), QuMagieAnnouncementActivity.class);
        }
        else {
            intent.setClass(getApplicationContext(), NasListActivity.class);
        }
        startActivity(intent);
        // Finishing removes this page so back from the next screen does not return here.
        finish();
    }

    @Override
    public void bringAPPtoHome() {
        try {
            // A home-category main intent with NEW_TASK brings the launcher forward without
            // finishing this activity; failures are only printed.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        bringAPPtoHome();
    }
}
