/*
 * Holds a Walmart product reply parsed by Gson, with the JSON items array mapped onto Item
 * objects, and records a failure status when built directly. getDescription reads only the first
 * item's name, in line with the requests asking for a single result. It returns a non-null string
 * in every case.
 */
package com.pellafen.price.comparison;

import com.google.gson.annotations.SerializedName;

import java.util.Optional;

import kotlin.collections.ArraysKt;

public final class WalmartProductLookupResponse extends ProductLookupResponse {
    public static final Companion Companion = new Companion();

    // Status codes.
    private static final int STATUS_CODE_NOT_FOUND = 404;

    @SerializedName("items")
    private Item[] items;

    public WalmartProductLookupResponse(Integer status) {
        // No results.
        if (status == null || status != STATUS_CODE_NOT_FOUND) {
            setStatus(ProductLookupResponse.Status.FAILURE);
        } else {
            setStatus(ProductLookupResponse.Status.NOT_FOUND);
        }
    }

    @Override
    public String getDescription() {
        // Stays null when items is missing, when items is empty, or when the first item has no
        // name.
        String descriptionNullable = null;
        Item[] items = this.items;
        if (items != null) {
            Item item = ArraysKt.firstOrNull(items);
            if (item != null) {
                String description = item.getDescription();
                if (description != null) {
                    descriptionNullable = stripEnclosingQuotes(description);
                }
            }
        }
        // Falls back to the empty string in each of those cases, and also when
        // stripEnclosingQuotes returns null.
        return Optional.ofNullable(descriptionNullable).orElse("");
    }

    /**
     * A key absent from the JSON leaves its field at the default: an empty string, or 0.0 for
     * price.
     */
    public static final class Item {
        @SerializedName("name")
        private String description = "";

        @SerializedName("salePrice")
        private double price;

        @SerializedName("productTrackingUrl")
        private String productUrl = "";

        @SerializedName("mediumImage")
        private String thumbnailImage = "";

        /**
         * Stock status is kept as the raw string from the JSON, not as a boolean.
         */
        @SerializedName("stock")
        private String isInStock = "";

        public final String getDescription() {
            return description;
        }

        public final double getPrice() {
            return price;
        }

        public final String getProductUrl() {
            return productUrl;
        }

        public final String getThumbnailImage() {
            return thumbnailImage;
        }

        public final String isInStock() {
            return isInStock;
        }

        public final void setDescription(String description) {
            this.description = description;
        }

        public final void setInStock(String inStock) {
            isInStock = inStock;
        }

        public final void setPrice(double price) {
            this.price = price;
        }

        public final void setProductUrl(String productUrl) {
            this.productUrl = productUrl;
        }

        public final void setThumbnailImage(String thumbnailImage) {
            this.thumbnailImage = thumbnailImage;
        }
    }

    public final Item[] getItems() {
        return items;
    }

    public final void setItems(Item[] items) {
        this.items = items;
    }

    public static final class Companion {
        private Companion() {}
    }
}
