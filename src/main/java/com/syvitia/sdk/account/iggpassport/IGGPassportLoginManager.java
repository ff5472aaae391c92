/*
 * Holds the request codes, result codes and result-intent keys shared by the code that launches
 * passport authorization and by IGGPassportWebViewActivity, which returns RESULT_CODE_* with
 * KEY_EXCEPTION_CODE and KEY_TOKEN extras.
 */
package com.syvitia.sdk.account.iggpassport;

/**
 * IGGPassportLoginManager
 */
public class IGGPassportLoginManager {
    private static final String TAG = "IGGPassportLoginManager";

    // 当前sdk版本
    public static final int VERSION = 1;
    // 调起内置IGG授权页的REQUEST_CODE
    public static final int REQUEST_CODE_LOGIN = 16641;
    /**
     * Binding counterpart of REQUEST_CODE_LOGIN; the activity never reads request codes and simply
     * returns its result under whichever one it was started with.
     */
    public static final int REQUEST_CODE_BIND = 16642;
    // 用户取消
    public static final int RESULT_CODE_CANCEL = 16899;
    // 授权成功
    public static final int RESULT_CODE_SUCEESS = 16897;
    // 授权失败：其他异常、未知状态
    public static final int RESULT_CODE_FAILED = 16898;
    // 授权成功返回的data的数据, key，授权的token
    public static final String KEY_TOKEN = "IGG_PASSPORT_TOKEN";
    // data数据中的key，授权成功或失败错误码
    public static final String KEY_EXCEPTION_CODE = "KEY_EXCEPTION_CODE";
    // 用户取消行为
    public static final int CANCEL_CODE = 1001;

    // 授权失败,（按实际情况）认为用户有通过授权，但是，由于一些错误，服务器拒绝，导致授权失败
    public static final int AUTH_FAILED_CODE = 1002;

}
