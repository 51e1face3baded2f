/*
 * Declares the two actions a privacy step can trigger; neither takes arguments or returns a
 * result.
 */
package com.lanmetro.base.ui.activity.startupwizard.privacy;

/**
 * Implemented by the privacy pages: leave to the next page, or send the app to the home screen.
 */
public interface INewPrivacyCallback
{
    void gotoNextPage();
    void bringAPPtoHome();
}
