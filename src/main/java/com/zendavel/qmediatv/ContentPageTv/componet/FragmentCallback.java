/*
 * Declares one back-press hook that implementers answer with a boolean.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

public interface FragmentCallback {
    public boolean onBackPressed();
}
