/*
 * Holds one catalogue entry as three immutable strings; the price stays as the text the store
 * gave, such as "$0.99", and toString joins all three with single spaces.
 */
package com.sytevo.lantian.vhaiw;

/**
 * A product of the store's catalogue.
 */
public class BKProduct {
    private final String identifier;
    private final String title;
    private final String price;

    public BKProduct(String identifier, String title, String price) {
        this.identifier = identifier;
        this.title = title;
        this.price = price;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return identifier + " " + title + " " + price;
    }
}
