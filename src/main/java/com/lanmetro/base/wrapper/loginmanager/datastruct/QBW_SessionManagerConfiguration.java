/*
 * Immutable settings for the session manager, made with the nested Builder. build() copies the
 * builder's fields at that moment, so setter calls made on the builder afterwards do not change a
 * configuration that was already built.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;

/**
 * What QBW_SessionManager.init() is given: the app's authentication API, and whether the app
 * handles an SSL redirect of the NAS itself (error code 129 reaches it).
 */
public class QBW_SessionManagerConfiguration {

    private final QBW_AuthenticationAPI mAuthenticationAPI;
    private final boolean mSupportRedirect;

    private QBW_SessionManagerConfiguration(Builder builder) {
        mAuthenticationAPI = builder.mAuthenticationAPI;
        mSupportRedirect = builder.mSupportRedirect;
    }

    public QBW_AuthenticationAPI getAuthenticationAPI() {
        return mAuthenticationAPI;
    }

    public boolean isSupportRedirect() {
        return mSupportRedirect;
    }

    public static class Builder {
        /**
         * Null until setAuthenticationAPI() is called; build() does not check it, so a
         * configuration can carry a null API.
         */
        private QBW_AuthenticationAPI mAuthenticationAPI = null;
        /**
         * Off unless set, so by default the app does not handle the SSL redirect itself.
         */
        private boolean mSupportRedirect = false;

        /**
         * The context is not kept: the authentication API brings its own.
         */
        public Builder(Context context) {
        }

        public Builder setAuthenticationAPI(QBW_AuthenticationAPI authenticationAPI) {
            mAuthenticationAPI = authenticationAPI;
            return this;
        }

        public Builder setSupportRedirect(boolean supportRedirect) {
            mSupportRedirect = supportRedirect;
            return this;
        }

        public QBW_SessionManagerConfiguration build() {
            return new QBW_SessionManagerConfiguration(this);
        }
    }
}
