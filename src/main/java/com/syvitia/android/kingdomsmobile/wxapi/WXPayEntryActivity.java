/*
 * Supplies the WeChat app id that the inherited pay entry stub reads through its appId() override.
 */
package com.syvitia.android.kingdomsmobile.wxapi;

import com.syvitia.sdk.general_payment.IGGWXPayEntryActivityStub;

public class WXPayEntryActivity extends IGGWXPayEntryActivityStub {
    @Override
    public String appId() {
        return "YOUR_WECHAT_APP_ID";
    }
}
