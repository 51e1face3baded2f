/*
 * Collects a six-character verification code typed into six separate fields, asks a host callback
 * to send the code, and hands the joined code back to that callback for checking once six
 * characters are present. One shared TextWatcher on every field moves focus forward after typing
 * and backward after deleting. Its afterTextChanged rebuilds v_code through getEditText and picks
 * the login-app or mail path from isLoginAppNeedVerification. A CountDownTimer gates the resend
 * button: a click shows the countdown, disables the button and starts the timer, and onFinish
 * hides the countdown and re-enables the button. The callback and flag should be set before init,
 * since init requests the first code and builds the message from them.
 */
package com.lanmetro.base.ui.widget.qrcodescanner;

import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.util.Objects;

public class QBU_VerificationFrag extends QBU_BaseFragment
{
    /**
     * Host supplied through setFragCallBack; while it is null, sendVerificationCode and
     * afterTextChanged do nothing.
     */
    private FragCallBack mCallBack;
    private TextView tvVerificationMessage;
    /**
     * One placeholder per field, so an empty field adds nothing and a code with a blank field
     * joins to fewer than six characters.
     */
    public static final String V_CODE_FORMAT = "%s%s%s%s%s%s";
    private EditText etCodeFirst, etCodeSecond, etCodeThird, etCodeFourth, etCodeFifth, etCodeSixth;
    private TextView tvIncorrectCode;
    private TextView tvCountdown;
    private Button bResend;
    /**
     * Last joined code, written by getEditText and passed to the callback by afterTextChanged.
     */
    private String v_code = "";
    /**
     * True selects the login-app path for both sending and verifying; false selects the mail path
     * and the message that shows the mail address.
     */
    public boolean isLoginAppNeedVerification = false;
    public static final int RESEND_START = 1, RESEND_END = -1;
    public static final String COUNT_DOWN_TIME_FORMAT = "%02d:%02d";
    /**
     * 3 * 60 * 1000 + 30 * 1000 = 210000 ms, which is the 03:30 that init shows before the first
     * resend.
     */
    public static final long COUNT_DOWN_TIME = 3 * 60 * 1000 + 30 * 1000;
    public static final long COUNT_DOWN_INTERVAL = 1000;
    private CountDownTimer countDownTimer = new CountDownTimer(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL)
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            // Example: 125400 ms left gives second 125 and minute 2, and getCountDownTime turns
            // this into "02:05" by taking the seconds modulo 60.
            final int second = (int) (millisUntilFinished / COUNT_DOWN_INTERVAL);
            final int minute = second / 60;
            tvCountdown.setText(getCountDownTime(minute, second));
        }

        @Override
        public void onFinish()
        {
            if (tvCountdown != null)
            {
                tvCountdown.setVisibility(View.GONE);
            }
            if (bResend != null)
            {
                bResend.setEnabled(true);
            }
            // Runs after the countdown is hidden, so updateResendColor picks the enabled colour.
            updateResendColor();
        }
    };

    public void setFragCallBack(FragCallBack callback)
    {
        this.mCallBack = callback;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_layout_qrcode_verification_code;
    }

    @Override
    protected void deinit() {
        // Stops the timer so it does not keep ticking into views after teardown.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    /**
     * The same watcher instance goes on all six fields, so it cannot tell which field changed and
     * instead checks every neighbouring pair.
     */
    @Override
    protected boolean init(ViewGroup containerView) {
        tvVerificationMessage = (TextView) containerView.findViewById(R.id.tv_verification_message);
        etCodeFirst = (EditText) containerView.findViewById(R.id.qbu_et_v_code_first);
        etCodeFirst.addTextChangedListener(vCodeTextWatcher);
        etCodeSecond = (EditText) containerView.findViewById(R.id.qbu_et_v_code_second);
        etCodeSecond.addTextChangedListener(vCodeTextWatcher);
        etCodeThird = (EditText) containerView.findViewById(R.id.qbu_et_v_code_third);
        etCodeThird.addTextChangedListener(vCodeTextWatcher);
        etCodeFourth = (EditText) containerView.findViewById(R.id.qbu_et_v_code_fourth);
        etCodeFourth.addTextChangedListener(vCodeTextWatcher);
        etCodeFifth = (EditText) containerView.findViewById(R.id.qbu_et_v_code_fifth);
        etCodeFifth.addTextChangedListener(vCodeTextWatcher);
        etCodeSixth = (EditText) containerView.findViewById(R.id.qbu_et_v_code_sixth);
        etCodeSixth.addTextChangedListener(vCodeTextWatcher);

        tvIncorrectCode = (TextView) containerView.findViewById(R.id.qbu_tv_v_code_incorrect);
        tvCountdown = (TextView) containerView.findViewById(R.id.qbu_tv_resend_countdown);
        // Preset while hidden; the text only becomes visible when resend starts the timer.
        tvCountdown.setText(getCountDownTime(3, 30));
        tvCountdown.setVisibility(View.GONE);
        bResend = (Button) containerView.findViewById(R.id.qbu_b_resend_v_code);
        bResend.setOnClickListener(new ResendOnClickListener());

        // The countdown is hidden at this point, so the button gets the enabled colour; after that
        // the message is set, the first code is requested and the incorrect-code label is hidden.
        updateResendColor();
        updateVerifyMsg();
        sendVerificationCode();
        verifyCodeFailed(false);
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.qbu_qr_code_verification_code);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        // Back closes the whole host activity; requireNonNull throws if the fragment is detached.
        Objects.requireNonNull(getActivity()).finish();
        return true;
    }

    public String getCountDownTime(int mm, int ss)
    {
        // Minutes are used as given and only the seconds wrap, so callers may pass total seconds:
        // (2, 125) gives "02:05".
        return String.format(COUNT_DOWN_TIME_FORMAT, mm, ss % 60);
    }

    public void updateUI(final boolean isShowVCodeIncorrect)
    {
        // Posted to the UI thread so callback results from other threads can call it; any
        // exception is logged and dropped.
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    updateVerifyMsg();
                    tvIncorrectCode.setVisibility(isShowVCodeIncorrect ? View.VISIBLE : View.GONE);
                } catch (Exception e)
                {
                    DebugLog.log(e);
                }
            }
        });
    }

    public void updateVerifyMsg()
    {
        if (tvVerificationMessage == null)
            return;

        String msg = isLoginAppNeedVerification ?
                getResources().getString(R.string.qbu_qr_code_login_need_to_enter_v_code) :
                String.format(getResources().getString(R.string.qbu_qr_code_login_v_code_has_been_sent_enter_it), mCallBack.getMailAddress());
        tvVerificationMessage.setText(msg);
    }

    public void updateResendColor()
    {
        // The colour follows countdown visibility, so callers must change visibility before
        // calling this.
        int colorId = tvCountdown.getVisibility() == View.VISIBLE ?
                R.color.qbu_color_v_code_resend_text_disable :
                R.color.qbu_color_v_code_resend_text_enable;

        bResend.setTextColor(getResources().getColor(colorId));
    }

    public class ResendOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The new code is requested first, then the countdown is shown, restarted and the
            // button disabled until onFinish.
            sendVerificationCode();
            if (tvCountdown != null)
            {
                tvCountdown.setVisibility(View.VISIBLE);
            }

            if (countDownTimer != null)
            {
                countDownTimer.start();
            }

            if (bResend != null)
            {
                bResend.setEnabled(false);
            }
            updateResendColor();
        }
    }

    public TextWatcher vCodeTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The fields are null until init assigns them, and the watcher may fire before that.
            if (etCodeFirst == null || etCodeSecond == null || etCodeThird == null || etCodeFourth == null ||
                    etCodeFifth == null || etCodeSixth == null)
                return;

            // Characters were inserted. Every pair is checked in order: with fields one and two
            // filled and three empty, focus goes to two, then to three, and stops there.
            if (count > 0)
            {
                focusChanged(etCodeFirst, etCodeSecond);
                focusChanged(etCodeSecond, etCodeThird);
                focusChanged(etCodeThird, etCodeFourth);
                focusChanged(etCodeFourth, etCodeFifth);
                focusChanged(etCodeFifth, etCodeSixth);
            }
            else
            {
                // Deletion: only the first pair whose earlier field holds one character and whose
                // later field is empty gets focus moved back. With fields one to three filled and
                // three cleared, pair one-two fails and pair two-three moves focus to two.
                if (backPrevious(etCodeFirst, etCodeSecond)) return;
                if (backPrevious(etCodeSecond, etCodeThird)) return;
                if (backPrevious(etCodeThird, etCodeFourth)) return;
                if (backPrevious(etCodeFourth, etCodeFifth)) return;
                if (backPrevious(etCodeFifth, etCodeSixth)) return;
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            try
            {
                // getEditText refreshes v_code here, so the value passed on is the code just
                // joined; verification is requested only when that code is six characters long.
                if (!TextUtils.isEmpty(getEditText()) && getEditText().length() == 6 && mCallBack != null)
                {
                    if (isLoginAppNeedVerification)
                        mCallBack.loginAppVerifyVCode(v_code);
                    else
                        mCallBack.verifyVCode(v_code);
                }
            } catch (Exception e)
            {
                DebugLog.log(e);
            }
        }
    };

    public void verifyCodeFailed(final boolean isShow)
    {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(tvIncorrectCode != null) {
                    tvIncorrectCode.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void sendVerificationCode()
    {
        if (mCallBack != null)
        {
            if (isLoginAppNeedVerification)
                mCallBack.loginAppNeedVerification();
            else
                mCallBack.sendMailGetVCode();
        }
    }

    public String getEditText()
    {
        try
        {
            // Joins the six field texts in order.
            v_code = String.format(V_CODE_FORMAT, etCodeFirst.getText().toString(), etCodeSecond.getText().toString(),
                    etCodeThird.getText().toString(), etCodeFourth.getText().toString(), etCodeFifth.getText().toString(),
                    etCodeSixth.getText().toString());
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }

        return v_code;
    }

    public void focusChanged(EditText editTextOne, EditText editTextTwo)
    {
        // Only exactly one character hands focus on, so an empty field keeps focus.
        if (editTextOne.getText().toString().length() == 1)
        {
            editTextOne.clearFocus();
            editTextTwo.requestFocus();
            // Puts the caret after any text already in the next field.
            editTextTwo.setSelection(editTextTwo.getText().length());
        }
    }

    public boolean backPrevious(EditText previous, EditText next)
    {
        if (previous.getText().toString().length() == 1 && next.getText().toString().length() == 0)
        {
            next.clearFocus();
            previous.requestFocus();
            // Puts the caret at the end so the next deletion removes the single character.
            previous.setSelection(previous.getText().length());
            return true;
        }

        return false;
    }

    public interface FragCallBack
    {
        void isLoading(boolean isLoading);
        void sendMailGetVCode();
        void verifyVCode(String code);

        void loginAppNeedVerification();

        void loginAppVerifyVCode(String code);
        void callback(int action);

        String getMailAddress();
    }
}
