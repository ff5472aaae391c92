/*
 * Callback that receives the SSO token for the verification page once the token is available.
 */
package com.syvitia.sdk.realname.listener;

public interface IGGGetSSOTokenListener {

	public void onGotten(String ssoToken);
	
}
