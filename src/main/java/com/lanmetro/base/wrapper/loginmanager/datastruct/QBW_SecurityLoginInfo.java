package com.lanmetro.base.wrapper.loginmanager.datastruct;

/**
 * The state of a security (approval) login, handed between QBW_AuthenticationAPI calls.
 */
public class QBW_SecurityLoginInfo {
}
