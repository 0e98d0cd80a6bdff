/*
 * Encodes text into a QR code with ZXing's Encoder, then scales the module grid into a BitMatrix
 * at least as large as requested. encode checks contents, format and dimensions, reads
 * error-correction level and margin from hints (defaults L and 4), and hands the symbol to b. b
 * picks the largest whole-number scale at which symbol plus margins fits and centres the modules.
 */
package c.e.d.n;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class a_2 implements Writer {

    // Scales the module matrix up to the requested size and centres it inside the margin.
    private static BitMatrix b(QRCode code, int requestedWidth, int requestedHeight, int margin) {
        ByteMatrix modules = code.getMatrix();
        if (modules == null) {
            throw new IllegalStateException();
        }
        int moduleCols = modules.getWidth();
        int moduleRows = modules.getHeight();
        int marginTotal = margin << 1;
        int fullCols = marginTotal + moduleCols;
        int fullRows = marginTotal + moduleRows;
        // Requests smaller than symbol plus margins, including 0, are raised to that size, so
        // scale is at least 1.
        int outWidth = Math.max(requestedWidth, fullCols);
        int outHeight = Math.max(requestedHeight, fullRows);
        // Example: a 21-module symbol with margin 4 gives fullCols 29; a 100x100 request gives
        // scale 100/29 = 3, so the modules span 63 pixels.
        int scale = Math.min(outWidth / fullCols, outHeight / fullRows);
        // Centring uses only the module extent, so the margin comes from leftover space: with the
        // numbers above, left is (100-63)/2 = 18.
        int left = (outWidth - moduleCols * scale) / 2;
        int top = (outHeight - moduleRows * scale) / 2;
        BitMatrix result = new BitMatrix(outWidth, outHeight);
        int row = 0;
        int y = top;
        while (true) {
            if (row >= moduleRows) {
                return result;
            }
            int x = left;
            for (int col = 0; col < moduleCols; col++) {
                // Only cells equal to 1 are drawn; all others stay unset in the new matrix.
                if (modules.get(col, row) == 1) {
                    result.setRegion(x, y, scale, scale);
                }
                x += scale;
            }
            y += scale;
            row++;
        }
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got ".concat(String.valueOf(format)));
        } else if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + height);
        } else {
            ErrorCorrectionLevel level = ErrorCorrectionLevel.L;
            int margin = 4;
            if (hints != null) {
                if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                    // The hint is matched by its string form, so an enum value or a name such as
                    // "H" works; an unknown name throws IllegalArgumentException.
                    level = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
                }
                if (hints.containsKey(EncodeHintType.MARGIN)) {
                    // The margin also goes through toString and parseInt, so a non-numeric value
                    // throws NumberFormatException.
                    margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
                }
            }
            return b(Encoder.encode(contents, level, hints), width, height, margin);
        }
    }
}
