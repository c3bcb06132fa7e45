/*
 * Login reply with a success flag and a message. Its data holds the session token, an expiry
 * string and the signed-in user with that user's organisation, nested as Data, User and Org.
 */
package com.renmebex.verify.external.models;

public class LoginResponse {
    public boolean success;
    public String  message;
    public Data    data;

    public static class Data {
        public String token;
        public String expires_at;
        public User   user;
    }

    public static class User {
        public int    id;
        public String full_name;
        public String email;
        public String user_type;
        public Org    org;
    }

    public static class Org {
        public int    id;
        public String name;
        public String type;
        public String status;
    }
}
