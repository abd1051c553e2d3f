/*
 * Defines integer codes that name event outcomes, such as sign-in, payment, product query,
 * consumption, ad display and country lookup results, so an outcome can be passed as one int and
 * matched against these constants. The codes sit in three numeric blocks, 1 to 28, 40 to 54 and
 * 101 to 107, and no two constants share a value.
 */
package com.telvalix.dz.message;

/**
 * The class holds only static constants and no state, so its members are read without creating an
 * instance.
 */
public class BFMessage {
    public static final int GOOGLE_LOGIN_SUCCESS = 1;
    public static final int GOOGLE_LOGIN_FAILED = 2;
    public static final int GOOGLE_LOGOUT_SUCCESS = 3;
    public static final int GOOGLE_PAY_SUCCESS = 4;
    public static final int GOOGLE_PAY_FAILED = 5;
    public static final int GOOGLE_PAY_CANCEL = 6;
    public static final int GOOGLE_CONNECT_SUCCESS = 7;
    public static final int GOOGLE_CONNECT_FAILED = 8;
    public static final int QUERY_PRODUCT_SUCCESS = 9;
    public static final int QUERY_PRODUCT_FAILED = 10;
    public static final int QUERY_UNCOMPLETE_ORDER_FINISH = 11;
    public static final int GOOGLE_CONSUME_SUCCESS = 12;
    public static final int GOOGLE_CONSUME_FAILED = 13;
    /**
     * This logout failure code is 14, not next to the logout success code 3, so success and
     * failure codes are not paired by position and should be matched by constant, not by
     * arithmetic on values.
     */
    public static final int GOOGLE_LOGOUT_FAILED = 14;
    public static final int FIREBASE_TOKEN = 15;
    public static final int QUERY_SUBSCRIBE_FINISH = 16;
    public static final int ADMOB_SHOWED_FULLSCREEN = 17;
    public static final int ADMOB_FAILEDTO_SHOW_FULLSCREEN = 18;
    public static final int ADMOB_DISMISSED_FULLSCREEN = 19;
    public static final int ADMOB_LOADED = 20;
    public static final int ADMOB_LOADED_FAILED = 21;
    public static final int ADMOB_EARNED_REWARD = 22;
    public static final int ADMOB_INITIALIZED = 23;
    public static final int GOOGLE_PLAY_GAMES_AUTH_CODE = 24;
    public static final int GOOGLE_PLAY_GAMES_ACHIEVEMENTS_LOADED = 25;
    public static final int GOOGLE_PLAY_GAMES_ACHIEVEMENTS_LOAD_FAILED = 26;
    public static final int GOOGLE_PLAY_GAMES_AUTH_CODE_FAILED = 27;
    public static final int GOOGLE_PLAY_GAMES_SIGN_IN_REQUIRED = 28;
    /**
     * This block starts at 40, leaving 29 to 39 unused, so a code added in that gap cannot clash
     * with an existing one.
     */
    public static final int RU_CHECK_VALID_SUCCESS = 40;
    public static final int RU_CHECK_VALID_FAILED = 41;
    public static final int RU_GET_PRODUCTS_SUCCESS = 42;
    public static final int RU_GET_PRODUCTS_FAILED = 43;
    public static final int RU_GET_PURCHASE_SUCCESS = 44;
    public static final int RU_GET_PURCHASE_FAILED = 45;
    public static final int RU_PURCHASE_SUCCESS = 46;
    public static final int RU_PURCHASE_FAILED = 47;
    public static final int RU_PURCHASE_CANCEL = 48;
    public static final int RU_CONSUME_SUCCESS = 49;
    public static final int RU_CONSUME_FAILED = 50;
    public static final int RU_STORE_REVIEW_REQUEST_SUCCESS = 51;
    public static final int RU_STORE_REVIEW_REQUEST_FAILED = 52;
    public static final int RU_STORE_REVIEW_LAUNCH_SUCCESS = 53;
    public static final int RU_STORE_REVIEW_LAUNCH_FAILED = 54;
    /**
     * Codes from 101 upward skip 55 to 100, and any new code must keep values distinct, since a
     * duplicate would make two constants identical as ints.
     */
    public static final int GET_GAID_SUCCESS = 101;
    public static final int GET_GAID_FAILED = 102;
    public static final int QUERY_USER_COUNTRY_SUCCESS = 103;
    public static final int QUERY_USER_COUNTRY_FAILED = 104;
    public static final int BREEZE_PAYMENT_METHOD_SELECTED = 105;
    public static final int BREEZE_PAYMENT_CONFIRMED = 106;
    public static final int BREEZE_PAYMENT_WINDOWS_CLOSED = 107;
}
