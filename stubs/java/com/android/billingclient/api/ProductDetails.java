// Stand-in for Google Play Billing product details: one in-app product from the stand-in catalogue.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String title;
    private final OneTimePurchaseOfferDetails offerDetails;

    ProductDetails(String productId, String title, String formattedPrice, String currencyCode) {
        this.productId = productId;
        this.title = title;
        this.offerDetails = new OneTimePurchaseOfferDetails(formattedPrice, currencyCode);
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * This is never null here, while the library gives null for products with no one-time offer,
     * such as subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + title + ", " + offerDetails.formattedPrice + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
