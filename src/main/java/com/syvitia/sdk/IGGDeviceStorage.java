/*
 * Wraps one PreferenceStore file, named by storageName, and reads and writes device identifiers
 * and an emulator flag under fixed literal keys. Every setter is synchronized, and all string
 * setters except setIncreasedDeviceUID turn null into an empty string before writing. Most getters
 * are not synchronized, so a read can run while a write is in progress. Each method goes through
 * the store built in the constructor, so an instance must be constructed with a Context before any
 * get or set call.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.util.Log;

import com.syvitia.tsh.util.PreferenceStore;

/**
 * Keeps every device identifier in one PreferenceStore, each under its own fixed key.
 */
public class IGGDeviceStorage {
    private static final String TAG = "IGGDeviceStorage";

    /**
     * Name of the preference file; public, so other code can open the same file by name.
     */
    public static final String storageName = "IGGSDK_deviceUID_file";
	private PreferenceStore storage = null;

	public IGGDeviceStorage(Context context) {
        // A null context is only logged; construction still goes on and passes it to PreferenceStore.
        if (null == context) {
            Log.e(TAG, "context： null");
        }
        storage = new PreferenceStore(context, storageName);
	}

    /**
     * Reads the "deviceUID" key twice, once for the log line and once for the return value, so a
     * write landing between the two reads can make the logged and returned values differ.
     */
    public String currentDeviceUID() {
        Log.i(TAG, "Read current storage DeviceUID： " + storage.readString("deviceUID"));
        return storage.readString("deviceUID");
    }

    /**
     * Null is written as an empty string, so a later read of "deviceUID" returns that empty
     * string.
     */
    public synchronized void setDeviceUID(String deviceUID) {
        if (deviceUID == null){
            deviceUID = "";
        }
        Log.i(TAG, "Storage setDeviceUID： " + deviceUID);
        storage.writeString("deviceUID", deviceUID);
    }

    public String getIncreasedDeviceUID() {
        return storage.readString("IncreasedDeviceUID");
    }

    /**
     * Unlike the other string setters, a null argument writes nothing and leaves any earlier
     * stored value in place.
     */
    public synchronized void setIncreasedDeviceUID(String deviceUID) {
        if (deviceUID == null) {
            return;
        }
        storage.writeString("IncreasedDeviceUID", deviceUID);
    }

    public synchronized void setUUID(String uuid){
        if (uuid == null){
            uuid = "";
        }
        Log.i(TAG, "Storage uuid： " + uuid);
        storage.writeString("UUID", uuid);
    }

    public String getUUID() {
        return storage.readString("UUID");
    }

    synchronized public void setUDID(String udid) {
        if (udid == null){
            udid = "";
        }
        Log.i(TAG, "Storage UDID： " + udid);
        storage.writeString("UDID", udid);
    }

    /**
     * The only getter that is synchronized; the others read without taking the instance lock.
     */
    synchronized public String getUDID() {
        return storage.readString("UDID");
    }

    synchronized public void setADID(String adid) {
        if (adid == null){
            adid = "";
        }
        Log.i(TAG, "Storage ADID： " + adid);
        storage.writeString("ADID", adid);
    }

    public String getADID() {
        return storage.readString("ADID");
    }

    synchronized public void setEmulatorFlag(boolean bFlag) {
        Log.i(TAG, "Storage setEmulatorFlag： " + bFlag);
        storage.writeBoolean("EmulatorFlag", bFlag);
    }

    public boolean getEmulatorFlag() {
        return storage.readBoolean("EmulatorFlag");
    }

    public String getUIID() {
        return storage.readString("UIID");
    }

    synchronized public void setUIID(String uiid) {
        if (uiid == null){
            uiid = "";
        }
        Log.i(TAG, "Storage UIID： " + uiid);
        storage.writeString("UIID", uiid);
    }
}
