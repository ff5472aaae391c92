/*
 * Supplies the SSO token that the verification panel places in its page URL.
 */
package com.syvitia.sdk.realname;

import com.syvitia.sdk.realname.listener.IGGGetSSOTokenListener;

public interface IGGRealNameVerificationDelegate {

    void getSSOToken(IGGGetSSOTokenListener getSSOTokenListener);
}
