/*
 * Splits activity start-up into overridable steps that each report success, so a subclass can stop
 * creation by returning false from preLoadLayout or initBaseControl. It also offers a short toast
 * helper.
 */
package com.lanmetro.base.ui.activity.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.debugtools.DebugLog;

/**
 * Base activity: onCreate runs initBase, which runs preLoadLayout, sets the content layout from
 * getIdContentLayout and then runs initBaseControl. The activity finishes when any step fails.
 */
public abstract class QBU_Base extends AppCompatActivity
{
    /**
     * The action bar given by the activity theme, or null when the theme has none.
     */
    protected ActionBar mActionBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // finish only asks for the activity to end, and onCreate still returns normally, so a
        // subclass running code after super.onCreate should check isFinishing.
        if( initBase() == false )
        {
            DebugLog.log("QBU_Base: init failed, finish " + getClass().getSimpleName());
            finish();
        }
    }

    protected boolean initBase()
    {
        if( preLoadLayout() == false )
            return false;

        // Skipped when preLoadLayout fails, so an override of initBaseControl never runs without
        // the content view.
        setContentView(getIdContentLayout());

        return initBaseControl();
    }

    /**
     * Runs before the content layout is set.
     */
    protected boolean preLoadLayout()
    {
        return true;
    }

    /**
     * Runs after the content layout is set.
     */
    protected boolean initBaseControl()
    {
        // An override that skips super leaves mActionBar null.
        mActionBar = getSupportActionBar();
        return true;
    }

    protected abstract int getIdContentLayout();

    public void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
