/*
 * Reply to submitRequest, whose data gives the new request id, its status and receipt id, a trust
 * score with a count and a member-since string, and the document verification payload. DocPayload,
 * DocInfo and StudentInfo match the shapes in RequestDetailResponse but are separate classes. A
 * value of one type cannot be assigned to the other without copying its fields.
 */
package com.renmebex.verify.external.models;

public class SubmitResponse {
    public boolean success;
    public String  message;
    public Data    data;

    public static class Data {
        public String    message;
        public int       request_id;
        public String    status;
        public String    receipt_id;
        public TrustScore trust_score;
        public DocPayload document;
    }

    public static class TrustScore {
        public int    score;
        public int    count;
        public String member_since;
    }

    public static class DocPayload {
        public boolean     is_authentic;
        public String      verification_result;
        public DocInfo     document;
        public StudentInfo student;
        public Object[]    academic_results;
        public String      verified_at;
        public String      authenticity_notice;
    }

    public static class DocInfo {
        public String code;
        public String type;
        public String type_code;
        public String issue_date;
        public String status;
        public String revocation_reason;
    }

    public static class StudentInfo {
        public String name;
        public String registration_number;
        public String program;
        public String faculty;
        public String photo_url;
    }
}
