/*
 * Gives access to the shared TSHybrid instance and builds its appearance settings from string
 * inputs.
 */
package com.syvitia.sdk.tsh;

import android.text.TextUtils;

import com.syvitia.tsh.IGGTSHybrid;
import com.syvitia.tsh.bean.IGGTSHybridAppearance;

public class TSHHelper {

    public static IGGTSHybrid getTSHybridInstance() {
        return IGGTSHybrid.Companion.sharedInstance();
    }


    /**
     * Icon values are parsed as integer resource ids and skipped when empty or "0"; a non-numeric
     * value throws NumberFormatException. A non-empty colour string is passed on unchanged.
     */
    public static IGGTSHybridAppearance createTSHybridAppearance(String backBtnIcon,
                                                                 String exitBtnIcon, String headerBackgroundColor) {
        IGGTSHybridAppearance appearance = new IGGTSHybridAppearance();
        if (!TextUtils.isEmpty(backBtnIcon) && !TextUtils.equals("0", backBtnIcon)) {
            appearance.setBackBtnIcon(Integer.parseInt(backBtnIcon));
        }
        if (!TextUtils.isEmpty(exitBtnIcon) && !TextUtils.equals("0", exitBtnIcon)) {
            appearance.setExitBtnIcon(Integer.parseInt(exitBtnIcon));
        }
        if (!TextUtils.isEmpty(headerBackgroundColor)) {
            appearance.setHeaderBackgroundColor(headerBackgroundColor);
        }
        return appearance;
    }
}
