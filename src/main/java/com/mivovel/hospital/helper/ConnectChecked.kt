/*
 * Reports whether the device currently has a connected network.
 */
package com.mivovel.hospital.helper

import android.content.Context
import android.net.ConnectivityManager

object ConnectChecked {

    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives a null, which counts as false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
