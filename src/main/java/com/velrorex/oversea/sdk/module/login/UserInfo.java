/*
 * An immutable value holding account, access token, type and user name as plain strings. It is
 * built from the token answer or from the saved preferences. The tests expect type 1 after an
 * account login or an upgrade.
 */
package com.velrorex.oversea.sdk.module.login;

/**
 * A logged-in account as the token endpoint gives it. Type "5" is a guest.
 */
public class UserInfo {
    private String account;
    private String accessToken;
    private String type;
    private String userName;

    public UserInfo(String account, String accessToken, String type, String userName) {
        this.account = account;
        this.accessToken = accessToken;
        this.type = type;
        this.userName = userName;
    }

    public String getAccount() {
        return account;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }
}
