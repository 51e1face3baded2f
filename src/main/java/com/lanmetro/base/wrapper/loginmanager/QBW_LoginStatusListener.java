/*
 * Two one-way notifications with no result, reporting a login's progress as text.
 */
package com.lanmetro.base.wrapper.loginmanager;

/**
 * Told how a login is going, for the waiting screen.
 */
public interface QBW_LoginStatusListener {

    /**
     * The address (or connection kind) the login is trying now.
     */
    void notifyConnectionTypeChange(String connectionType);

    void sendInformation(String info);
}
