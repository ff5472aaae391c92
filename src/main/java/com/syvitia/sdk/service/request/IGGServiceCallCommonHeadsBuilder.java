package com.syvitia.sdk.service.request;

import java.util.Map;

/**
 * Builds the common IGG headers of a call to api, signed over the api's path, its query and sign.
 */
public interface IGGServiceCallCommonHeadsBuilder {
    Map<String, String> build(String api, Map<String, String> sign);
}
