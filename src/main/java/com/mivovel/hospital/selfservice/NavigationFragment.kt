/*
 * Declares navigation operations that replace the scan, station service, input, queue-success and
 * language screens, and one that checks input held by a fragment.
 */
package com.mivovel.hospital.selfservice

import androidx.fragment.app.Fragment
import com.mivovel.hospital.models.request.ResponseCheckInNewQueue

interface NavigationFragment {
    fun replaceScanFragment(isPrintQueue: Boolean)
    fun replaceStationServiceFragment(isSubmitNewQueue: Boolean, refNumber: String, qrUrl: String)
    fun replaceInputFragment()
    fun checkDataInput(fragment: Fragment)
    fun replaceDetailQueueSuccessFragment(data : ResponseCheckInNewQueue)
    fun replaceLanguageFragmentHome(requestCode: Int)
}
