/*
 * Downloads logo images from a URL and saves them as PNG files in a fixed folder on external
 * storage, then reads them back as Bitmaps, falling back to a bundled drawable. SaveLogoApp and
 * SaveLogoPrinter set url and loadType and start the AsyncTask; doInBackground reads those two
 * fields to choose the source and target file. An AsyncTask may be executed only once, so each
 * ImageFile runs a single download, and a second start is caught into errorMsg. MakeDefaultFolder
 * needs to run before a download, since doInBackground writes into the Logo folder without
 * creating it.
 */
package com.mivovel.hospital.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Environment
import android.util.Log

import com.mivovel.hospital.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

class ImageFile @JvmOverloads constructor(val context: Context) : AsyncTask<Void, Void, String>() {

    /**
     * Paths are built once in init from the external storage root, with LogoFolder nested inside
     * DefaultFolder.
     */
    private var DefaultFolder: String
    private var LogoFolder: String
    private var LogoAppName: String
    private var LogoPrinterName: String
    /**
     * Set by the Save methods before execute; doInBackground only tells "logo_app" apart from
     * every other value.
     */
    private var loadType: String
    private var url: String
    private var errorMsg: String
    private var TAG: String = "ImageFile"

    init {
        url = ""
        DefaultFolder = ""
        LogoFolder = ""
        LogoAppName = ""
        LogoPrinterName = ""
        loadType = ""
        errorMsg = ""
        url = ""
        Log.d("ImageFile", "1 : " + url)

        val extStorageDirectory = Environment.getExternalStorageDirectory()
        DefaultFolder = extStorageDirectory.getAbsolutePath() + "/QueQ_Self_Service_Submit"
        LogoFolder = DefaultFolder + "/Logo"
        LogoAppName = "queq_selfservice_logo_app.png"
        LogoPrinterName = "queq_selfservice_logo_printer.png"
    }

    /**
     * Removes both logo files and then the whole Logo folder, so bitmap reads fall back to the
     * bundled drawable and MakeDefaultFolder must run again before the next download.
     */
    fun ClearAllLogo() {
        val file = File(LogoApp())
        if (file.exists()) {
            file.delete()
        }
        val file1 = File(LogoPrinter())
        if (file1.exists()) {
            file.delete()
        }

        //delete logo folder
        val lf = File(LogoFolder)
        deleteRecursive(lf)
    }

    /**
     * Depth-first, deleting children before their parent because a non-empty directory cannot be
     * deleted.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory()) {
            for (child in fileOrDirectory.listFiles())
                deleteRecursive(child)
        }
        fileOrDirectory.delete()
    }

    /**
     * Writes the bitmap at quality 90 to render.png in DefaultFolder, replacing any older file,
     * then starts the task and blocks the calling thread on get() until doInBackground finishes.
     */
    fun SaveRender(bm: Bitmap) {
        url = this.url
        loadType = "render"
        val f = File(DefaultFolder, "render.png")
        Log.i(TAG, "" + f)
        if (f.exists()) f.delete()

        try {
            //Lets save render image
            val out: FileOutputStream?
            out = FileOutputStream(f)

            bm.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.flush()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            this.execute().get()
        } catch (e: Exception) {
            errorMsg = e.message.toString()
        }

    }

    /**
     * Returns as soon as the task is started, before the file is written; errors from execute land
     * in errorMsg.
     */
    fun SaveLogoApp(url: String) {
        this.url = url
        Log.d(TAG, "2 : " + url)
        loadType = "logo_app"
        try {
            this.execute()
        } catch (e: Exception) {
            errorMsg = e.message.toString()
        }
    }

    fun SaveLogoPrinter(url: String) {
        this.url = url
        loadType = "logo_printer"
        try {
            this.execute()
        } catch (e: Exception) {
            errorMsg = e.message.toString()
        }
    }

    private fun LogoApp(): String {
        return LogoFolder + "/" + LogoAppName
    }

    private fun LogoPrinter(): String {
        return LogoFolder + "/" + LogoPrinterName
    }

    fun LogoAppBitmap(): Bitmap {
        var bm: Bitmap
        if (File(LogoApp()).exists())
            bm = BitmapFactory.decodeFile(LogoApp())
        else
            bm = BlankBitmap()

        return bm
    }

    /**
     * Tries the printer logo first, then the app logo, then the bundled drawable.
     */
    fun LogoPrinterBitmap(): Bitmap {
        var bm: Bitmap
        val f1 = File(LogoPrinter())
        val f2 = File(LogoApp())
        if (f1.exists())
            bm = BitmapFactory.decodeFile(LogoPrinter())
        else if (f2.exists())
            bm = BitmapFactory.decodeFile(LogoApp())
        else
            bm = BlankBitmap()

        return bm
    }

    /**
     * createBitmap returns a 50 by 50 bitmap whose pixels are all transparent.
     */
    fun BlankBottomImg(): Bitmap {
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
    }

    private fun BlankBitmap(): Bitmap {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.queqlogo)
    }

    /**
     * A null decode is turned into an IOException so no file is written for a non-image response.
     * Any loadType other than "logo_app", including "render", saves under the printer logo name.
     * Only URL and IO errors are caught, and the result is always an empty string.
     */
    protected override fun doInBackground(vararg p0: Void?): String {
        var url: URL? = null
        var bp: Bitmap? = null

        try {
            url = URL(this@ImageFile.url)
            bp = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("not an image: " + this@ImageFile.url)

            val file_path: String
            file_path = if (loadType == "logo_app")
                LogoAppName
            else
                LogoPrinterName

            val dir_path = LogoFolder
            val file = File(dir_path, file_path)

            val fOut: FileOutputStream?
            fOut = FileOutputStream(file)
            bp.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.flush()
            fOut.close()

        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        Log.i("filepath:", "")
        return ""
    }

    /**
     * Unlike LogoPrinterBitmap, skips the app logo and relies on decodeFile returning null to fall
     * back to the drawable.
     */
    fun LogoPrinterBitMap(): Bitmap {
        return BitmapFactory.decodeFile(LogoPrinter()) ?: BlankBitmap()
    }

    /**
     * mkdir creates a single level, so DefaultFolder is made before LogoFolder inside it.
     */
    fun MakeDefaultFolder() {
        try {
            val folder = File(DefaultFolder)

            if (!folder.exists()) {
                folder.mkdir()
            }

            val folder1 = File(LogoFolder)

            if (!folder1.exists()) {
                folder1.mkdir()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
