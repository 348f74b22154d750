/*
 * Declares an empty interface in the SDK package, with no constants or methods.
 */
package com.sytevo.lantian.vhaiw;

public interface YQConstants {
}
