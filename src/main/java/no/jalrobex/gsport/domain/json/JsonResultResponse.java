/*
 * Maps the response's result string to a ResponseErrorType through ResponseErrorType.find.
 */
package no.jalrobex.gsport.domain.json;

import no.jalrobex.gsport.logic.ws.ResponseErrorType;

public class JsonResultResponse {

    private String result;

    public ResponseErrorType getErrorType() {
        return ResponseErrorType.find(result);
    }
}
