/*
 * Gets a Google token for Unity code and reports it through a static listener. fetchToken or
 * fetchTokenLegacy stores the listener and starts this activity from the Unity activity. onCreate
 * shows a progress dialog and opens either Google Sign-In, which yields an ID token, or the legacy
 * account picker, whose chosen account name is exchanged for an OAuth2 access token on a worker
 * thread. Picker and sign-in results reach onActivityResult, which hides the dialog and routes
 * them by request code. onComplete reports the outcome and finishes the activity.
 */
package com.syvitia.sdk.unity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.ApiException;
import com.unity3d.player.UnityPlayer;

public class GetGoogleAccountTokenProxyActivity extends FragmentActivity {

    private static final String TAG = "GetGoogleAccountToken";
    /**
     * The first request code is used by the Unity activity to start this one; the others mark
     * results this activity waits for, and parseResult tells them apart.
     */
    private static final int REQ_GET_GOOGLE_ACCOUNT_TOKEN = 55664;
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY = 55665;
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED = 55666;
    private static final int REQUEST_AUTHORIZATION = 55667;
    /**
     * Scope string in GoogleAuthUtil format: the "oauth2:" prefix followed by scope URLs separated
     * by spaces.
     */
    private static final String SCOPES = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
    private static final String USERINFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
    private static final String EMAIL_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
    private static final String OAUTH2 = "oauth2:";
    /**
     * Static so the static launch methods can hand it to the new activity instance; a second fetch
     * before the first completes replaces it.
     */
    private static IGGNativeUtils.GoogleAccountTokenListener sGoogleAccountTokenListener;
    private GoogleSignInClient googleSignInClient;
    private GoogleSignInOptions gso;
    /**
     * Account name from the legacy picker, kept so that a retry after authorization can request
     * the token again.
     */
    private String email;
    private ProgressDialog progressDialog;
    private static final String IS_USE_LEGACY = "is_use_legacy";
    private boolean isUseLegacy = false;


    public static void fetchTokenLegacy(IGGNativeUtils.GoogleAccountTokenListener googleAccountTokenListener) {
        sGoogleAccountTokenListener = googleAccountTokenListener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, true);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }


    public static void fetchToken(IGGNativeUtils.GoogleAccountTokenListener googleAccountTokenListener) {
        Log.i(TAG, "GetGoogleAccountToken");
        sGoogleAccountTokenListener = googleAccountTokenListener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, false);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading();
        Intent intent = getIntent();
        // With no extra present, the new Sign-In flow is used.
        isUseLegacy = intent.getBooleanExtra(IS_USE_LEGACY, false);
        if (!isUseLegacy) {
            showAccountPicker();
        } else {
            showAccountPickerLegacy();
        }

    }

    private void showLoading() {

        progressDialog = new ProgressDialog(this);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideLoading() {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showAccountPicker() {
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();


        googleSignInClient = GoogleSignIn.getClient(this, gso);

        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED);
    }

    private void showAccountPickerLegacy() {
        // Limits the picker to accounts of type "com.google".
        Intent pickerIntent = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, false, null, null, null, null);
        startActivityForResult(pickerIntent, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.e(TAG, "onActivityResult====" + requestCode + "=====" + resultCode);
        // The dialog was created in onCreate, so it already exists when any result comes back.
        hideLoading();
        parseResult(requestCode, resultCode, data);
    }

    private void onComplete(boolean status, String token) {
        if (sGoogleAccountTokenListener != null) {
            sGoogleAccountTokenListener.onComplete(status, token);
        }
        finish();
    }

    /**
     * Legacy picker and authorization results need RESULT_OK, but the Sign-In result is parsed
     * whatever its code, because a failed or cancelled sign-in shows up as an ApiException. Any
     * other combination reports failure.
     */
    private void parseResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "resultCode=" + resultCode);
        if (requestCode == REQUEST_AUTHORIZATION
                && resultCode == Activity.RESULT_OK) {
            // Arrives after the user completed the recovery screen, so the token request is
            // retried with the stored email.
            getGoogleAccountTokenLegacy();
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY
                && resultCode == Activity.RESULT_OK) {
            email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            getGoogleAccountTokenLegacy();
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED) {
            getGoogleAccountToken(data);
        } else {
            onComplete(false, "");
        }
    }

    private void getGoogleAccountToken(Intent data) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            String idToken = account.getIdToken();

            Log.d(TAG, "idToken received");
            // Signing out clears the cached account, so the next fetch asks the user to choose an
            // account again.
            googleSignInClient.signOut();
            if (!TextUtils.isEmpty(idToken)) {
                onComplete(true, idToken);
                return;
            }
        } catch (ApiException e) {
            Log.e(TAG, "", e);
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
        // Reached both for an empty ID token and after an exception.
        onComplete(false, "");
    }


    private void getGoogleAccountTokenLegacy() {

        // GoogleAuthUtil.getToken blocks and must not run on the main thread, so it runs on a new
        // thread; onComplete and finish are then called from that thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.e(TAG, "getGoogleAccountTokenLegacy(email):" + email);
                String token = "";
                try {

                    token = GoogleAuthUtil.getToken(GetGoogleAccountTokenProxyActivity.this, email, SCOPES);
                    Log.i(TAG, "get google play account token");
                    // The token already fetched is still reported; invalidating only drops the
                    // cached copy, so the next request gets a fresh token.
                    GoogleAuthUtil.invalidateToken(GetGoogleAccountTokenProxyActivity.this, token);//invalidate the cached token

                    if (!TextUtils.isEmpty(token)) {
                        onComplete(true, token);
                        return;
                    }
                } catch (UserRecoverableAuthException e) {
                    // The user must grant access or resolve an account problem first; that result
                    // returns with REQUEST_AUTHORIZATION and parseResult retries, so nothing is
                    // reported here.
                    Intent recoveryIntent = e.getIntent();
                    startActivityForResult(recoveryIntent, REQUEST_AUTHORIZATION);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Empty tokens and all other exceptions end as a failure.
                onComplete(false, "");
            }
        }).start();
    }
}
