/*
 * Encodes a text with a_2 at 200 by 200 pixels with a margin hint of 2. It then renders the matrix
 * to ARGB pixels and decodes them with the ZXing QR reader, expecting the same text back.
 */
package c.e.d.n;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The QR writer (a_2) encodes a text into a matrix that a QR reader reads back. */
@RunWith(RobolectricTestRunner.class)
public class QrWriterTest {

    @Test
    public void aTextIsEncodedIntoAReadableQrMatrix() throws Exception {
        String text = "https://127.0.0.1:8089/invite?code=42";
        BitMatrix matrix = new a_2().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.MARGIN, 2));
        assertEquals(200, matrix.getWidth());

        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        // Set modules become opaque black and unset ones opaque white, row by row, so pixel (x, y)
        // sits at index y * width + x. For example, x 5 and y 2 give 2 * 200 + 5 = 405.
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));
        assertEquals(text, new QRCodeReader().decode(image).getText());
    }
}
