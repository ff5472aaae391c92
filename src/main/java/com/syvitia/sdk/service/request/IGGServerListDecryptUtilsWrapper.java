/*
 * Lets Unity code call the decryption with the current Unity activity as the context, building a
 * new decryptor per call so no read cursor is shared.
 */
package com.syvitia.sdk.service.request;

import com.unity3d.player.UnityPlayer;

public class IGGServerListDecryptUtilsWrapper {

    public static String decrypt(String data) {
        IGGServerListDecryptUtil util = new IGGServerListDecryptUtil();
        return util.decrypt(UnityPlayer.currentActivity, data);
    }
}
