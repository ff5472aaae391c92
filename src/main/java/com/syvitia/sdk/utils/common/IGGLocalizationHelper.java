/*
 * Looks up a localized tip string by key from JSON files bundled in the app assets. The language
 * is read from the game ID: two characters at a fixed position become a language name, and that
 * name picks the asset path. Each asset file is read once per language and kept in a static cache.
 * Its text is then parsed as a JSON object on every lookup. An invalid game ID, an unknown
 * language code or a failed lookup falls back to English or to an empty string.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class IGGLocalizationHelper {
    private static final String TAG = "IGGLocalizationHelper";
    /**
     * Maps a language name to the raw JSON text of its asset file. Entries are never removed, and
     * a failed read stores nothing, so the next call tries again.
     */
    private static HashMap<String, String> tipsCache = new HashMap<>();

    /**
     * Only the length is checked, and it must be 10 or 11. That guarantees at least 6 characters,
     * so substring(4, 6) in getLanguageName cannot go out of range.
     */
    private static boolean isCorrectGameId(String gameId) {
        if (TextUtils.isEmpty(gameId)) return false;
        if (gameId.length() == 10 || gameId.length() == 11) {
            return true;
        }
        return false;
    }

    /**
     * The cache key is the language alone and filePath is only used on a miss, so callers must
     * always pair a language with the same file. If the read fails, this returns the cached value,
     * which is null when nothing was stored. An empty cached string counts as a miss and is read
     * again.
     */
    private static String getTipsFromCache(Context context, String filePath, String language) {
        String ret = tipsCache.get(language);
        if (TextUtils.isEmpty(ret)) {
            StringBuilder stringBuilder = new StringBuilder("");
            try {
                InputStream is = context.getAssets().open(filePath);
                BufferedReader bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                // Lines are joined without separators. JSON treats line breaks only as whitespace
                // between tokens, so the parse is unaffected.
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bf.close();
                ret = stringBuilder.toString();
                // The text is cached only after the whole file has been read.
                tipsCache.put(language, ret);
                return ret;
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        return ret;

    }

    /**
     * The JSON is parsed again on every call. Malformed or null text, or a missing key, is logged
     * and yields "".
     */
    private static String getTipFromAssets(String tips, String key) {
        String ret = "";
        try {
            JSONObject json = new JSONObject(tips);
            ret = json.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return ret;
    }

    private static String getLanguageName(String gameID) {
        // Takes the characters at indices 4 and 5. For example, "1051010203" gives "01" and so
        // "en". Codes not listed below, such as "03" or "17", also fall back to "en".
        String languageCode = gameID.substring(4, 6);

        LogUtils.i(TAG, "languageCode:" + languageCode);

        if (TextUtils.equals(languageCode, "01")) {
            return "en";
        }
        if (TextUtils.equals(languageCode, "02")) {
            return "zh-Hant";
        }
        if (TextUtils.equals(languageCode, "05")) {
            return "de";
        }
        if (TextUtils.equals(languageCode, "06")) {
            return "fr";
        }
        if (TextUtils.equals(languageCode, "07")) {
            return "ru";
        }
        if (TextUtils.equals(languageCode, "08")) {
            return "ja";
        }
        if (TextUtils.equals(languageCode, "09")) {
            return "es";
        }
        if (TextUtils.equals(languageCode, "10")) {
            return "th";
        }
        if (TextUtils.equals(languageCode, "11")) {
            return "id";
        }
        if (TextUtils.equals(languageCode, "12")) {
            return "it";
        }
        if (TextUtils.equals(languageCode, "13")) {
            return "kr";
        }
        if (TextUtils.equals(languageCode, "14")) {
            return "my";
        }
        if (TextUtils.equals(languageCode, "15")) {
            return "vi";
        }
        if (TextUtils.equals(languageCode, "16")) {
            return "tr";
        }
        if (TextUtils.equals(languageCode, "18")) {
            return "ar";
        }
        if (TextUtils.equals(languageCode, "19")) {
            return "zh-Hans";
        }
        if (TextUtils.equals(languageCode, "22")) {
            return "pt";
        }
        if (TextUtils.equals(languageCode, "24")) {
            return "uk";
        }
        return "en";
    }

    /**
     * Unknown names fall back to the default tips folder, which is the same one used for "en".
     */
    private static String getFileName(String languageName) {
        if (TextUtils.equals(languageName, "en")) {
            return "guideline-localization/tips/strings.json";
        }
        if (TextUtils.equals(languageName, "zh-Hant")) {
            return "guideline-localization/tips-zh-rTW/strings.json";
        }
        if (TextUtils.equals(languageName, "de")) {
            return "guideline-localization/tips-de/strings.json";
        }
        if (TextUtils.equals(languageName, "fr")) {
            return "guideline-localization/tips-fr/strings.json";
        }
        if (TextUtils.equals(languageName, "ru")) {
            return "guideline-localization/tips-ru/strings.json";
        }
        if (TextUtils.equals(languageName, "ja")) {
            return "guideline-localization/tips-ja/strings.json";
        }
        if (TextUtils.equals(languageName, "es")) {
            return "guideline-localization/tips-es/strings.json";
        }
        if (TextUtils.equals(languageName, "th")) {
            return "guideline-localization/tips-th/strings.json";
        }
        if (TextUtils.equals(languageName, "id")) {
            return "guideline-localization/tips-in-rID/strings.json";
        }
        if (TextUtils.equals(languageName, "it")) {
            return "guideline-localization/tips-it/strings.json";
        }
        if (TextUtils.equals(languageName, "kr")) {
            return "guideline-localization/tips-ko/strings.json";
        }
        if (TextUtils.equals(languageName, "my")) {
            return "guideline-localization/tips-ms-rMY/strings.json";
        }
        if (TextUtils.equals(languageName, "vi")) {
            return "guideline-localization/tips-vi/strings.json";
        }
        if (TextUtils.equals(languageName, "tr")) {
            return "guideline-localization/tips-tr-rTR/strings.json";
        }
        if (TextUtils.equals(languageName, "ar")) {
            return "guideline-localization/tips-ar/strings.json";
        }
        if (TextUtils.equals(languageName, "zh-Hans")) {
            return "guideline-localization/tips-zh-rCN/strings.json";
        }
        if (TextUtils.equals(languageName, "pt")) {
            return "guideline-localization/tips-pt/strings.json";
        }
        if (TextUtils.equals(languageName, "uk")) {
            return "guideline-localization/tips-uk-rUA/strings.json";
        }
        return "guideline-localization/tips/strings.json";
    }

    /**
     * 根据Key值返回对应的字符串
     *
     * @param gameId  游戏ID
     */
    public static String localStringByKey(Context context, String gameId, String key) {
        LogUtils.i(TAG, "gameId:"+ gameId);
        if (isCorrectGameId(gameId)) {
            // The file path and the cache key come from the same language name, which keeps each
            // cache entry tied to its file.
            String tips = getTipsFromCache(context, getFileName(getLanguageName(gameId)), getLanguageName(gameId));
            return getTipFromAssets(tips, key);
        } else {
            // Any ID that fails the length check is served from the English file.
            String tips = getTipsFromCache(context, getFileName("en"), "en");
            return getTipFromAssets(tips, key);
        }
    }
}
