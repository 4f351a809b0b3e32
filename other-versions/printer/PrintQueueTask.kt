/*
 * Prints one queue ticket off the calling thread with AsyncTask. doInBackground loads the global
 * printer parameters, converts the ticket's date to the parameters' language, and then passes the
 * ticket and the context to BixolonPrinterApi.printNormalNew. An interruption, a WriterException
 * or an IOException makes the result false.
 */
package com.mivovel.hospital.printer

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.google.zxing.WriterException
import com.mivovel.hospital.helper.Convert
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.models.receive.M_SubmitQueue
import timber.log.Timber
import java.io.IOException

class PrintQueueTask(private val submitQueue: M_SubmitQueue, private val context: Context?) :
        AsyncTask<Void, Int, Boolean>() {

    override fun doInBackground(vararg params: Void): Boolean? {
        try {
            // The parameters are stored in a static field on BixolonPrinterApi, so this assignment
            // has to come before the two reads of mParameters below.
            BixolonPrinterApi.mParameters = GlobalVar.getParameters()

            Timber.d("printQueue 1: " + submitQueue.queue_number)
            Timber.d("printQueue receipt style : " + BixolonPrinterApi.mParameters!!.receipt_style)
            // This overwrites queue_date on the passed object itself, so the caller's
            // M_SubmitQueue holds the date in the language of lang_code after the task runs.
            submitQueue.queue_date = Convert.dateByLanguage(submitQueue.queue_date, BixolonPrinterApi.mParameters!!.lang_code)
            GlobalVar.getRoomName()
            Log.e("BixolonPrintApi", "getQueue_number: " + submitQueue.queue_number)
            // A null context makes the !! throw NullPointerException, and so does a null
            // mParameters above; neither is among the three exception types caught below.
            BixolonPrinterApi.printNormalNew(context!!, submitQueue)
        } catch (e: InterruptedException) {
            Timber.d("printQueue 2: " + submitQueue.queue_number)
            e.printStackTrace()
            return false
        } catch (e: WriterException) {
            Timber.d("printQueue 3: " + submitQueue.queue_number)
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            Timber.d("printQueue 4: " + submitQueue.queue_number)
            e.printStackTrace()
            return false
        }
        // Reports true only when the print finished; each caught exception reports false above.
        return true
    }

    override fun onPostExecute(aBoolean: Boolean?) {
        super.onPostExecute(aBoolean)
    }

}
