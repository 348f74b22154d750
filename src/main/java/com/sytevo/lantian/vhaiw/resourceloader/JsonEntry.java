/*
 * Marks a packed entry as belonging to the JSON pack, adding nothing to ResourceEntry.
 */
package com.sytevo.lantian.vhaiw.resourceloader;

/**
 * One file of the JSON pack.
 */
public class JsonEntry extends ResourceEntry {
    public JsonEntry(String originName, String uuidName, int size, int preFixSize) {
        super(originName, uuidName, size, preFixSize);
    }
}
