package com.syvitia.sdk.service.request;

import com.syvitia.sdk.error.IGGWrapperException;
import com.syvitia.sdk.service.IGGUserAgentGenerator;
import com.syvitia.tsh.net.ClientFactory;
import com.syvitia.tsh.net.ResponseListener;
import com.syvitia.tsh.net.TshHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Base of the SDK's backend services: form POSTs with the SDK's user agent.
 */
public class IGGService {

    /** No answer came: the network or the server is unreachable. */
    public static final String NETWORK_ERROR = "4000";
    /** The server answered, but not with 200. */
    public static final String REMOTE_ERROR = "5000";
    /** Anything else that stopped the request. */
    public static final String UNKNOWN_ERROR = "1000";

    public interface HeaderDelegate {
        HashMap<String, String> getHeader();
    }

    public interface GeneralRequestListener {
        void onGeneralRequestFinished(IGGWrapperException exception, Integer responseCode, String responseString);
    }

    /**
     * Sends params as a form POST off the main thread, with the delegate's headers. The listener,
     * called on that thread, gets the none exception, 200 and the answer's text; otherwise an
     * exception with NETWORK_ERROR, REMOTE_ERROR or UNKNOWN_ERROR, no code and "".
     */
    protected void postRequest(final String url, final HashMap<String, String> params,
                               final HeaderDelegate headerDelegate, final GeneralRequestListener listener) {
        final String userAgent = new IGGUserAgentGenerator().generate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TshHttpClient client = new ClientFactory().createClient();
                client.setUserAgent(userAgent);
                client.post(url, headerDelegate.getHeader(), params, new ResponseListener() {
                    @Override
                    public void onProgress(float percent) {
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                        listener.onGeneralRequestFinished(IGGWrapperException.noneException(),
                                HttpURLConnection.HTTP_OK, new String(data, StandardCharsets.UTF_8));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // TshHttpClient reports an answer other than 200 as a plain Exception.
                        String code = e instanceof IOException ? NETWORK_ERROR
                                : e instanceof RuntimeException ? UNKNOWN_ERROR : REMOTE_ERROR;
                        listener.onGeneralRequestFinished(IGGWrapperException.exception(code), null, "");
                    }
                });
            }
        }).start();
    }
}
