/*
 * Reply of the me endpoint: the signed-in user's profile in UserData, with the organisation in
 * OrgData, which adds country and contact fields beyond those in the login reply's Org.
 */
package com.renmebex.verify.external.models;

public class MeResponse {
    public boolean  success;
    public String   message;
    public UserData data;

    public static class UserData {
        public int     id;
        public String  full_name;
        public String  email;
        public String  phone;
        public String  user_type;
        public String  last_login;
        public OrgData org;
    }

    public static class OrgData {
        public int    id;
        public String name;
        public String type;
        public String status;
        public String country;
        public String email;
        public String phone;
        public String address;
    }
}
