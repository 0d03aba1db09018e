/*
 * Holds one redeemed flag read from a response, exposed read-only.
 */
package no.jalrobex.gsport.domain.json;

public class JsonResponseRedeemed {

    private boolean redeemed;

    public boolean isRedeemed() {
        return redeemed;
    }

}
