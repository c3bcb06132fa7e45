/*
 * Keeps the signed-in session in SharedPreferences: the server token, the user and organisation
 * fields from sign-in, and the Firebase token. One editor is created in the constructor and reused
 * by every write, each of which ends in apply. Missing values read back as null for the two
 * tokens, an empty string for text fields and 0 for ids. Callers see these defaults before sign-in
 * and after logout.
 */
package com.renmebex.verify.external.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private RenmebexExternalPrefs file. apply() updates memory at once and writes to disk
 * asynchronously, so reads through prefs see new values immediately.
 */
public class SessionManager {

    private final SharedPreferences prefs;
    /**
     * Shared by all writers; anything staged on it stays pending until the next apply, which
     * commits it together with that call's own edits.
     */
    private final SharedPreferences.Editor editor;

    public SessionManager(Context ctx) {
        prefs  = ctx.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    // ── Auth Token ──────────────────────────────────────────────────

    public void saveToken(String token) {
        editor.putString(Constants.KEY_TOKEN, token).apply();
    }

    public String getToken() {
        return prefs.getString(Constants.KEY_TOKEN, null);
    }

    /**
     * Formats the Authorization header value: a stored token "abc" gives "Bearer abc", and with no
     * token the result is an empty string, not null.
     */
    public String getBearerToken() {
        String t = getToken();
        return t != null ? "Bearer " + t : "";
    }

    /**
     * Being signed in means only that KEY_TOKEN holds a value.
     */
    public boolean isLoggedIn() {
        return getToken() != null;
    }

    // ── User / Org Info ─────────────────────────────────────────────

    public void saveUserData(String userName, String email, String orgName,
                             String orgType, String orgStatus,
                             int orgId, int userId) {
        // All seven values are written in one apply, so they change together.
        editor
            .putString(Constants.KEY_USER_NAME,  userName)
            .putString(Constants.KEY_USER_EMAIL, email)
            .putString(Constants.KEY_ORG_NAME,   orgName)
            .putString(Constants.KEY_ORG_TYPE,   orgType)
            .putString(Constants.KEY_ORG_STATUS, orgStatus)
            .putInt(Constants.KEY_ORG_ID,       orgId)
            .putInt(Constants.KEY_USER_ID,      userId)
            .apply();
    }

    public String getUserName()  { return prefs.getString(Constants.KEY_USER_NAME,  ""); }
    /**
     * getFullName and getEmail return the same stored values as getUserName and getUserEmail.
     */
    public String getFullName()  { return getUserName(); }
    public String getUserEmail() { return prefs.getString(Constants.KEY_USER_EMAIL, ""); }
    public String getEmail()     { return getUserEmail(); }
    public String getOrgName()   { return prefs.getString(Constants.KEY_ORG_NAME,   ""); }
    public String getOrgType()   { return prefs.getString(Constants.KEY_ORG_TYPE,   ""); }
    public String getOrgStatus() { return prefs.getString(Constants.KEY_ORG_STATUS, ""); }
    public int    getOrgId()     { return prefs.getInt   (Constants.KEY_ORG_ID,     0);  }
    public int    getUserId()    { return prefs.getInt   (Constants.KEY_USER_ID,    0);  }

    // ── FCM Token ───────────────────────────────────────────────────

    public void   saveFcmToken(String t) { editor.putString(Constants.KEY_FCM_TOKEN, t).apply(); }
    /**
     * Null until onNewToken has stored a token, and null again after logout.
     */
    public String getFcmToken()          { return prefs.getString(Constants.KEY_FCM_TOKEN, null); }

    // ── Logout ──────────────────────────────────────────────────────

    public void logout() {
        // clear removes every key in the file, the FCM token included, so afterwards isLoggedIn is
        // false and getFcmToken returns null.
        editor.clear().apply();
    }
}
