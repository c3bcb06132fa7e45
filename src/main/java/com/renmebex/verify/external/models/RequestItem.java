/*
 * One row of the request list, carrying fewer fields than RequestDetailResponse.Detail plus a
 * type_name; RequestAdapter displays it.
 */
package com.renmebex.verify.external.models;

public class RequestItem {
    public int    id;
    public String document_code;
    public String purpose;
    public String status;
    public String submitted_at;
    public String responded_at;
    public String type_name;
    public String staff_note;
    public String flag_reason;
}
