package com.mivovel.hospital.selfservice

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.mivovel.hospital.getDataConfigLanguage

/**
 * The launcher: staff log the kiosk in once with a user, a password and a station code.
 */
class ActivityLogin : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<TextView>(R.id.tvVersion).text = getVersionName(true)
        langLoginInterface(true)
        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            onCallServiceLogin(findViewById<EditText>(R.id.etUsername).text.toString().trim(),
                    findViewById<EditText>(R.id.etPassword).text.toString().trim(),
                    findViewById<EditText>(R.id.etPincode).text.toString().trim(), this, false)
        }
        initStreamCheckConnection()
        // A newer language file of the hospital re-labels the form when it arrives.
        reQuestConfigHospital()
    }

    /**
     * Labels the form from the language file; reload reads the file again first.
     */
    fun langLoginInterface(reload: Boolean) {
        if (reload) string = getDataConfigLanguage(this)
        findViewById<EditText>(R.id.etUsername).hint = string.login.username
        findViewById<EditText>(R.id.etPassword).hint = string.login.password
        findViewById<EditText>(R.id.etPincode).hint = string.login.station_code
        findViewById<Button>(R.id.btnLogin).text = string.login.login
    }

    override fun setStatusHeaderPrinter(printerConnected: Boolean) {
    }
}
