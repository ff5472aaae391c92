/*
 * Callback that delivers the outcome of a passport token request as an exception and token result
 * pair.
 */
package com.syvitia.sdk.account.iggpassport.listener;

import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.error.IGGWrapperException;

/**
 * IGGPassportLoginManager 请求token的listener
 */
public interface IGGPassportLoginManagerRequestTokenListener {
    void onLoginIGGPassportResult(IGGWrapperException iggWrapperException, IGGPassportTokenResult token);
}
