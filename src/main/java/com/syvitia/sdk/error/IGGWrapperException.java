/*
 * Carries the result of an SDK call. noneException and exception build results with an empty or a
 * given code and situation, and underlyingException chains a cause. isNone tells success from
 * error, and toString shows the whole chain, nested.
 */
package com.syvitia.sdk.error;

import android.text.TextUtils;

/**
 * The outcome of an SDK call: "none" (no code) on success, else an error code, the situation it
 * arose in, and the exception under it.
 */
public class IGGWrapperException {
    private final String code;
    private final String situation;
    /**
     * Not final: it is set after construction by underlyingException.
     */
    private IGGWrapperException underlyingException;

    private IGGWrapperException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    public static IGGWrapperException noneException() {
        return new IGGWrapperException("", "");
    }

    public static IGGWrapperException exception(String code) {
        return new IGGWrapperException(code, "");
    }

    public static IGGWrapperException exception(String code, String situation) {
        return new IGGWrapperException(code, situation);
    }

    /**
     * Returns this, so a cause can be attached in the same expression that builds the error, as
     * IGGWrapperExceptionUtils does.
     */
    public IGGWrapperException underlyingException(IGGWrapperException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    /**
     * A null or empty code counts as success; exception("") is therefore none as well.
     */
    public boolean isNone() {
        return TextUtils.isEmpty(code);
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "IGGWrapperException{code=" + code + ", situation=" + situation
                + (underlyingException == null ? "" : ", underlying=" + underlyingException) + "}";
    }
}
