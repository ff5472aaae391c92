/*
 * Produces a device id that stays the same across calls. getUDID looks for a saved udid in two
 * places: the IGGDeviceStorage store and a file on shared external storage. If one place has it,
 * the value is copied into the other. Only when both are empty does it pick a new value, either
 * the advertising id or a random UUID, and each of those has its own store-and-file pair that is
 * checked first. External files live under the external storage root in a folder named after the
 * package. They are read or written only up to Android 9 and only with WRITE_EXTERNAL_STORAGE
 * granted, so on newer systems the storage copy alone keeps the id.
 */
package com.syvitia.sdk.deviceid;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.tsh.util.PermissionHelper;
import com.syvitia.util.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class IGGDeviceIdCreater {
    private static final String TAG = "IGGDeviceIdCreater";
    private static final String FILE_CACHE_UDID_NAME = "/udid.info";
    private static final String FILE_CACHE_ADID_NAME = "/adid.info";
    private static final String FILE_CACHE_UUID_NAME = "/gameinfo.properties";
    private IGGDeviceStorage deviceStorage;
    private Context context;

    /**
     * Must be constructed while UnityPlayer.currentActivity is set. Only its application context
     * is kept.
     */
    public IGGDeviceIdCreater() {
        this.context = UnityPlayer.currentActivity.getApplicationContext();
        this.deviceStorage = new IGGDeviceStorage(context);
    }

    /**
     * isForceUseUUID only matters while no udid has been saved yet. Once either place holds one,
     * the flag has no effect.
     */
    public String create(boolean isForceUseUUID) {
        Log.i(TAG, "isForceUseUUID:" + isForceUseUUID);
        return getUDID(isForceUseUUID);
    }

    private String getUDID(boolean isForceUseUUID) {
        String udidFromExternalStorage = getUDIDFromExternal();
        String udidFromPrefs = deviceStorage.getUDID();
        String udid = "";
        // Both places empty means a new id is created. If only the store has it, it is copied to
        // the file. If only the file has it, it is copied to the store.
        if (TextUtils.isEmpty(udidFromExternalStorage) && TextUtils.isEmpty(udidFromPrefs)) {
            if (isForceUseUUID) {
                udid = getUUID();
            } else {
                udid = getADID();
                if (TextUtils.isEmpty(udid)) {
                    Log.i(TAG, "ADID empty.");
                    udid = getUUID();
                }
            }
            // An empty result is not saved, so the next call tries again.
            if (!TextUtils.isEmpty(udid)) {
                deviceStorage.setUDID(udid);
                saveUDIDToExternal(udid);
            }
        } else {
            if (!TextUtils.isEmpty(udidFromPrefs) && TextUtils.isEmpty(udidFromExternalStorage)) {
                udid = udidFromPrefs;
                saveUDIDToExternal(udidFromPrefs);
            } else if (TextUtils.isEmpty(udidFromPrefs) && !TextUtils.isEmpty(udidFromExternalStorage)) {
                udid = udidFromExternalStorage;
                deviceStorage.setUDID(udidFromExternalStorage);
            } else {
                // When both places hold a value, the store wins even if the file differs, and the
                // file is left unchanged.
                udid = udidFromPrefs;
            }
        }
        return udid;
    }

    /**
     * The lookup order is adid.info, then the storage copy, then a live advertising-id lookup. A
     * fresh result is saved to both places. A null or empty return makes getUDID fall back to a
     * UUID.
     */
    private String getADID() {
        String adid = getADIDFromExternal();
        if (!TextUtils.isEmpty(adid)) {
            Log.i(TAG, "create ADID(File ExternalStorage):" + adid);
            return adid;
        }
        adid = deviceStorage.getADID();
        if (!TextUtils.isEmpty(adid)) {
            Log.i(TAG, "create ADID(IGGDeviceStorage):" + adid);
            return adid;
        }
        // getAdvertisingIdInfo may return null. Then adid keeps the null or empty value read from
        // storage.
        AdvertisingIdClient.Info info = DeviceUtil.getAdvertisingIdInfo(context);
        if (info != null) {
            adid = info.getId();
        }
        if (!TextUtils.isEmpty(adid)) {
            deviceStorage.setADID(adid);
            saveADIDToExternal(adid);
        }
        return adid;
    }

    private String getUUID() {
        String uuidFromExternalStorage = getUUIDFromExternalUUID();
        if (!TextUtils.isEmpty(uuidFromExternalStorage)) {
            Log.i(TAG, "create UUID(File ExternalStorage):" + uuidFromExternalStorage);
            return uuidFromExternalStorage;
        }
        String uuidFromPrefs = deviceStorage.getUUID();
        if (!TextUtils.isEmpty(uuidFromPrefs)) {
            Log.e(TAG, "get UUID(IGGDeviceStorage):" + uuidFromPrefs);
            return uuidFromPrefs;
        }
        // The fresh UUID is stored in both places so that later calls return the same value.
        String uuid = UUID.randomUUID().toString();
        deviceStorage.setUUID(uuid);
        saveUUIDToExternal(uuid);
        return uuid;
    }

    private String getUDIDFromExternal() {
        return getIDFromExternal("UDID", externalUDIDFile());
    }

    private String getADIDFromExternal() {
        return getIDFromExternal("ADID", externalADIDFile());
    }

    private String getUUIDFromExternalUUID() {
        return getIDFromExternal("UUID", externalUUIDFile());
    }


    /**
     * Passes the current file content so that saveIDToExternal can skip the write when it already
     * matches.
     */
    private void saveUDIDToExternal(String id) {
        saveIDToExternal(externalUDIDFile(), getUDIDFromExternal(), id);
    }

    private void saveADIDToExternal(String id) {
        saveIDToExternal(externalADIDFile(), getADIDFromExternal(), id);
    }

    private void saveUUIDToExternal(String id) {
        saveIDToExternal(externalUUIDFile(), getUUIDFromExternalUUID(), id);
    }

    private File externalADIDFile() {
        // The constants start with a slash, so the joined path has a double slash. java.io.File
        // collapses it, giving a path like root/com.example.game/adid.info.
        return new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_ADID_NAME);
    }

    private File externalUUIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_UUID_NAME);
    }

    private File externalUDIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_UDID_NAME);
    }

    private String getIDFromExternal(String idName, File file) {
        String id = "";
        // SDK_INT above P means Android 10 or later. There, or without the permission, the file is
        // not touched and an empty id is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                || (PermissionHelper.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            return id;
        }
        // If storage is not mounted, id stays empty.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            if (!file.exists()) {
                return "";
            }
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] buf = new byte[fis.available()];
                fis.read(buf);
                fis.close();
                // The file's bytes become the id unchanged, decoded with the platform default
                // charset, so any extra characters such as a trailing newline become part of the
                // id.
                id = new String(buf);
                Log.i(TAG, "FromExternal " + idName + ":" + id);
            } catch (Exception e) {
                Log.e(TAG, "FromExternal " + idName + " fail!");
                e.printStackTrace();
            }
        }
        return id;
    }

    private void saveIDToExternal(File file, String preID, String id) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                || (PermissionHelper.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            return;
        }

        // Empty ids are never written.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        File f;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + DeviceUtil.getAppPackageName(context);
            f = new File(path);
            if (!f.exists()) {
                // Creates only the package folder. Its parent, the external storage root, must
                // already exist.
                f.mkdir();
            }
            if (!file.exists()) {
                write(file, id);
            } else {
                // Rewrites only when the content differs from preID, the value just read back. For
                // example, a file already holding abc is left alone when abc is saved again.
                if (!(TextUtils.equals(preID, id))) {
                    write(file, id);
                }
            }
        }
    }

    private void write(File file, String content) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Writes the id's bytes with no newline, matching how getIDFromExternal reads them
            // back.
            fos.write(content.getBytes());
            Log.i(TAG, "save id success");
        } catch (Exception e) {
            e.getStackTrace();
            Log.e(TAG, "save id failed");
        }
    }
}
