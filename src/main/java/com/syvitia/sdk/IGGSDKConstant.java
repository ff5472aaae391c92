/*
 * Collects shared constants: fixed GCM and ADM device-registration messages, enums for payment,
 * login, order, app source and configuration choices, string names for account platforms, and one
 * comma-separated list of game IDs. IGGLoginType links the two account-name holders to its enum
 * values, converting a platform string to a login type and back. Most types are plain value sets
 * with no behavior. PaymentType pairs each constant with the lowercase string that its getName
 * returns.
 */
package com.syvitia.sdk;

import android.text.TextUtils;

public class IGGSDKConstant {

    /**
     * Fixed texts that report success or failure of adding the device on the GCM and on the Amazon
     * ADM server.
     */
    public static final String GCM_REGISTERED_SUCCESS_INFO = "From GCM Server: successfully added device!";
    public static final String GCM_REGISTERED_FAIL_INFO = "From GCM Server: failed added device!";
    public static final String ADM_REGISTERED_SUCCESS_INFO = "From Amazon ADM Server: successfully added device!";
    public static final String ADM_REGISTERED_FAIL_INFO = "From Amazon ADM Server: failed added device!";

    public enum PayDNS {
        PAY_SKYUNION,
        PAY_APP_IGG
    }

    public enum PushMessageBusinessType{
        CRM,
        SDK
    }

    public enum IGGAppConfigContentFormat{
        DEFAULT,
        JSON,
        XML
    }

    public enum DeviceIdStrategy {
        LEGACY, STANDARD
    }

    /**
     * These values are the strings that IGGLoginType maps to and from, so changing one changes
     * both directions of that mapping. ALL_TYPE has no IGGLoginType counterpart, so
     * getInstanceFromTypeName returns NONE for it.
     */
    public class ThirdAccountPlatformType {
        public static final String FACEBOOK = "facebook";
        public static final String GOOGLE_PLAY = "googleplus";
        public static final String TWITTER = "twitter";
        public static final String VK = "vk";
        public static final String LINE = "line";
        public static final String INSTAGRAM = "instagram";
        public static final String AMAZON = "amazon";
        public static final String PHONE_NO = "phone_no";
        public static final String IGG_PASSPORT = "iggaccount";
        public static final String WECHAT = "wechat";

        public static final String IGG = "igg";
        public static final String EMAIL = "email";

        public static final String ALL_TYPE = "all_type";
    }

    /**
     * Kept apart from the third-party names; its one value maps to IGGLoginType.GUEST.
     */
    public class GuestAccountPlatformType {
        public static final String GUEST = "guest";
    }

    public enum IGGTranslationType {
        NORMAL,
        NAME
    }

    public enum IGGFamily {
        IGG,
        FP
    }

    public enum IGGIDC {
        SND,
        TW,
        SG,
        EU
    }

    public enum PaymentType {
        /**
         * google play回传"google_play"
         */
        GOOGLE_PLAY("google_play"),
        /**
         * bazaar回传"bazaar"
         */
        BAZAAR("bazaar"),
        /**
         * samsung支付回传"samsung"
         */
        SAMSUNG("samsung"),
        /**
         * 华为支付回传"huawei"
         */
        HUAWEI("huawei"),
        /**
         * 韩国Tstore回传"tstore"
         */
        TSTORE("tstore"),
        /**
         * amazon回传"amazon"
         */
        AMAZON("amazon");

        /**
         * This holds the wire string, which differs from the constant's name():
         * GOOGLE_PLAY.getName() is "google_play", while GOOGLE_PLAY.name() is "GOOGLE_PLAY".
         */
        private String name;

        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    public enum OrderType {
        /**
         * 普通订单
         */
        NORMAL,
        /**
         * 恶意漏单订单
         */
        FRAUD_REPAY
    }

    public enum IGGAppSource {
        REMOTE,
        LOCAL,
        RESCUE
    }

    public enum CDNType {
        STATIC_ADDRESS,
        DYNAMIC_ADDRESS
    }

    public enum IGGLoginType {
        NONE,
        GUEST,
        GOOGLE_PLAY,
        IGG,
        /**
         * This constant is mixed case, so valueOf("EMAIL") throws IllegalArgumentException;
         * getInstanceFromTypeName("email") returns it.
         */
        Email,
        FACEBOOK,
        PHONE_NO,
        WECHAT,
        AMAZON,
        VK,
        TWITTER,
        LINE,
        INSTAGRAM,
        IGG_PASSPORT;

        /**
         * Compares with TextUtils.equals, which returns false when exactly one side is null, so a
         * null name, like an unknown one such as "all_type", falls through to NONE. For example,
         * "googleplus" matches GOOGLE_PLAY on the second test. Every platform string is distinct,
         * so the order of the tests does not change the result.
         */
        public static final IGGLoginType getInstanceFromTypeName(String typeName) {
            if(TextUtils.equals(ThirdAccountPlatformType.FACEBOOK,typeName)){
                return FACEBOOK;
            }else if(TextUtils.equals(ThirdAccountPlatformType.GOOGLE_PLAY,typeName)){
                return GOOGLE_PLAY;
            }else if(TextUtils.equals(ThirdAccountPlatformType.TWITTER,typeName)){
                return TWITTER;
            }else if(TextUtils.equals(ThirdAccountPlatformType.WECHAT,typeName)){
                return WECHAT;
            }else if(TextUtils.equals(ThirdAccountPlatformType.VK,typeName)){
                return VK;
            }else if(TextUtils.equals(ThirdAccountPlatformType.LINE,typeName)){
                return LINE;
            }else if(TextUtils.equals(ThirdAccountPlatformType.INSTAGRAM,typeName)){
                return INSTAGRAM;
            } else if(TextUtils.equals(ThirdAccountPlatformType.AMAZON,typeName)){
                return AMAZON;
            } else if(TextUtils.equals(ThirdAccountPlatformType.PHONE_NO,typeName)){
                return PHONE_NO;
            } else if (TextUtils.equals(ThirdAccountPlatformType.IGG,typeName)){
                return IGG;
            } else if (TextUtils.equals(GuestAccountPlatformType.GUEST, typeName)){
                return GUEST;
            } else if (TextUtils.equals(ThirdAccountPlatformType.EMAIL, typeName)){
                return Email;
            } else if (TextUtils.equals(ThirdAccountPlatformType.IGG_PASSPORT, typeName)){
                return IGG_PASSPORT;
            }
            return NONE;
        }

        /**
         * This reverses getInstanceFromTypeName for every constant except NONE, which reaches
         * default and yields the empty string. For example, GOOGLE_PLAY gives "googleplus", which
         * maps back to GOOGLE_PLAY.
         */
        public static String getLoginTypeValue(IGGLoginType loginType){
            String typeValue = "";
            try {
                // Switching on a null loginType throws NullPointerException, which the
                // IllegalArgumentException handler below does not catch, so the exception reaches
                // the caller.
                switch (loginType){
                    case GUEST: typeValue = GuestAccountPlatformType.GUEST;
                        break;
                    case GOOGLE_PLAY: typeValue = ThirdAccountPlatformType.GOOGLE_PLAY;
                        break;
                    case IGG: typeValue = ThirdAccountPlatformType.IGG;
                        break;
                    case Email: typeValue = ThirdAccountPlatformType.EMAIL;
                        break;
                    case FACEBOOK: typeValue = ThirdAccountPlatformType.FACEBOOK;
                        break;
                    case PHONE_NO: typeValue = ThirdAccountPlatformType.PHONE_NO;
                        break;
                    case WECHAT: typeValue = ThirdAccountPlatformType.WECHAT;
                        break;
                    case AMAZON: typeValue = ThirdAccountPlatformType.AMAZON;
                        break;
                    case VK: typeValue = ThirdAccountPlatformType.VK;
                        break;
                    case TWITTER: typeValue = ThirdAccountPlatformType.TWITTER;
                        break;
                    case LINE: typeValue = ThirdAccountPlatformType.LINE;
                        break;
                    case INSTAGRAM: typeValue = ThirdAccountPlatformType.INSTAGRAM;
                        break;
                    case IGG_PASSPORT: typeValue = ThirdAccountPlatformType.IGG_PASSPORT;
                        break;
					default:
						break;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return typeValue;
        }
    }


    public enum IGGMobileDeviceMessageState {
        OFFLINE_ARRIVAL,
        OFFLINE_READ,
        ONLINE_ARRIVAL
    }


    /**
     * Forty IDs in one comma-separated string with no spaces and no trailing comma, so splitting
     * on "," yields each ID with nothing to trim.
     */
    public static final String LO_GAME_IDS = "1051029902,1051019902,1051039902,1051049902,"
            + "1051059902,1051069902,1051079902,1051089902,"
            + "1051099902,1051109902,1051119902,1051129902,"
            + "1051139902,1051149902,1051159902,1051169902,"
            + "1051179902,1051189902,1051199902,1051209902,"
            + "1051219902,1051019905,1051029905,1051039905,"
            + "1051049905,1051059905,1051069905,1051079905,"
            + "1051089905,1051099905,1051109905,1051119905,"
            + "1051129905,1051139905,1051149905,1051159905,"
            + "1051169905,1051179905,1051189905,1051089911";
}
