/*
 * Holds app-wide constants: server addresses, the SharedPreferences file name and the key names
 * SessionManager reads and writes, the list of organisation types, and the request status codes.
 * The status strings are the same values RequestAdapter's statusLabel and statusColor switch on.
 */
package com.renmebex.verify.external.utils;

public class Constants {

    // ── Base URL ────────────────────────────────────────────────────
    // Change to your actual server address
    public static final String BASE_URL = "https://docverify.example/api/v1/";

    // ── Host ────────────────────────────────────────────────────────
    public static final String SERVER_HOST = "docverify.example";

    // ── APK Download URL ────────────────────────────────────────────
    public static final String SITE_BASE_URL    = "https://docverify.example/";
    /**
     * Built when the class loads from SITE_BASE_URL, so changing the site address also moves the
     * download link.
     */
    public static final String APK_DOWNLOAD_URL = SITE_BASE_URL + "downloads/EXTERNAL-debug.apk";

    // ── AES Key ─────────────────────────────────────────────────────
    public static final String AES_KEY = "YOUR_AES_KEY_HERE";

    // ── SharedPreferences ───────────────────────────────────────────
    public static final String PREF_NAME       = "RenmebexExternalPrefs";
    /**
     * Each key names one entry in the PREF_NAME file; SessionManager's getters return a default
     * when an entry is missing.
     */
    public static final String KEY_TOKEN       = "auth_token";
    public static final String KEY_FCM_TOKEN   = "fcm_token";
    public static final String KEY_ORG_NAME    = "org_name";
    public static final String KEY_ORG_TYPE    = "org_type";
    public static final String KEY_ORG_STATUS  = "org_status";
    public static final String KEY_ORG_ID      = "org_id";
    public static final String KEY_USER_NAME   = "user_name";
    public static final String KEY_USER_EMAIL  = "user_email";
    public static final String KEY_USER_ID     = "user_id";

    // ── Org Types ───────────────────────────────────────────────────
    public static final String[] ORG_TYPES = {
        "employer", "embassy", "institution", "government", "ngo", "other"
    };

    // ── Request Status Labels ────────────────────────────────────────
    public static final String STATUS_AUTO_VERIFIED  = "auto_verified";
    /**
     * RequestAdapter switches on the same literal strings rather than on these constants, so
     * changing a value here also means changing it there.
     */
    public static final String STATUS_STAFF_VERIFIED = "staff_verified";
    public static final String STATUS_PENDING_REVIEW = "pending_review";
    public static final String STATUS_STAFF_REJECTED = "staff_rejected";
    public static final String STATUS_NOT_FOUND      = "not_found";
    public static final String STATUS_INVALID        = "invalid";
}
