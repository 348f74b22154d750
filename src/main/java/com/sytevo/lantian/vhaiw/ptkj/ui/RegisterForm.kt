/*
 * Holds the name-and-password check shared with BindFrom, and the register form, which hashes the
 * password and passes it to Plugin.register. A successful register logs in through Plugin, which
 * closes the whole login screen, so this form has no success handling of its own.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.ResourceHelper
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.ui.FormBase
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * Shows the message for an invalid name or password; true when both are valid.
 */
internal fun checkNameAndPassword(context: Context, name: String, password: String): Boolean {
    // The name is checked first, so with both wrong only the name message shows.
    if (!ResourceHelper.isValidAccount(name)) {
        ResourceHelper.showMessage(context, "mosdk_str_i_invalid_acc")
    } else if (!ResourceHelper.isValidPassword(password)) {
        ResourceHelper.showMessage(context, "mosdk_str_i_invalid_pwd")
    } else {
        return true
    }
    return false
}

/**
 * Registers a name and password on the account server, then logs in with them.
 */
class RegisterForm(
    aActivity: QWActivity,
    aArgs: HashMap<String, Any>
) : FormBase(aActivity) {
    init {
        setContentView(R.layout.sytevo_account_form_layout)
        KHLog.info("RegisterForm: " + aArgs["arg.content.type"])
        findViewById<View>(R.id.mosdk_id_back).setOnClickListener { onBackPressed() }
        val mETUser = findViewById<EditText>(R.id.mosdk_et_user)
        val mETPwd = findViewById<EditText>(R.id.mosdk_et_pwd)
        val registerButton = findViewById<Button>(R.id.sytevo_form_ok_button)
        registerButton.setText(R.string.mosdk_str_join)
        registerButton.setOnClickListener {
            val name = mETUser.text.toString().trim()
            val password = mETPwd.text.toString()
            if (checkNameAndPassword(context, name, password)) {
                // The form's QWActivity is passed, not the dialog's context, so loginWith can
                // close the login screen; after a refusal Plugin shows the reason and this form
                // stays open.
                Plugin.getPlugin()!!.register(activity, name, ResourceHelper.encryptPassword(password))
            }
        }
    }
}
