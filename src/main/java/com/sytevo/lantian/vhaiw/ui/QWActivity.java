/*
 * Hosts the SDK's forms as dialogs over one activity. onCreate builds the first form by reflection
 * from the class named in the intent. state then swaps forms, either keeping the old one hidden on
 * the stack or closing it. back reopens the latest kept form, and dismiss ends everything.
 * Activity results go to SyteVo's auths first.
 */
package com.sytevo.lantian.vhaiw.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sytevo.lantian.vhaiw.SyteVo;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * The activity that shows the SDK's forms, one at a time. The form class to open first is named by
 * EXTRA_FORM.
 */
public class QWActivity extends Activity {
    public static final String EXTRA_FORM = "arg.form";

    /** The forms kept under the one shown, the latest first. */
    private final ArrayDeque<FormBase> backStack = new ArrayDeque<>();
    private FormBase form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The first form gets empty args and is never pushed, so back from it does nothing; a
            // missing or unknown class name fails the activity's creation.
            state(Class.forName(getIntent().getStringExtra(EXTRA_FORM)).asSubclass(FormBase.class),
                    new HashMap<>(), false);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Builds the form through its (QWActivity, HashMap) constructor and shows it. When pushed, the
     * form shown before is kept for back; otherwise it is closed.
     */
    public void state(Class<? extends FormBase> formClass, HashMap<String, Object> args, boolean push) {
        if (form != null) {
            if (push) {
                // Hiding instead of dismissing keeps the dialog and any typed input for back.
                form.hide();
                backStack.push(form);
            } else {
                form.dismiss();
            }
        }
        try {
            // Each form class needs a public constructor taking exactly QWActivity and HashMap, as
            // the Kotlin forms declare.
            form = formClass.getConstructor(QWActivity.class, HashMap.class).newInstance(this, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        form.show();
    }

    public boolean canBack() {
        return !backStack.isEmpty();
    }

    /** Closes the form shown and shows the one before it. */
    public void back() {
        form.dismiss();
        // pop throws NoSuchElementException on an empty stack, so callers check canBack first, as
        // FormBase does.
        form = backStack.pop();
        form.show();
    }

    /** Closes every form and the activity. */
    public void dismiss() {
        form.dismiss();
        for (FormBase kept : backStack) kept.dismiss();
        backStack.clear();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!SyteVo.getInstance().onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
