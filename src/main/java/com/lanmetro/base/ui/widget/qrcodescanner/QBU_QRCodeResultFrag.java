/*
 * Shows the last screen of the QR-code flow. The host sets the public result field to one of the
 * two RESULT_ codes before adding the fragment, and init picks the matching success text. Pressing
 * back closes the whole hosting activity instead of returning to an earlier step.
 */
package com.lanmetro.base.ui.widget.qrcodescanner;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

public class QBU_QRCodeResultFrag extends QBU_BaseFragment {
    /**
     * Passed in through QBU_QRCodeActivity.replaceResultFrag; 101 selects the login text and 102
     * selects the binding text.
     */
    public static final int RESULT_LOGIN_SUCCESS = 101;
    public static final int RESULT_BINDING_SUCCESS = 102;

    /**
     * Defaults to 0, which matches neither code and leaves the layout's own text.
     */
    public int result;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_layout_qrcode_result;
    }

    @Override
    protected boolean init(ViewGroup parentView) {
        TextView tv_qrcode_result = parentView.findViewById(R.id.tv_qrcode_result);
        // There is no default branch, so an unknown value sets no text.
        switch (result) {
            case RESULT_LOGIN_SUCCESS:
                tv_qrcode_result.setText(getResources().getString(R.string.qbu_qr_code_login_web_successfully));
                break;
            case RESULT_BINDING_SUCCESS:
                tv_qrcode_result.setText(getResources().getString(R.string.qbu_qr_code_login_web_enabled));
                break;
        }

        return true;
    }

    @Override
    public boolean processBackPressed() {
        // getActivity() can be null once the fragment is detached; the check avoids calling finish
        // on nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    protected void deinit() {
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public String getActionBarTitleString() {
        // No toolbar title or subtitle is shown for this screen.
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }
}
