/*
 * Holds the two sign-in fields that LoginActivity fills from its form and Gson writes as the login
 * body.
 */
package com.renmebex.verify.external.models;

/**
 * Body for external/login. Field names are the JSON keys sent to the server.
 */
public class LoginRequest {
    public String email;
    public String password;

    public LoginRequest(String email, String password) {
        this.email    = email;
        this.password = password;
    }
}
