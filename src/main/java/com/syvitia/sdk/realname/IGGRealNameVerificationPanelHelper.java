package com.syvitia.sdk.realname;

import android.content.DialogInterface;
import android.view.Window;

import com.syvitia.sdk.realname.listener.IGGVerificationPanelListener;
import com.unity3d.player.UnityPlayer;

public class IGGRealNameVerificationPanelHelper {

	private static IGGRealNameVerification.RealNameVerificationPanel panel;

	/**
	 * Show the real-name verification panel.
	 *
	 * @param accessKey
	 *      access key.
	 *
	 * @param mID
	 *      m_id passed to the verification page.
	 *
	 * @param gID
	 *      g_id passed to the verification page.
	 *
	 * @param realNameVerificationDelegate
	 *      provides the SSO token.
	 * 
	 * @param listener
	 *      optional
	 *
	 */
	public static void showPanel(final String accessKey, final String mID, final String gID,
			final IGGRealNameVerificationDelegate realNameVerificationDelegate,
			final IGGVerificationPanelListener listener) {

		// The dialog is built and shown on the UI thread, so the work is posted to Unity's current
		// activity.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Each call builds a new panel and replaces the stored one, so closePanel only
				// reaches the most recent panel.
				panel = new IGGRealNameVerification.RealNameVerificationPanel(UnityPlayer.currentActivity);
				panel.setRealNameVerificationDelegate(realNameVerificationDelegate);
				panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
				panel.setCancelable(true);
				// onClose fires on every dismissal: the back view, a cancel, or closePanel.
				panel.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

						if (listener != null) {

							listener.onClose();
						}
					}
				});
				
				panel.show(accessKey, mID, gID);
			}
		});
	}

	/**
	 * Close the real-name verification panel if showing.
	 *
	 */
	public static void closePanel() {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (panel != null && panel.isShowing()) {

					panel.dismiss();
					// The reference is cleared only here. A panel the user closed stays referenced
					// until the next showPanel.
					panel = null;
				}
			}
		});
	}
}
