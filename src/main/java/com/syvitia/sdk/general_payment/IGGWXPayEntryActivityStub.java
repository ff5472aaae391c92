/*
 * Receives WeChat's callback activity intents, passes them to the WeChat SDK's IWXAPI, and turns a
 * pay response into an ACTION_WX_PAY_RESULT broadcast that only this app's receivers get. The
 * broadcast carries the error code and text, plus the prepay id and ext data when the response is
 * a PayResp. Every path, whether request, response or foreign intent, ends by finishing the
 * activity. A subclass only supplies the app id.
 */
package com.syvitia.sdk.general_payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts the subclass (<package>.wxapi.WXPayEntryActivity) with the result of a payment.
 * The pay response goes out, as WeChat gave it, in the ACTION_WX_PAY_RESULT broadcast to this
 * app; then the activity finishes.
 */
public abstract class IGGWXPayEntryActivityStub extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "IGGWXPayEntry";
    public static final String ACTION_WX_PAY_RESULT = "ACTION_WX_PAY_RESULT";
    public static final String KEY_ERR_CODE = "errCode";
    public static final String KEY_ERR_STR = "errStr";
    public static final String KEY_PREPAY_ID = "prepayId";
    public static final String KEY_EXT_DATA = "extData";

    private IWXAPI api;

    /**
     * The game's WeChat app id.
     */
    public abstract String appId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The IWXAPI is created before the first handleIntent, so appId() must already work in
        // onCreate.
        api = WXAPIFactory.createWXAPI(this, appId());
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the latest intent rather than the one the activity
        // was created with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent that WeChat did not send carries no response.
        if (!api.handleIntent(intent, this)) {
            Log.w(TAG, "not a WeChat intent");
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp type:" + resp.getType() + " errCode:" + resp.errCode);
        // Only pay responses are broadcast; any other response type just closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent result = new Intent(ACTION_WX_PAY_RESULT);
            // setPackage limits the broadcast to receivers in this app.
            result.setPackage(getPackageName());
            result.putExtra(KEY_ERR_CODE, resp.errCode);
            result.putExtra(KEY_ERR_STR, resp.errStr);
            // Prepay id and ext data are added only for a PayResp; receivers get no such extras
            // otherwise.
            if (resp instanceof PayResp) {
                result.putExtra(KEY_PREPAY_ID, ((PayResp) resp).prepayId);
                result.putExtra(KEY_EXT_DATA, ((PayResp) resp).extData);
            }
            sendBroadcast(result);
        }
        finish();
    }
}
