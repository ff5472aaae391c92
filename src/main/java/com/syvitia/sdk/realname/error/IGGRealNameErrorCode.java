package com.syvitia.sdk.realname.error;

/**
 * Errors likely to occur during real-name verification.
 *
 *
 */
public interface IGGRealNameErrorCode {

    /**
     * Default error when any error occurs.
     */
    public static final String VERIFICATION_ERROR_FOR_UNKNOW = "290101";

    /**
     * Default error when any error occurs for state pool.
     */
    public static final String STATE_ERROR_FOR_UNKNOW = "290102";

    /**
     * Error message when from request server not network to operation.
     */
    public static final String STATE_ERROR_FOR_REQUEST_SERVER_NETWORK = "290103";

    /**
     * Error message when from remote data.
     */
    public static final String STATE_ERROR_FOR_REMOTE_DATA = "290104";

}
