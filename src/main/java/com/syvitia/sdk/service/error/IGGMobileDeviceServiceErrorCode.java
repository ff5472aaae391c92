/*
 * Holds the string error codes for device registration (2110xx) and message marking (2112xx),
 * split by cause: unknown, network, remote data or failure.
 */
package com.syvitia.sdk.service.error;

/**
 * 设备管理服务错误代码
 */
public interface IGGMobileDeviceServiceErrorCode {

    String REGISTER_DEVICE_ERROR_FOR_UNKNOW = "211001";
    String REGISTER_DEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK = "211002";
    String REGISTER_DEVICE_ERROR_FOR_REMOTE_DATA = "211003";

    String MARK_MESSAGE_ERROR_FOR_UNKNOW = "211201";
    String MARK_MESSAGE_ERROR_FOR_REMOTE_DATA = "211202";
    String MARK_MESSAGE_ERROR_FOR_FAIL = "211203";
}
