/*
 * Ties each SDK dialog to the QWActivity that created it; forms reach the activity through
 * getActivity and go back through its form stack.
 */
package com.sytevo.lantian.vhaiw.ui;

import android.app.Dialog;
import android.content.res.Configuration;

/**
 * A form of the SDK's screens: a dialog shown by a QWActivity.
 */
public class FormBase extends Dialog {
    private final QWActivity activity;

    public FormBase(QWActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public QWActivity getActivity() {
        return activity;
    }

    /** Back shows the form before this one, when there is one. */
    @Override
    public void onBackPressed() {
        // super is never called, so back on the first form neither cancels nor closes the dialog.
        if (activity.canBack()) activity.back();
    }

    public boolean isPORTRAIT() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
