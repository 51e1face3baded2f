package com.lanmetro.base.wrapper.loginmanager;

/**
 * Receives the progress of a station install or enable started through QBW_AuthenticationAPI.
 */
public interface QBW_ProgressUpdateCallback {
}
