/*
 * Common response envelope; data and errors stay untyped Objects.
 */
package com.renmebex.verify.external.models;

public class GenericResponse {
    public boolean success;
    public String  message;
    public Object  data;
    public Object  errors;
}
