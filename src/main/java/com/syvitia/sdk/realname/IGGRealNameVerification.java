/*
 * Shows a full-screen dialog that loads a real-name verification web page. The caller creates the
 * panel and sets the delegate, then calls show(accessKey, mID, gID), which stores the ids and
 * displays the dialog. On first display, onCreate binds the views, configures the WebView and asks
 * the delegate for an SSO token. When the token arrives, the content replaces the loading view and
 * the page URL is built from the token, mID and gID. The back control dismisses the dialog.
 */
package com.syvitia.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.R;
import com.syvitia.sdk.realname.listener.IGGGetSSOTokenListener;

public class IGGRealNameVerification {

	private static final String TAG = "RealNameVerification";
	
	private RealNameVerificationPanel authPanel;
	
	public final static class RealNameVerificationPanel extends Dialog implements View.OnClickListener {

		private RelativeLayout root;
		private RelativeLayout back;
		private WebView panelContent;
		private ProgressBar progressBar;
		private RelativeLayout loading;
		
	    private IGGRealNameVerificationDelegate realNameVerificationDelegate;
	    
	    private String accessKey;
		private String mID;
		private String gID;
	    
		public RealNameVerificationPanel(Context context) {
			super(context, android.R.style.Theme);
			// The context must be an Activity or this cast throws. The owner activity is used
			// later to get back onto the UI thread when the token arrives.
			setOwnerActivity((Activity) context);
		}

		protected RealNameVerificationPanel(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		public RealNameVerificationPanel(Context context, int theme) {
			super(context, theme);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.real_name_verification_panel);
		
			root = findViewById(R.id.rl_content_root);
			back = findViewById(R.id.rl_back);
			progressBar = findViewById(R.id.pb_web_content_load_progress);
			panelContent = findViewById(R.id.wv_auth_content);
			loading = findViewById(R.id.rl_loading);
			
			back.setOnClickListener(this);
			
			// The content stays hidden behind the loading view until the SSO token arrives,
			// because the page URL needs it.
			root.setVisibility(View.INVISIBLE);
			loading.setVisibility(View.VISIBLE);
			
			/* [web view setting] */
			panelContent.getSettings().setJavaScriptEnabled(true);
			panelContent.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                // Loading the URL in the same view and returning true keeps every followed
	                // link inside the panel.
	                view.loadUrl(url);
	                return true;
	            }
	        });
			panelContent.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {

					// At 100 the bar is hidden. Any lower value shows it again, so a new page load
					// after a finished one brings the bar back.
					if (newProgress == 100) {

						progressBar.setVisibility(View.GONE);

					} else {

						if (progressBar.getVisibility() == View.GONE) {

							progressBar.setVisibility(View.VISIBLE);
						}

						progressBar.setProgress(newProgress);
					}

					super.onProgressChanged(view, newProgress);
				}

			});
			
			// The delegate must be set before the first show, because Dialog runs onCreate during
			// that call and a null delegate throws here. onCreate runs only once per dialog, so
			// later shows with new ids request no new token.
			realNameVerificationDelegate.getSSOToken(new IGGGetSSOTokenListener() {
				@Override
				public void onGotten(final String ssoToken) {
					Log.i(TAG, "ssoToken received");
					// The token may be delivered off the UI thread, so the view changes and
					// loadUrl are posted to the owner activity's UI thread.
					getOwnerActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							root.setVisibility(View.VISIBLE);
							loading.setVisibility(View.INVISIBLE);
							
							panelContent.loadUrl("https://verify.sdk.example/cn/user?sso_token=" + ssoToken + "&m_id=" +mID + "&g_id=" + gID);
						}
					});
				}
			});
		}
		
		@Override
	    protected void onStart() {
	        super.onStart();
	    }
		
		/**
		 * The ids are stored before show(), so they are in place when the token callback reads mID
		 * and gID to build the URL.
		 */
		public void show(String accessKey, String mID, String gID) {
	    	this.accessKey = accessKey;
	    	this.mID = mID;
	    	this.gID = gID;
	    	this.show();
	    }

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.rl_back) {
				this.dismiss();
			}
		}

		public void setRealNameVerificationDelegate(IGGRealNameVerificationDelegate realNameVerificationDelegate) {
			this.realNameVerificationDelegate = realNameVerificationDelegate;
		}
		
	}
}
