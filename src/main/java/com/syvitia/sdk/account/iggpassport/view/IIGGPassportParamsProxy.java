package com.syvitia.sdk.account.iggpassport.view;

import java.io.Serializable;
import java.util.Map;

/**
 * What IGGPassportWebViewActivity needs to open the passport page; passed to it as an extra.
 */
public interface IIGGPassportParamsProxy extends Serializable {
    int getScenario();

    boolean getIsForAudting();

    String getUserAgent();

    int getHeaderBackground();

    Map<String, String> getHeaders(String api);
}
