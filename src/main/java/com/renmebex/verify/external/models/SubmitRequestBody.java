/*
 * Body for submitRequest, carrying the document code, purpose and notes passed to the constructor.
 */
package com.renmebex.verify.external.models;

public class SubmitRequestBody {
    public String document_code;
    public String purpose;
    public String notes;

    public SubmitRequestBody(String code, String purpose, String notes) {
        this.document_code = code;
        this.purpose       = purpose;
        this.notes         = notes;
    }
}
