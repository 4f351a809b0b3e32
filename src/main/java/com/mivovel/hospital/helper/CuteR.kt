package com.mivovel.hospital.helper

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

/**
 * Barcode and QR code pictures for the ticket.
 */
object CuteR {

    fun ProductNormalBarcode(text: String, width: Int, height: Int): Bitmap {
        return toBitmap(MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, width, height), Color.BLACK)
    }

    /**
     * A QR code of text in one colour on white; colorful keeps the given colour, otherwise black.
     */
    fun ProductNormal(text: String, colorful: Boolean, color: Int): Bitmap {
        return toBitmap(MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300),
                if (colorful) color else Color.BLACK)
    }

    private fun toBitmap(matrix: BitMatrix, color: Int): Bitmap {
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) color else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
