/*
 * Builds service URLs for the environment chosen with switchEnv; ENV starts at 0, so ENV_PRODUCT
 * is in effect until it is switched. URLCluster holds one URL per environment and picks one on
 * each getURL call by reading the shared static ENV, so a switch affects only later calls. The
 * passport URLs join the fixed host from getIGGPassportHost with a path and do not depend on ENV.
 */
package com.syvitia.sdk;

/**
 * Help to get entry url based on env.
 */
public final class IGGEnvHelper {

    private static int ENV;

    public static final int ENV_PRODUCT = 0;
    public static final int ENV_DEV = 1;
    public static final int ENV_TEST = 2;

    /**
     * These are format patterns with %s placeholders for scenario and timezone, and a %d integer
     * in the second one, so callers fill them with String.format before use.
     */
    private static final String IGG_PASSPORT_ENTRY_API = "embed/entry?scenario=%s&timezone=%s";
    private static final String IGG_PASSPORT_ENTRY_API_WITH_AUDTING = "embed/entry?scenario=%s&timezone=%s&for_audting=%d";
    private static final String IGG_PASSPORT_RESULT_API = "embed/result";

    private static final URLCluster IGG_PASSPORT_HOST = new URLCluster(
            "http://accounts-dev.example/",
            "https://account.example/",
            "https://account.example/"
    );
    private static final URLCluster HTTPS_STANDBY_CGI = new URLCluster(
            "https://standby-cgi.example",
            "https://standby-cgi.example",
            "https://standby-cgi.example"
    );
    private static final URLCluster HTTP_STANDBY_CGI = new URLCluster(
            "http://standby-cgi.example",
            "http://standby-cgi.example",
            "http://standby-cgi.example"
    );

    /**
     * Any int is accepted; a value other than the three ENV constants makes getURL fall back to
     * the product URL.
     */
    public static void switchEnv(int env) {
        ENV = env;
    }

    public static String getIGGPassportAuthURL(){
        return getIGGPassportHost() + IGG_PASSPORT_ENTRY_API;
    }

    public static String getIGGPassportAuthURLWtihAudting(){
        return getIGGPassportHost() + IGG_PASSPORT_ENTRY_API_WITH_AUDTING;
    }

    public static String getIGGPassportResultURL(){
        return getIGGPassportHost() + IGG_PASSPORT_RESULT_API;
    }

    public static String getHTTPSStandbyCGIURL(){
        return HTTPS_STANDBY_CGI.getURL();
    }

    public static String getHTTPStandbyCGIURL(){
        return HTTP_STANDBY_CGI.getURL();
    }

    public static String getIGGPassportHost(){
        return "https://accounts.example/";
    }

    public static class URLCluster {
        /**
         * The argument order is dev, test, product; with ENV_TEST, for example, getURL returns the
         * second argument.
         */
        public URLCluster(String dev, String test, String product) {
            this.dev = dev;
            this.test = test;
            this.product = product;
        }

        String dev;
        String test;
        String product;

        public String getURL() {
            if (ENV == ENV_PRODUCT) {
                return product;
            } else if (ENV == ENV_DEV) {
                return dev;
            } else if (ENV == ENV_TEST) {
                return test;
            }
            return product;
        }
    }


}
