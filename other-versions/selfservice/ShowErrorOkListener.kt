package com.mivovel.hospital.selfservice

import android.content.DialogInterface

class ShowErrorOkListener internal constructor(private val outer: ShowErrorHandler?) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Only an expired session over MainActivity finishes the screen; otherwise the click does
        // nothing here.
        if (outer!!.expire && outer!!.activity is MainActivity) {
            // Result code reported to the caller when the token has expired, set before finishing
            outer!!.baseActivity!!.setResult(3000)
            outer!!.activity!!.finish()
        }
    }
}
