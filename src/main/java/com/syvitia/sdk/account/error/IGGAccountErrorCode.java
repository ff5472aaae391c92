package com.syvitia.sdk.account.error;

/**
 * IGGSDK Account
 * 定义错误码的细节
 */
public interface IGGAccountErrorCode {
    /**
     * IGG IggPassport 鉴权失败（未知状态，redirect回来的数据出现问题）
     * 错误码 Code: 114101
     */
    public static final String IGG_PASSPORT_AUTH_UNKNOWN = "114101";
    /**
     * IGG IggPassport 鉴权失败（远程服务请求出现，如token或游戏参数问题）
     * 错误码 Code: 114102
     */
    public static final String IGG_PASSPORT_AUTH_ERROR_REMOTE_SERVICE = "114102";
    /**
     * IGG IggPassport 用户取消鉴权行为
     * 错误码 Code: 114103
     */
    public static final String IGG_PASSPORT_AUTH_USER_CANCELED = "114103";
    /**
     * IGG IggPassport 鉴权失败
     * 错误码 Code: 114104
     */
    public static final String IGG_PASSPORT_AUTH_FAILED = "114104";

    /**
     * IGG IggPassport 鉴权失败（业务逻辑出现问题）
     * 错误码 Code: 114105
     */
    public static final String IGG_PASSPORT_AUTH_ERROR_FOR_BUSINESS = "114105";

    /**
     * IGG IggPassport 鉴权失败（App 不存在，使用内嵌webview来满足鉴权）
     * 错误码 Code: 114106
     */
    public static final String IGG_PASSPORT_AUTH_ERROR_FOR_NOT_INSTALL = "114106";

    /**
     * IGG IggPassport 鉴权失败（Web页出现问题）
     * 错误码 Code: 114107
     */
    public static final String IGG_PASSPORT_AUTH_ERROR_FOR_WEB_PAGE = "114107";
}
