/*
 * A dialog form whose button checks the typed name and password, hashes the password and asks
 * Plugin to bind them to the user passed in arg.user. On success it shows a confirmation and
 * returns to the previous form. On a refusal Plugin has already shown the reason, and the form
 * stays open.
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
 * Binds a name and password to arg.user, a third-party user, then goes back.
 */
class BindFrom(
    aActivity: QWActivity,
    aArgs: HashMap<String, Any>
) : FormBase(aActivity) {
    init {
        setContentView(R.layout.sytevo_account_form_layout)
        KHLog.info("BindFrom: " + aArgs["arg.content.type"])
        findViewById<View>(R.id.mosdk_id_back).setOnClickListener { onBackPressed() }
        val user = aArgs["arg.user"] as LTUser
        val mETUser = findViewById<EditText>(R.id.mosdk_et_user)
        val mETPwd = findViewById<EditText>(R.id.mosdk_et_pwd)
        val bindButton = findViewById<Button>(R.id.sytevo_form_ok_button)
        bindButton.setText(R.string.mosdk_str_bind)
        bindButton.setOnClickListener {
            val name = mETUser.text.toString().trim()
            val password = mETPwd.text.toString()
            // The && stops an invalid entry before any server call, since checkNameAndPassword has
            // already shown its message.
            if (checkNameAndPassword(context, name, password) &&
                Plugin.getPlugin()!!.bind(context, user, name, ResourceHelper.encryptPassword(password))) {
                ResourceHelper.showMessage(context, "mosdk_str_i_bound")
                onBackPressed()
            }
        }
    }
}
