/*
 * Immutable record of one packed file; every value is fixed at construction and read back through
 * getters.
 */
package com.sytevo.lantian.vhaiw.resourceloader;

/**
 * One file of a packed asset: its original name, the name it is stored under, its size, and the
 * size of the prefix that comes before it in the packed file.
 */
public class ResourceEntry {
    private final String originName;
    private final String uuidName;
    private final int size;
    /**
     * Only stored and returned here; no offset is computed from it in this class.
     */
    private final int preFixSize;

    public ResourceEntry(String originName, String uuidName, int size, int preFixSize) {
        this.originName = originName;
        this.uuidName = uuidName;
        this.size = size;
        this.preFixSize = preFixSize;
    }

    public String getOriginName() {
        return originName;
    }

    public String getUuidName() {
        return uuidName;
    }

    public int getSize() {
        return size;
    }

    public int getPreFixSize() {
        return preFixSize;
    }
}
