/*
 * Builds the signed header set for passport page requests. build() adds nonce, game and device
 * identifiers, moves query parameters of the path into the signing map, and hands off to
 * addSign(). addSign() merges the headers, the path as Resource and those parameters, then orders
 * them with sort() and compareString() and joins them with buildOrderSignDatas(). It appends the
 * secret key and stores the MD5 as IGG-Sign; IGG-Ver is added afterwards and is not signed.
 */
package com.syvitia.sdk.account.iggpassport.view;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.service.request.IGGServiceCallCommonHeadsBuilder;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * passport的header参数builder，适用于内置的验证页是用webview加载时
 */

public class IGGPassportDefaultCommonHeadsBuilder implements IGGServiceCallCommonHeadsBuilder {

    private static final String TAG = "DefaultCommonHeads";

    private String gameId;        //api key
    private String secretKey;    //secret key
    private String apiVersion;   //version of api needed


    private String udid; //Device physical identification
    private String uiid; //Regular application of unique identification

    public IGGPassportDefaultCommonHeadsBuilder(String apiKey, String secretKey, String api, String udid, String uiid) {
        this.gameId = apiKey;
        this.secretKey = secretKey;
        this.apiVersion = api;

        this.udid = udid;
        this.uiid = uiid;
    }

    @Override
    public Map<String, String> build(String api, Map<String, String> sign) {
        Map<String, String> headMap = new HashMap<>();
        //nonce
        long time = System.currentTimeMillis();
        // The nonce is the current time in milliseconds, so two calls within the same millisecond
        // send the same value.
        headMap.put("IGG-NonceStr", "" + time);

        //game id
        headMap.put("IGG-GameId", gameId);

        //udid： 设备标识
        headMap.put("IGG-UDID", udid);
        Log.i(TAG, "IGG-UDID:" + udid);
        //uiid：应用标识
        headMap.put("IGG-UIID", uiid);

        // 将url中的query参数拆出，加入签名参数，路径作为Resource
        try {
            // For api "/auth?x=1&y=2" the Resource becomes "/auth", and x=1 and y=2 are added to
            // the caller's sign map in place. A pair without '=' throws in substring, and the
            // catch keeps whatever was parsed before it; a value keeps everything after its first
            // '='.
            String[] arr = api.split("\\?");
            if (arr != null && arr.length > 1) {
                api = arr[0];
                String[] arr2 = arr[1].split("&");
                for (String value : arr2) {
                    int pos = value.indexOf("=");
                    sign.put(value.substring(0, pos), value.substring(pos + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        addSign(api, headMap, sign);
        headMap.put("IGG-Ver", this.apiVersion);

        return headMap;
    }


    /**
     * 对结果集中不带req的参数加入签名
     */
    private void addSign(String api, Map<String, String> result, Map<String, String> sign) {
        // Later puts win, so a query parameter named like a header or Resource replaces that value
        // in the signed data but not in the sent header.
        Map<String, String> tmpMap = new HashMap<String, String>();
        if (result != null && result.size() > 0) {
            tmpMap.putAll(result);
        }
        // 将请求接口 路径作为签名元素之一
        if (!TextUtils.isEmpty(api)) {
            Log.i(TAG, "Resource:" + api);
            tmpMap.put("Resource", api);
        }
        if (sign != null && sign.size() > 0) {
            tmpMap.putAll(sign);
        }
        if (tmpMap.size() > 0) {

            Log.i(TAG, "raw data(sign):" + buildOrderSignDatas(sort(tmpMap)));
            // sort map
            String resultSign = new MD5().getMD5ofStr(buildOrderSignDatas(sort(tmpMap)) + secretKey);
            Log.i(TAG, "result(sign):" + resultSign);
            result.put("IGG-Sign", resultSign);
        }
    }

    /**
     * 按照key的字母顺序来排序
     *
     * @param paramsMap 需要排序map
     * @return </br>排完序的map
     */
    private Map<String, String> sort(Map<String, String> paramsMap) {
        //map 排序,字典升序
        Object[] key_arr = paramsMap.keySet().toArray();
        String temp = "";
        // Bubble sort over the key array, swapping neighbours whenever compareString reports the
        // left key as greater, which gives ascending order.
        for (int i = 0; i < key_arr.length - 1; i++) {
            for (int j = 0; j < key_arr.length - i - 1; j++) {
                // 比较两个字符串大小
                if (compareString((String) key_arr[j], (String) key_arr[j + 1])) {
                    // 交换两个字符串位置
                    temp = (String) key_arr[j];
                    key_arr[j] = key_arr[j + 1];
                    key_arr[j + 1] = temp;
                }
            }
        }

        // 按排序后的顺序放入有序map
        Map<String, String> paramsMapSort = new LinkedHashMap<String, String>();
        for (int i = 0; i < key_arr.length; ++i) {
            paramsMapSort.put((String) key_arr[i], paramsMap.get(key_arr[i]));
        }
        return paramsMapSort;
    }


    /**
     * 比较字符串大小 字典升序
     *
     * @return 较大返回true
     */
    private boolean compareString(String str1, String str2) {
        boolean r = false;
        // If either key is null or empty, the pair is reported as not greater, so the sort leaves
        // that pair in its current order.
        if (str1 == null || str2 == null || "".equals(str1) || "".equals(str2))
            return r;
        char[] c1 = str1.toCharArray();
        char[] c2 = str2.toCharArray();

        int len = Math.min(c1.length, c2.length);
        int i;
        for (i = 0; i < len; i++) {
            if (c1[i] > c2[i]) {
                r = true;
                break;
            } else if (c1[i] < c2[i]) {
                r = false;
                break;
            }
        }
        // When one key is a prefix of the other, such as ab and abc, the loop ends without finding
        // a difference and returns false, so their order is whatever the key set produced.
        return r;
    }

    /**
     * 将排序后的参数与其对应值，组合成“参数=参数值”的格式,并且把这些参数用&字符连接起来
     */
    private String buildOrderSignDatas(Map<String, String> map) {
        List<String> mapKeyList = new ArrayList<String>(map.keySet());
        StringBuilder sb = new StringBuilder();
        // Joins all but the last pair with '&' and appends the last one after the loop, so there
        // is no trailing '&'; the map must be non-empty, which addSign checks.
        for (int i = 0; i < mapKeyList.size() - 1; i++) {
            String key = mapKeyList.get(i);
            sb.append(buildKeyValue(key, map.get(key))).append("&");
        }
        String key = mapKeyList.get(mapKeyList.size() - 1);
        sb.append(buildKeyValue(key, map.get(key)));
        return sb.toString();
    }

    /**
     * 排序后的参数与其对应值，组合成“参数=参数值”的格式
     */
    private String buildKeyValue(String key, String value) {
        return key + "=" + value;
    }


}
