/*
 * Holds the Context and the optional ShareServerProfileCallback that ShareServerProfileController
 * reads after init; it can only be created through Builder.
 */
package com.zendavel.shareserverinfo.controller;

import android.content.Context;

import com.zendavel.shareserverinfo.ShareServerProfileCallback;

public class ShareServerProfileConfiguration {
    Context context;
    ShareServerProfileCallback callback;

    private ShareServerProfileConfiguration(final Builder builder) {
        this.context = builder.context;
        this.callback = builder.callback;

    }



    public static class Builder{
        private Context context = null;
        private ShareServerProfileCallback callback = null;

        public Builder(Context context){
            // Keeps the application context instead of the one passed in, so the long-lived
            // singleton does not hold an activity; a null context throws here.
            this.context = context.getApplicationContext();
        }


        public Builder setCallback(ShareServerProfileCallback callback){
            this.callback = callback;
            return this;
        }

        public ShareServerProfileConfiguration build(){
            return new ShareServerProfileConfiguration(this);
        }

    }
}
