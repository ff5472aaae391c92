/*
 * Carries the launch parameters from IGGPassportHelper into IGGPassportWebViewActivity as an
 * intent extra. On request, it produces signed headers for a URL by building a fresh
 * IGGPassportDefaultCommonHeadsBuilder from the stored game, key, version and device values.
 */
package com.syvitia.sdk.account.iggpassport.view;

import com.syvitia.sdk.service.request.IGGServiceCallCommonHeadsBuilder;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认的 IIGGPassportParamsProxy 实现
 */
public class IGGPassportParamsDefaultProxy implements IIGGPassportParamsProxy {
    private int scenario;
    private String gameId;
    private String secretKey;
    private boolean isForAudting;
    private String version;
    private String udid;
    private String uiid;
    private String userAgent;
    private int headerBackground;

    /**
     * Leaves every field at its default: scenario and color 0, flag false, strings null.
     */
    public IGGPassportParamsDefaultProxy() {
    }

    public IGGPassportParamsDefaultProxy(int scenario, String gameId, String secretKey, boolean isForAudting, String version, String udid, String uiid, String userAgent, int headerBackground) {
        this.scenario = scenario;
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.isForAudting = isForAudting;
        this.version = version;
        this.udid = udid;
        this.uiid = uiid;
        this.userAgent = userAgent;
        this.headerBackground = headerBackground;
    }

    @Override
    public int getScenario() {
        return scenario;
    }

    @Override
    public boolean getIsForAudting() {
        return isForAudting;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public int getHeaderBackground() {
        return headerBackground;
    }

    @Override
    public Map<String, String> getHeaders(String api) {
        IGGServiceCallCommonHeadsBuilder commonHeadsBuilder = new IGGPassportDefaultCommonHeadsBuilder(gameId, secretKey, version, udid, uiid);
        // The passport host is stripped so that only the path and query are signed: host +
        // "/embed?a=1" signs Resource "/embed" with a=1. The fresh empty map lets the builder add
        // query pairs without touching shared state.
        return new HashMap<>(commonHeadsBuilder.build(api.replace(IGGURLHelper.getIGGPassportHost(), ""), new HashMap<String, String>()));
    }
}
