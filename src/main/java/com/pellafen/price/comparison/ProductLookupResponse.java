/*
 * Base for a product lookup result: it holds a status and a product id, leaves the description to
 * subclasses, and offers a quote-stripping helper for their text.
 */
package com.pellafen.price.comparison;

public abstract class ProductLookupResponse {
    public enum Status
    {
        SUCCESS,
        NOT_FOUND,
        FAILURE
    }

    private Status status;
    public String productId;

    public abstract String getDescription();

    public final String getProductId() {
        return productId;
    }

    public final Status getStatus() {
        return status;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Removes one leading and one trailing double quote only when both are present: "\"abc\""
     * gives "abc", while "\"abc" and "abc\"" come back unchanged.
     */
    public final String stripEnclosingQuotes(final String text) {
        String stripped;
        if (text.length() == 0) {
            stripped = "";
        } else {
            stripped = text;
            if (text.startsWith("\"")) {
                stripped = text;
                if (text.endsWith("\"")) {
                    stripped = text.substring(1, text.length() - 1);
                }
            }
        }

        return stripped;
    }
}
