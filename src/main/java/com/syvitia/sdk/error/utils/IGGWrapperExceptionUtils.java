/*
 * Builds an error whose cause carries underlyingCode as its decimal text code, so 7 becomes code
 * "7".
 */
package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGWrapperException;

public class IGGWrapperExceptionUtils {

    public static IGGWrapperException instantiatedIGGException(String code, String situation, int underlyingCode) {
        return IGGWrapperException.exception(code, situation)
                .underlyingException(IGGWrapperException.exception(String.valueOf(underlyingCode)));
    }
}
