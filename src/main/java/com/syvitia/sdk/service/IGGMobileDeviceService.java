/*
 * Sends mobile-device requests to the backend through the inherited postRequest and reports
 * results to caller-supplied listeners. registerDevice gathers the caller's ids and tokens
 * together with device, locale and carrier details into form parameters. On failure, it maps the
 * error code to a registration-specific error before calling its listener. markMessage posts a
 * message id and state, then parses the JSON reply itself to choose between success and several
 * error codes. Both calls attach headers from IGGMobileDeviceRequestHeaders, which reads two
 * device identifiers from the push helper each time getHeader runs.
 */
package com.syvitia.sdk.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.error.IGGWrapperException;
import com.syvitia.sdk.error.utils.IGGWrapperExceptionUtils;
import com.syvitia.sdk.push.IGGPushNotificationHelper;
import com.syvitia.sdk.service.error.IGGMobileDeviceServiceErrorCode;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 
 * A subclass of {@link com.syvitia.sdk.service.request.IGGService IGGService}
 * that provides API for handling backend tasks with mobile device registration.
 * <p>
 *
 */
public class IGGMobileDeviceService extends IGGService {

	protected static final String TAG = "IGGMobileDeviceService";
	
    public interface DeviceListener {
        public void onSuccessListener(IGGWrapperException err, String errCode, String errMsg);
    }

    /**
     * Receives the remapped error on failure, or the unchanged none exception on success.
     */
    public interface DeviceRegistrationListener {
        public void onDeviceRegistrationFinished(IGGWrapperException err);
    }

    public interface DeviceUnregistrationListener {
        public void onDeviceUnregistrationFinished(IGGWrapperException err);
    }
    
    public interface MessageMarkingListener {
        public void onMessageMarkingFinished(IGGWrapperException err);
    }
    
    /**
     * 
     * Register device and/or upload registration data to IGG backend.
     * The DeviceRegistrationListener receives the backend response.
     * <p>
     *
     * @param container
     *      Context for the deviceRegistrationExtraData container.
     *
     * @param gameId
     *      Game Id for registration.
     *
     * @param deviceType
     *      Device type for registration.
     *
     * @param pushToken
     *      Push token for registration.
     *
     * @param oldPushToken
     *      Old push token for registration.
     *
     * @param iggId
     *      IGG ID.
     *
     * @param adId
     *      Android Advertising ID
     *
     * @param listener
     *      Callback listener.
     *
     */
    public void registerDevice(Context container, String gameId, String deviceType, String pushToken, String oldPushToken,
						String iggId, String adId, DeviceRegistrationListener listener) {

        String strURL = IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php");

        HashMap<String, String> params = new HashMap<>();
        params.put("d_type", deviceType);
        params.put("iggid", iggId);
        Log.i(TAG, "g_id value: " + gameId);
        params.put("g_id", gameId);
        Log.i(TAG, "d_regid value: " + pushToken);
        params.put("d_regid", pushToken);
        Log.i(TAG, "d_old_regid value: " + oldPushToken);
        // The old token is sent only when it is non-empty, so a call without one omits d_old_regid
        // entirely.
        if(!TextUtils.isEmpty(oldPushToken)){
        	params.put("d_old_regid", oldPushToken);
        }
        Log.i(TAG, "tz_timezone value: " + DeviceUtil.getTimeZoneOffset());
        // The offset is turned into text by string concatenation because every parameter value is
        // a String.
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        Log.i(TAG, "d_country value: " + DeviceUtil.getCountryCode(container).toUpperCase(Locale.US));
        // Upper-casing with Locale.US makes the result independent of the device's default locale
        // rules.
        params.put("d_country", DeviceUtil.getCountryCode(container).toUpperCase(Locale.US));
        
        Log.e(TAG, "d_language: " + DeviceUtil.getLanguage(container).toUpperCase(Locale.US));
        
        params.put("d_language", DeviceUtil.getLanguage(container).toUpperCase(Locale.US));
        
        if (null == container) {
            Log.e(TAG, "context value: null ");
        }

        Log.i(TAG, "IGGID value: " + iggId);

        // The nickname field also carries the IGG id.
        params.put("nickname", iggId);

        Log.i(TAG, "d_adid value:" + adId);
        params.put("d_adid", adId);

        Log.i(TAG, "d_serial_id: " + DeviceUtil.getDeviceSerial());
        params.put("d_serial_id", DeviceUtil.getDeviceSerial());

        Log.i(TAG, "d_model: " + android.os.Build.MODEL);
        params.put("d_model", android.os.Build.MODEL);

        // Any exception from the telephony calls below, including one caused by a null manager, is
        // caught and leaves that value as an empty string.
        TelephonyManager tm = (TelephonyManager) container.getSystemService(Context.TELEPHONY_SERVICE);

        Log.i(TAG, "d_manufacturer: " + android.os.Build.MANUFACTURER);
        params.put("d_manufacturer", android.os.Build.MANUFACTURER);

        Log.i(TAG, "d_os_version: " + android.os.Build.VERSION.RELEASE);
        params.put("d_os_version", android.os.Build.VERSION.RELEASE);

        String operatorCode = "";
        try {
            operatorCode = tm.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "d_operator_code: " + operatorCode);
        params.put("d_operator_code", operatorCode);

        String operatorName = "";
        try {
            operatorName = tm.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "d_operator_name: " + operatorName);
        params.put("d_operator_name", operatorName);

        // A new header delegate is created per request, so the identifiers are read from the push
        // helper when headers are requested.
        super.postRequest(strURL, params, new IGGMobileDeviceRequestHeaders(container), new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGWrapperException exception, Integer responseCode, String responseString) {
                Log.i(TAG, "registerDevice responseString:" + responseString);
                // Only failures are remapped; a none exception reaches the listener unchanged.
                if (!exception.isNone()) {
                	exception = exceptionWithRegisterDevice(exception);
                }

                // Call the listener here
                listener.onDeviceRegistrationFinished(exception);
            }
        });
    }
    
    /**
     * Supplies the IGG-UIID and IGG-UDID headers from the push helper for the given context.
     */
    public static class IGGMobileDeviceRequestHeaders implements IGGService.HeaderDelegate {

        private static final String TAG = "PushRequestHeaders";
        
        private Context context;
        private IGGPushNotificationHelper helper;

        public IGGMobileDeviceRequestHeaders(Context container) {

            this.context = container;
            this.helper = new IGGPushNotificationHelper();
        }

        @Override
        public HashMap<String, String> getHeader() {

            HashMap<String, String> headers = new HashMap<>();
            // If either lookup throws, the error is logged and the map is returned with whatever
            // was added before the failure, possibly nothing.
            try {
                headers.put("IGG-UIID", this.helper.getPushUIID(context));
                headers.put("IGG-UDID", this.helper.getPushUDID(context));
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            return headers;
        }
    }
    
    /**
     * Notify IGG backend the state of open / direct push message request,
     * a.k.a the backend logging.
     *
     * @param context
     *      Context for the provider.
     *
     * @param messageId
     *      Message ID.
     *
     * @param state
     *      State of the direct push message request.
     *
     * @param listener
     *      Callback listener.
     *
     */
    public void markMessage(final Context context, String messageId, final String state, final MessageMarkingListener listener) {

        String strURL = IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");

        Log.i(TAG, String.format("Mark state of message %s with %s", messageId, state));

        final HashMap<String, String> params = new HashMap<>();
        // qid carries the message id and q_status carries the state string exactly as given.
        params.put("qid", messageId);
        params.put("q_status", state);

        super.postRequest(strURL, params, new IGGMobileDeviceRequestHeaders(context),  new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGWrapperException exception, Integer responseCode, String responseString) {

            	// The transport exception is not examined; the outcome rests on the body alone.
            	// Any parse failure, missing key or null body lands in the catch and is reported
            	// as a remote-data error.
            	try {
            		Log.i(TAG, "responseString: " + responseString);

            		JSONObject obj = new JSONObject(responseString);

            		String code = obj.getString("errCode");
            		// errCode "0" means the request was accepted. The outcome then comes from
            		// result.return.success, where "1" is success and any other value is a failure
            		// with detail 101.
            		if (code.equals("0")) {

            			obj = obj.getJSONObject("result").getJSONObject("return");

            			String result = obj.getString("success");
            			if (result.equals("1")) {
            				listener.onMessageMarkingFinished(IGGWrapperException.noneException());
            			} else {
                			listener.onMessageMarkingFinished(IGGWrapperExceptionUtils.instantiatedIGGException(IGGMobileDeviceServiceErrorCode.MARK_MESSAGE_ERROR_FOR_FAIL, "10", 101));
            			}
            		} else {
            			// A nonzero code is passed on as the numeric detail, so errCode "3"
            			// becomes 3. A non-numeric code makes parseInt throw and falls into the
            			// catch.
            			listener.onMessageMarkingFinished(IGGWrapperExceptionUtils.instantiatedIGGException(IGGMobileDeviceServiceErrorCode.MARK_MESSAGE_ERROR_FOR_UNKNOW, "10", Integer.parseInt(code)));
            		}

            	} catch (Exception e) {
            		e.printStackTrace();
            		listener.onMessageMarkingFinished(IGGWrapperExceptionUtils.instantiatedIGGException(IGGMobileDeviceServiceErrorCode.MARK_MESSAGE_ERROR_FOR_REMOTE_DATA, "20", 301));
            	}
            }
        });
    }

	/**
	 * Turns a failed registration's exception into a registration error. The category is chosen
	 * from the numeric code, and an exception built from the original code is kept as the
	 * underlying cause.
	 */
	private IGGWrapperException exceptionWithRegisterDevice(IGGWrapperException exception) {
	
		IGGWrapperException iggBException = IGGWrapperException.exception(exception.getCode());
		
		// A code that is not a number leaves errorCode at 0, which falls to the default branch.
		int errorCode = 0;
		try {
			errorCode = Integer.parseInt(exception.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// For example, "6000" yields the network error with "32", "5000" yields the remote-data
		// error with "20", and "abc" or "1234" yields the unknown error with "10".
		switch (errorCode) {
		case 4000:
		case 6000:
			iggBException = IGGWrapperException.exception(IGGMobileDeviceServiceErrorCode.REGISTER_DEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK, "32").underlyingException(iggBException);
			break;
		case 5001:
		case 5000:
			iggBException = IGGWrapperException.exception(IGGMobileDeviceServiceErrorCode.REGISTER_DEVICE_ERROR_FOR_REMOTE_DATA, "20").underlyingException(iggBException);
			break;
		default:
			iggBException = IGGWrapperException.exception(IGGMobileDeviceServiceErrorCode.REGISTER_DEVICE_ERROR_FOR_UNKNOW, "10").underlyingException(iggBException);
			break;
		}
	
		return iggBException;
	}
}
