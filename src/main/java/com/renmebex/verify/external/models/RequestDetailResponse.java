/*
 * Reply for one verification request. Detail holds the request's own fields and review outcome,
 * and its document field holds the verification result as DocResult. DocResult nests the
 * document's data in DocInfo and the student's in StudentInfo, while academic_results stays an
 * untyped Object array.
 */
package com.renmebex.verify.external.models;

public class RequestDetailResponse {
    public boolean success;
    public String  message;
    public Detail  data;

    public static class Detail {
        public int       id;
        public String    document_code;
        public String    purpose;
        public String    status;
        public String    submitted_at;
        public String    responded_at;
        public String    staff_note;
        public String    flag_reason;
        public String    receipt_id;
        public String    notes;
        public String    org_name;
        public String    reviewed_by_name;
        /**
         * Verification result nested under the request; it has the same shape as
         * SubmitResponse.DocPayload, but the nested classes are separate types.
         */
        public DocResult document;
    }

    public static class DocResult {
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
