/*
 * Builds service URLs for the SDK and holds static tables of hosts per family and of data-center
 * fragments. The static initializer fills in defaults, and initMaps can later replace them with
 * values from the application's manifest meta-data. Passport URLs are delegated to IGGEnvHelper.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGEnvHelper;
import com.syvitia.sdk.IGGSDKConstant;

import java.util.HashMap;
import java.util.Map;

public class IGGURLHelper {

    private static final String TAG = "IGGURLHelper";

    /**
     * Default host for each family, which initMaps may override.
     */
    private static Map<IGGSDKConstant.IGGFamily, String> hostsMap = new HashMap<>();
    /**
     * Data-center fragments, each beginning with a hyphen and ending with a dot. initMaps may
     * override them.
     */
    private static Map<IGGSDKConstant.IGGIDC, String> idcsMap = new HashMap<>();

    static {
        hostsMap.put(IGGSDKConstant.IGGFamily.IGG, "vendor.example");
        hostsMap.put(IGGSDKConstant.IGGFamily.FP, "partner.example");

        idcsMap.put(IGGSDKConstant.IGGIDC.TW, "-tw.");
        idcsMap.put(IGGSDKConstant.IGGIDC.SG, "-sg.");
        idcsMap.put(IGGSDKConstant.IGGIDC.EU, "-eu.");
    }

    public static final String IGG_FAMILY_HOST = "igg_family_host";
    public static final String FP_FAMILY_HOST = "fp_family_host";
    public static final String TW_IDC = "tw_idc";
    public static final String SG_IDC = "sg_idc";
    public static final String EU_IDC = "eu_idc";

    public static final int HTTPS_CGI_IGG_DNS = 1;
    public static final int HTTP_CGI_IGG_DNS = 2;

    public static final int HTTPS_STANDBY_CGI_IGG_DNS = 3;
    public static final int HTTP_STANDBY_CGI_IGG_DNS = 4;

    /**
     * Each current map value is passed as the default to getString, so calling this again leaves
     * unchanged any entry whose key is absent from the meta-data.
     */
    public static void initMaps(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data at all, every built-in default is kept.
            if (appInfo.metaData == null) return;
            // A NameNotFoundException leaves the defaults intact, and a missing meta-data entry
            // keeps its earlier value.
            hostsMap.put(IGGSDKConstant.IGGFamily.IGG, appInfo.metaData.getString(IGG_FAMILY_HOST, hostsMap.get(IGGSDKConstant.IGGFamily.IGG)));
            hostsMap.put(IGGSDKConstant.IGGFamily.FP, appInfo.metaData.getString(FP_FAMILY_HOST, hostsMap.get(IGGSDKConstant.IGGFamily.FP)));

            idcsMap.put(IGGSDKConstant.IGGIDC.TW, appInfo.metaData.getString(TW_IDC, idcsMap.get(IGGSDKConstant.IGGIDC.TW)));
            idcsMap.put(IGGSDKConstant.IGGIDC.SG, appInfo.metaData.getString(SG_IDC, idcsMap.get(IGGSDKConstant.IGGIDC.SG)));
            idcsMap.put(IGGSDKConstant.IGGIDC.EU, appInfo.metaData.getString(EU_IDC, idcsMap.get(IGGSDKConstant.IGGIDC.EU)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static String getDeviceRegisterAPI(String appIdHash) {
        return "http://push.vendor.example".concat(appIdHash);
    }

    /**
     * Empty arguments are only logged, and the URL is still built. String.format writes a null
     * argument as "null", so a null gameID ends the path with "/null".
     */
    public static String getRealNameVerificationURL(String accessKey, String iggID, String gameID) {
        if (TextUtils.isEmpty(accessKey)) {
            Log.e(TAG, "accessKey is empty!");
        }

        if (TextUtils.isEmpty(iggID)) {
            Log.e(TAG, "iggId is empty!");
        }

        if (TextUtils.isEmpty(gameID)) {
            Log.e(TAG, "gameId is empty!");
        }
        String url = String.format("https://verify.portal.example/api/v1/get-verify-state/%s/%s/%s", accessKey, iggID, gameID);
        Log.i(TAG, "RealNameVerificationURL:" + url);
        return url;
    }

    /**
     * All four passport getters pass straight through to IGGEnvHelper.
     */
    public static String getIGGPassportAuthURL() {
        return IGGEnvHelper.getIGGPassportAuthURL();
    }

    public static String getIGGPassportAuthURLWtihAudting() {
        return IGGEnvHelper.getIGGPassportAuthURLWtihAudting();
    }

    public static String getIGGPassportHost() {
        return IGGEnvHelper.getIGGPassportHost();
    }

    public static String getIGGPassportResultURL() {
        return IGGEnvHelper.getIGGPassportResultURL();
    }

}
