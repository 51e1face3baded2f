/*
 * Offers two ways to show dialogs: a Handler that any thread can message to show or hide one
 * reusable waiting dialog, and an OK/Cancel alert built and shown on the calling thread. The
 * handler keeps its dialog in a field of its own, so each call to getWaitingDialogHandler yields
 * an independent dialog. The message and cancelable values are fixed when that dialog is first
 * built.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

/**
 * Waiting and confirm dialogs.
 */
public class QBU_DialogManager
{
    public static final int MSG_SHOW_WAITING_DIALOG = 1;
    public static final int MSG_HIDE_WAITING_DIALOG = 2;

    /**
     * Returns a main-thread handler that shows one waiting dialog on message 1 and hides it on
     * message 2, so any thread can drive it. keyListener hears the dialog's keys first; when
     * cancelable is true, Back then closes the dialog even if keyListener took the key.
     */
    public static Handler getWaitingDialogHandler(final Context context, final String message, final boolean cancelable, final DialogInterface.OnKeyListener keyListener)
    {
        return new Handler(Looper.getMainLooper())
        {
            // Built lazily on the first show message and kept after hiding, so later shows reuse
            // it.
            private ProgressDialog mWaitingDialog = null;

            @Override
            public void handleMessage(Message msg)
            {
                switch( msg.what )
                {
                    case MSG_SHOW_WAITING_DIALOG:
                    {
                        // A show message that arrives while the activity is finishing is dropped
                        // without building a dialog; a later show can still try.
                        if( context instanceof Activity && ((Activity) context).isFinishing() )
                            break;

                        if( mWaitingDialog == null )
                        {
                            mWaitingDialog = new ProgressDialog(context);
                            mWaitingDialog.setIndeterminate(true);
                            mWaitingDialog.setMessage(message);
                            mWaitingDialog.setCancelable(cancelable);
                            // A touch outside never cancels it; only Back can, and only when
                            // cancelable is true.
                            mWaitingDialog.setCanceledOnTouchOutside(false);
                            mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                            {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                {
                                    // Returning true consumes the key, which stops the dialog's
                                    // own Back handling, so a consumed Back still cancels here on
                                    // key up when cancelable is true. An unconsumed key returns
                                    // false and the dialog handles it as usual.
                                    boolean handled = keyListener != null && keyListener.onKey(dialog, keyCode, event);
                                    if( handled && cancelable && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                                        dialog.cancel();
                                    return handled;
                                }
                            });
                        }
                        if( !mWaitingDialog.isShowing() )
                            mWaitingDialog.show();
                        break;
                    }
                    case MSG_HIDE_WAITING_DIALOG:
                    {
                        // Hiding before any show, or twice in a row, does nothing.
                        if( mWaitingDialog != null && mWaitingDialog.isShowing() )
                            mWaitingDialog.dismiss();
                        break;
                    }
                    default:
                        // Any other message code is ignored.
                        break;
                }
            }
        };
    }

    /**
     * A message with OK and Cancel; iconId 0 shows no icon.
     */
    public static void showAlertDialog(Context context, String message, int iconId, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener)
    {
        // Null listeners are allowed; either button then just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener);
        if( iconId > 0 )
            builder.setIcon(iconId);
        builder.show();
    }
}
