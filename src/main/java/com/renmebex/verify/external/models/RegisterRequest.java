/*
 * Registration body sent to the register endpoint: organisation details, a contact person, and the
 * chosen password with its confirmation, all as strings.
 */
package com.renmebex.verify.external.models;

public class RegisterRequest {
    // Org details
    public String org_name;
    public String org_type;
    public String org_country;
    public String reg_number;
    public String org_email;
    public String org_phone;
    public String org_address;
    public String org_website;

    // Contact person
    public String contact_title;
    public String contact_person;
    public String contact_phone;
    public String contact_email;

    // Password
    public String password;
    public String confirm_password;
}
