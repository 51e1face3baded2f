/*
 * Turns a string into a QR code bitmap with the blank margin cut away. ZXing encodes the content
 * into a 512 by 512 bit matrix. Two diagonal scans then find the code's lower-left and upper-right
 * corners, and only the pixels between those corners are copied into the bitmap. A WriterException
 * is printed and returns null.
 */
package com.zendavel.qmediatv.Utils

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

object QRCodeHelper {
    @JvmStatic
    fun generateQRCode(content: String): Bitmap? {
        val qrCodeWriter = QRCodeWriter()

        try {
            val bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, 512, 512)

            val width = bitMatrix.width
            val height = bitMatrix.height

            // Find the bottom-left and top-right corners of the code to crop the quiet zone
            var first_black_x = 0
            var first_black_y = width

            // Walks the anti-diagonal up from the bottom-left corner. The first set pixel marks
            // the code's left column and bottom row.
            for (x in 0  until width / 2) {
                val y = height - x - 1
                if (bitMatrix[x, y]) {
                    first_black_x = x
                    first_black_y = y
                    break
                }
            }

            var last_black_x = width
            var last_black_y = 0

            // Walks the same way down from the top-right corner. The first set pixel gives the
            // code's right column and top row.
            for (x in 0 until width / 2) {
                val y = x
                if (bitMatrix[width - x - 1, y]) {
                    last_black_x = width - x - 1
                    last_black_y = y
                    break
                }
            }

            // With a 16-pixel margin on every side, the scans stop at (16, 495) and (495, 16),
            // which gives a 479 by 479 bitmap.
            val bitmap =
                Bitmap.createBitmap((last_black_x - first_black_x), (first_black_y - last_black_y), Bitmap.Config.ALPHA_8)


            for (x in 0 until bitmap.width) {
                for (y in 0 until bitmap.height) {
                    // ALPHA_8 keeps only alpha, so BLACK becomes opaque and TRANSPARENT becomes
                    // empty. The offsets map each bitmap pixel back into the matrix.
                    bitmap.setPixel(
                        x,
                        y,
                        if (bitMatrix[x + first_black_x, y + last_black_y]) Color.BLACK else Color.TRANSPARENT
                    )
                }
            }


            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        return null
    }
}
