package com.syvitia.sdk.realname.listener;

/**
 * Called after actions in the real-name verification panel.
 *
 *
 */
public interface IGGVerificationPanelListener {

	/**
	 * Called when the verification panel is closed, regardless of user actions.
	 *
	 */
	public void onClose();
}
