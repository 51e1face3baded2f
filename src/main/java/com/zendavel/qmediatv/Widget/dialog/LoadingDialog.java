/*
 * Shows a title-less dialog with a transparent window background and the dialog_loading layout,
 * placed at the top-left of its window, and its text can be changed while it shows. The back key
 * cancels it through a key listener. The platform cancels it on touches outside. A touch-up that
 * reaches onTouchEvent also dismisses it, but only after setDialogCanceledOnTouchOutside(true) has
 * been called.
 */
package com.zendavel.qmediatv.Widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.zendavel.qmediatv.R;

public class LoadingDialog extends Dialog {
    Context mContext;
    boolean mCancelable;
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // Starts false, so onTouchEvent never dismisses until setDialogCanceledOnTouchOutside
        // turns this on.
        mCancelable = false;
        mContext = context;
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().gravity = (Gravity.LEFT | Gravity.TOP);

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                // Returning false lets the back key go on to the default handling, which also
                // cancels because the dialog is cancelable.
                return false;
            }
        });
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_loading);
    }

    public void setDialogCanceledOnTouchOutside(boolean cancelable) {
        // Governs only the dismissal in onTouchEvent; the platform touch-outside cancel set in the
        // constructor stays on either way.
        mCancelable = cancelable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up counts, so one touch dismisses once and does not act on every move
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if(mCancelable && this.isShowing())
                this.dismiss();
        }
        return super.onTouchEvent(event);
    }

    public void setText(String text) {
        // The lookup runs on each call, and nothing happens if the layout lacks this view.
        TextView textView = findViewById(R.id.loading_text_view);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
