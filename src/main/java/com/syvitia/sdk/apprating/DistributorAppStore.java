/*
 * Sends the player to this app's listing in a distributor's market. openStoreWithConfirmation
 * first shows a localized yes/no AlertDialog on the current Unity activity, and its positive
 * button reports onOK and then calls openStore. openStore checks whether the market's package is
 * installed. If it is, it fires a market details intent for the running app's own package, pinned
 * to that market. If the package is missing, or starting that intent throws, control moves to
 * openBrowser with webURL.
 */
package com.syvitia.sdk.apprating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.syvitia.sdk.utils.common.IGGLocalizationHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens this game's page in a distributor's market app. If that market app is not installed or
 * cannot open the link, it opens webURL in a browser instead.
 */
public class DistributorAppStore {

    private static final String TAG = "DistributorAppStore";
    private String name;//distributor(market) name
    /**
     * Used here only as the key passed to the localization helper when the dialog strings are
     * looked up.
     */
    private String gameID;
    /**
     * Package name of the market app, used both to test whether it is installed and to pin the
     * intent to it.
     */
    private String bundleId;
    private String webURL;//Market detail url

    public DistributorAppStore(String name, String gameID, String bundleId, String webURL) {
        this.name = name;
        this.gameID = gameID;
        this.bundleId = bundleId;
        this.webURL = webURL;
    }

    public void openStore() {
        // A null or empty bundleId never matches an installed package name, so that case goes
        // straight to the browser.
        if(isMarketInstall(bundleId))
            openStore(getAppPackageName(),bundleId);
        else {
            openBrowser();
        }
    }

    public void openStoreWithConfirmation(IGGAppRatingConfirmationListener listener){
            // The goto_market_tip text is used as a format string with name as its only argument,
            // so any placeholders in it must be satisfiable by that one string.
            AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                    .setTitle(String.format(IGGLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "goto_market_tip"), name))
                    .setNegativeButton(IGGLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate_later"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onCancel();
                        }
                    }).setPositiveButton(IGGLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // onOK is reported before the store is opened, so it fires even if
                            // opening the store later falls back or fails.
                            listener.onOK();
                            openStore();
                        }
                    }).create();
            // Back press or an outside tap closes the dialog without calling either listener
            // method.
            dialog.setCancelable(true);
            dialog.show();
    }

    private void openStore(String localPackageName,String distributorPackageName) {
        try {

            // With no package name of its own there is nothing to look up, so this returns without
            // the browser fallback.
            if( TextUtils.isEmpty(localPackageName) ){
                return ;
            }
            Uri uri = Uri.parse("market://details?id=" + localPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if(!TextUtils.isEmpty(distributorPackageName)) {
                // Pinning the package keeps other store apps from handling the link. If the market
                // cannot resolve it, startActivity throws and the catch opens the browser.
                intent.setPackage(distributorPackageName);
            }
            // Starts the market in its own task instead of on top of the game's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openBrowser();
        }
    }

    private String getAppPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }

    //检查包名是否安装
    private boolean isMarketInstall(String distributorPackageName){
        // Flag 0 asks only for basic package info, since only package names are compared.
        List<PackageInfo> packageInfos = UnityPlayer.currentActivity.getPackageManager().getInstalledPackages( 0 );
        List packageNames = new ArrayList();
        if(packageInfos != null){
            for( PackageInfo info : packageInfos){
                packageNames.add(info.packageName);
            }
        }
        return packageNames.contains( distributorPackageName );
    }

    private void openBrowser(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // No package is set, so the system picks any app able to view the URL.
        intent.setData(Uri.parse(webURL));
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public interface IGGAppRatingConfirmationListener {
        void onOK();
        void onCancel();
    }
}
