package com.sytevo.lantian.vhaiw;

/**
 * An SDK error. The message is the name of the string resource that tells the player about it.
 */
public class ZRError extends Exception {
    public ZRError(String message) {
        super(message);
    }
}
