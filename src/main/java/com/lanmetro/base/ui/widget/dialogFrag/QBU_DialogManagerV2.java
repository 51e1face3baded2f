/*
 * Funnels each dialog request through showOnMainThread, which runs it at once when already on the
 * main thread or posts it there otherwise. The request is dropped if the context is an Activity
 * that is finishing by the time it runs. The waiting dialog is not reimplemented; it is
 * QBU_DialogManager's handler.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;

/**
 * Waiting, message and alert dialogs that may be asked for from any thread; they are shown on the
 * main thread, and not at all once the activity is finishing.
 */
public class QBU_DialogManagerV2
{
    /**
     * See QBU_DialogManager.getWaitingDialogHandler: message 1 shows, message 2 hides.
     */
    public static Handler getWaitingDialogHandler(Context context, String message, boolean cancelable, DialogInterface.OnKeyListener keyListener)
    {
        // Each call makes a new handler with its own dialog, so keep the handler to hide what it
        // showed.
        return QBU_DialogManager.getWaitingDialogHandler(context, message, cancelable, keyListener);
    }

    /**
     * A message with an OK button that only closes it; an empty title shows none.
     */
    public static void showMessageDialog(final Context context, final String title, final String message)
    {
        showMessageDialog(context, title, message, android.R.string.ok, null);
    }

    /**
     * As above, with the button's text and what it does besides closing (null: nothing).
     */
    public static void showMessageDialog(final Context context, final String title, final String message, final int buttonTextId, final DialogInterface.OnClickListener buttonListener)
    {
        showOnMainThread(context, new Runnable()
        {
            @Override
            public void run()
            {
                // The builder is created inside the runnable, so it is made on the main thread
                // even when the request came from another thread.
                new AlertDialog.Builder(context)
                        .setTitle(( title == null || title.isEmpty() ) ? null : title)
                        .setMessage(message)
                        .setPositiveButton(buttonTextId, buttonListener)
                        .show();
            }
        });
    }

    /**
     * A message whose OK button is the only way out (Back does not close it); iconId 0 shows no
     * icon.
     */
    public static void showAlertDialog2(final Context context, final String message, final int iconId, final DialogInterface.OnClickListener okListener)
    {
        showOnMainThread(context, new Runnable()
        {
            @Override
            public void run()
            {
                // setCancelable(false) blocks touches outside as well as Back.
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, okListener);
                if( iconId > 0 )
                    builder.setIcon(iconId);
                builder.show();
            }
        });
    }

    private static void showOnMainThread(final Context context, final Runnable show)
    {
        Runnable showIfAlive = new Runnable()
        {
            @Override
            public void run()
            {
                // The check runs when the runnable runs, not when it is posted, so an activity
                // that started finishing in between gets no dialog.
                if( context instanceof Activity && ((Activity) context).isFinishing() )
                    return;
                show.run();
            }
        };

        // On the main thread the dialog is shown before this returns; from any other thread this
        // returns at once and the dialog appears later, or not at all if the activity finished
        // first.
        if( Looper.myLooper() == Looper.getMainLooper() )
            showIfAlive.run();
        else
            new Handler(Looper.getMainLooper()).post(showIfAlive);
    }
}
