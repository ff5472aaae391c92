/*
 * Shows the passport sign-in or binding page in a WebView and turns its outcome into an activity
 * result for the caller. startActivityForResult puts the params proxy in the intent, and onCreate
 * reads it back. onCreate then sets up the header, settings and page callbacks, formats the auth
 * URL for the scenario, and loads it with the proxy's signed headers. The result comes from a
 * redirect to the result URL, a load error on the login page, the script bridge, the header
 * controls or the back key, and each route writes code and token extras through the private
 * setResult helper.
 */
package com.syvitia.sdk.account.iggpassport.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syvitia.sdk.R;
import com.syvitia.sdk.account.error.IGGAccountErrorCode;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * IGGPassport WebView实现的Activity
 */

public class IGGPassportWebViewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "IGGPassportWebView";

    /**
     * Intent extra key under which startActivityForResult stores the params proxy and onCreate
     * reads it back.
     */
    private static final String PASSPORT_PARAMS_PROXY = "passportParamsProxy";

    private WebView wvContent;
    private ProgressBar progressBar;
    private RelativeLayout rlBack;
    private ImageView backContent;
    private ImageView close;
    private TextView titleContent;
    private RelativeLayout headerView;

    /**
     * Integer form of the auditing flag, substituted into the sign-in URL.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    /**
     * Query keys and success value read from the result redirect URL in shouldOverrideUrlLoading.
     */
    public static final String SUCCESS_CODE = "0";
    public static final String QUERY_CODE = "code";
    public static final String QUERY_MSG = "msg";
    public static final String QUERY_TOKEN = "token";

    /**
     * 授权参数接口
     */
    private IIGGPassportParamsProxy passportParamsProxy;

    /*
     * 启动Activity的方法
     * @param activity 基础Activity
     * @param requestCode 启动Activity的requestCode，用于返回结果判断
     * @param paramsProxy 传参接口，默认实现为{@link IGGPassportParamsDefaultProxy}
     * */
    public static void startActivityForResult(Activity activity, int requestCode, IIGGPassportParamsProxy paramsProxy) {
        Intent intent = new Intent(activity, IGGPassportWebViewActivity.class);
        intent.putExtra(PASSPORT_PARAMS_PROXY, paramsProxy);
        activity.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_igg_passport_webview);

        rlBack = findViewById(R.id.rl_back);
        wvContent = findViewById(R.id.wv_auth_content);
        progressBar = findViewById(R.id.pb_web_content_load_progress);
        headerView = findViewById(R.id.rl_header);
        backContent = findViewById(R.id.iv_back_content);
        titleContent = findViewById(R.id.tv_title);
        close = findViewById(R.id.iv_close);
        titleContent.setText("");
        // The in-page back arrow starts disabled with no listener; onPageFinished enables it only
        // while the WebView has history.
        backContent.setBackgroundResource(R.drawable.icon_back_disabled);
        rlBack.setOnClickListener(this);
        backContent.setOnClickListener(null);
        close.setOnClickListener(this);

        // The activity must be started with this extra, since every later step in onCreate reads
        // the proxy.
        passportParamsProxy = (IIGGPassportParamsProxy) getIntent().getSerializableExtra(PASSPORT_PARAMS_PROXY);

        headerView.setBackgroundColor(passportParamsProxy.getHeaderBackground());

        WebSettings webSettings = wvContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUserAgentString(passportParamsProxy.getUserAgent());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes closePanel and setTitle to page scripts as IGGAccountBridge; on API 17 and
            // below no bridge is added, so those calls are unavailable there.
            wvContent.addJavascriptInterface(this, "IGGAccountBridge");
        }
        wvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once loading reaches 100 and is shown with the current value
                // otherwise.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                } else {
                    LogUtils.e(TAG, "onReceivedError:" + error.toString());
                }
                // Load errors go through onRequestError, which acts only on errors from the login
                // page itself.
                onRequestError(request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } else {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                }
                onRequestError(request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d(TAG, "onPageFinished:" + url);
                LogUtils.d(TAG, "onPageFinished Title:" + view.getTitle());
                // Recomputed after every page load, so the arrow reflects the current history.
                if (view.canGoBack()) {
                    LogUtils.d(TAG, "onPageFinished canGoBack");
                    backContent.setBackgroundResource(R.drawable.passport_back_bg);
                    backContent.setOnClickListener(IGGPassportWebViewActivity.this);
                } else {
                    LogUtils.d(TAG, "onPageFinished !canGoBack");
                    backContent.setBackgroundResource(R.drawable.icon_back_disabled);
                    backContent.setOnClickListener(null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, url);
                // Only redirects to the result URL end the flow; any other URL loads normally.
                if (url != null && url.startsWith(IGGURLHelper.getIGGPassportResultURL())) {
                    String params = URI.create(url).getQuery();
                    // A result URL without a query sets no result but still finishes, so the
                    // caller receives the default canceled result.
                    if (params != null) {
                        String[] paramArray = params.split("&");
                        try {
                            String token = "";
                            String msg = "";
                            String code = "";
                            int p = 0;
                            int len = paramArray.length;
                            while (p < len) {
                                String item = paramArray[p];
                                int pos = item.indexOf("=");
                                // For "code=0&token=abc" this yields code "0" and token "abc"; an
                                // item without '=' makes substring throw, and the catch reports
                                // that as IGG_PASSPORT_AUTH_UNKNOWN.
                                String key = item.substring(0, pos);
                                String value = item.substring(pos + 1);
                                if (QUERY_CODE.equals(key)) {
                                    code = value;
                                } else if (QUERY_MSG.equals(key)) {
                                    msg = value;
                                } else if (QUERY_TOKEN.equals(key)) {
                                    token = value;
                                }
                                p++;
                            }
                            // Only code "0" counts as success; any other or missing code is a
                            // failure carrying that code, so an absent code arrives as an empty
                            // string.
                            if (SUCCESS_CODE.equals(code)) {
                                setResult(IGGPassportLoginManager.RESULT_CODE_SUCEESS, code, msg, token);
                            } else {
                                setResult(IGGPassportLoginManager.RESULT_CODE_FAILED, code, msg, token);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            setResult(IGGPassportLoginManager.RESULT_CODE_FAILED, IGGAccountErrorCode.IGG_PASSPORT_AUTH_UNKNOWN, "", "");
                        }
                    }
                    finish();
                }
                // Returns the WebViewClient default, so the WebView still starts loading the
                // result URL while the activity finishes.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        String authUrl = IGGURLHelper.getIGGPassportAuthURL();
        String currentTimeZone = TimeZone.getDefault().getID();

        if (IGGPassportScenario.IGGPassportScenarioLogin.getScenario() == passportParamsProxy.getScenario()) {
            // Sign-in fills three slots: the action, the device time zone ID, and the auditing
            // flag as 1 or 0. Binding uses the plain auth URL with only the action and time zone.
            authUrl = String.format(IGGURLHelper.getIGGPassportAuthURLWtihAudting(), "sign_in", currentTimeZone, passportParamsProxy.getIsForAudting() ? TRUE : FALSE);
        } else if (IGGPassportScenario.IGGPassportScenarioBinding.getScenario() == passportParamsProxy.getScenario()) {
            authUrl = String.format(authUrl, "bind", currentTimeZone);
        } else {
            // An unknown scenario keeps the unformatted auth URL and still loads it.
            LogUtils.e(TAG, "unknown scenario:" + passportParamsProxy.getScenario());
        }

        // Headers are signed against the final URL, after scenario formatting, so the formatted
        // query is part of the signature.
        Map<String, String> params = passportParamsProxy.getHeaders(authUrl);
        Map<String, String> headers = new HashMap<String, String>(params.size());
        for (String key : params.keySet()) {
            headers.put(key.toLowerCase(Locale.US), params.get(key));
        }
        wvContent.loadUrl(authUrl, headers);
    }

    @JavascriptInterface
    public void closePanel() {
        // Called by page script; reports a user cancel with an empty code and token.
        setResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, "", "", "");
        finish();
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        LogUtils.d(TAG, "setTitle(Javascript) Title:" + title);
        // Bridge calls arrive off the UI thread, so the title view is updated through
        // runOnUiThread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleContent.setText(title);
            }
        });
    }

    private void onRequestError(WebResourceRequest request) {
        // Ignored errors leave the page open; a login-page error reports
        // IGG_PASSPORT_AUTH_ERROR_FOR_WEB_PAGE and closes the activity.
        if (isIgnoreReceivedErrorByRequest(request)) return;
        setResult(IGGPassportLoginManager.RESULT_CODE_FAILED, IGGAccountErrorCode.IGG_PASSPORT_AUTH_ERROR_FOR_WEB_PAGE, "", "");
        finish();
    }

    /**
     * 忽略掉 WebViewClient 中与登录页无关的请求错误回调
     */
    private boolean isIgnoreReceivedErrorByRequest(WebResourceRequest request) {
        // Below API 21 every error is ignored; otherwise only requests whose URL contains
        // embed/login/index count, so failing images or scripts elsewhere do not end the flow.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || TextUtils.isEmpty(request.getUrl().toString()) || !request.getUrl().toString().contains("embed/login/index");
    }

    /**
     * The result intent always carries KEY_EXCEPTION_CODE and KEY_TOKEN, as empty strings when
     * there is nothing to report.
     */
    private void setResult(int resultCode, String code, String msg, String token) {
        Intent intent = new Intent();
        intent.putExtra(IGGPassportLoginManager.KEY_EXCEPTION_CODE, code);
        intent.putExtra(IGGPassportLoginManager.KEY_TOKEN, token);
        setResult(resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The header back area and the close icon both cancel. The arrow image inside only steps
        // back through page history, and only while onPageFinished has attached this listener.
        if(id==R.id.rl_back || id==R.id.iv_close){
            setResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, "", "", "");
            finish();
        }
        if(id==R.id.iv_back_content){
            wvContent.goBack();
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key records a cancel result, then the default back handling closes the
        // activity, so the key never steps back within the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, "", "", "");
        }
        return super.onKeyDown(keyCode, event);
    }
}
