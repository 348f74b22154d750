/*
 * Lists the layout kinds a form can take; Phone is the only one.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui;

/** What a form is laid out for. */
public enum FormContentType {
    Phone
}
