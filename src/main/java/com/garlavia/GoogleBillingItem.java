/*
 * Carries one billing product's details, all seven as strings, filled once by the constructor and
 * exposed through read-only getters; nothing here parses or checks them, so nulls and malformed
 * amounts pass through unchanged.
 */
package com.garlavia;

public class GoogleBillingItem {
    private String productId;
    private String type;
    private String price;
    /**
     * The micros amount is kept as text, so a caller wanting a number must parse it, where one
     * million micros make one currency unit.
     */
    private String priceAmountMicros;
    private String priceCurrencyCode;
    private String title;
    private String description;

    public GoogleBillingItem(String productId, String type, String price, String priceAmountMicros, String priceCurrencyCode, String title, String description) {
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
