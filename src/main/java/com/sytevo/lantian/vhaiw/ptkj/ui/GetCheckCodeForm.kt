/*
 * Reuses the account form layout: the name field takes the check code, and the code button is made
 * visible. The two buttons call Plugin independently, so a code can be asked for again and a reset
 * can be tried without one. Any check of the code happens in AccountServer.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.ResourceHelper
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.ui.FormBase
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * Resets the password of arg.user: a check code is sent for the account, then the code and a new
 * password reset it, and the form goes back.
 */
class GetCheckCodeForm(
    aActivity: QWActivity,
    aArgs: HashMap<String, Any>
) : FormBase(aActivity) {
    init {
        setContentView(R.layout.sytevo_account_form_layout)
        KHLog.info("GetCheckCodeForm: " + aArgs["arg.content.type"])
        findViewById<View>(R.id.mosdk_id_back).setOnClickListener { onBackPressed() }
        val user = aArgs["arg.user"] as LTUser
        val plugin = Plugin.getPlugin()!!
        val mETCode = findViewById<EditText>(R.id.mosdk_et_user)
        mETCode.setHint(R.string.mosdk_str_code)
        val mETPwd = findViewById<EditText>(R.id.mosdk_et_pwd)
        val getCodeButton = findViewById<Button>(R.id.sytevo_form_code_button)
        getCodeButton.visibility = View.VISIBLE
        getCodeButton.setOnClickListener {
            // Plugin shows a refusal itself, so only success needs a message here.
            if (plugin.sendCheckCode(context, user)) {
                ResourceHelper.showMessage(context, "mosdk_str_i_code_sent")
            }
        }
        val resetButton = findViewById<Button>(R.id.sytevo_form_ok_button)
        resetButton.setText(R.string.mosdk_str_reset)
        resetButton.setOnClickListener {
            val password = mETPwd.text.toString()
            // Only the password is checked here; the code is just trimmed and is sent even when
            // empty.
            if (!ResourceHelper.isValidPassword(password)) {
                ResourceHelper.showMessage(context, "mosdk_str_i_invalid_pwd")
            } else if (plugin.resetPassword(context, user, mETCode.text.toString().trim(),
                    ResourceHelper.encryptPassword(password))) {
                ResourceHelper.showMessage(context, "mosdk_str_i_pwd_reset")
                // Back returns to the form that pushed this one; with no such form the dialog
                // stays open.
                onBackPressed()
            }
        }
    }
}
