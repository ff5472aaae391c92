/*
 * Declares a callback taking a status flag and a token.
 */
package com.syvitia.sdk.unity;

public class IGGNativeUtils {

    public interface GoogleAccountTokenListener {
        void onComplete(boolean status, String token);
    }
}
