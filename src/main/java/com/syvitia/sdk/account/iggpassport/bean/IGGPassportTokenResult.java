package com.syvitia.sdk.account.iggpassport.bean;

/**
 * The token that a passport sign-in gives.
 */
public class IGGPassportTokenResult {
    private final String token;

    public IGGPassportTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
