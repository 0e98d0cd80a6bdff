package c.e.d.n;

import c.e.d.c_2;
import c.e.d.g_2;
import c.e.d.h;
import c.e.d.j.b_2;
import c.e.d.n.c.f_2;

import java.util.Map;

public final class a_2 implements g_2 {

    // Scales the module matrix up to the requested size and centres it inside the margin.
    private static b_2 b(f_2 code, int requestedWidth, int requestedHeight, int margin) {
        c.e.d.n.c.b_2 modules = code.a();
        if (modules == null) {
            throw new IllegalStateException();
        }
        int moduleCols = modules.e();
        int moduleRows = modules.d();
        // The margin applies to both sides, so margin 4 adds 8 modules per axis.
        int marginTotal = margin << 1;
        int fullCols = marginTotal + moduleCols;
        int fullRows = marginTotal + moduleRows;
        // The output is never smaller than the matrix plus margins, so a zero request gives that
        // minimum size.
        int outWidth = Math.max(requestedWidth, fullCols);
        int outHeight = Math.max(requestedHeight, fullRows);
        // Integer scale: 21 modules with margin 4 gives 29, a 100-pixel request gives scale 3, and
        // left = (100 - 63) / 2 = 18, so spare pixels widen the margin.
        int scale = Math.min(outWidth / fullCols, outHeight / fullRows);
        int left = (outWidth - moduleCols * scale) / 2;
        int top = (outHeight - moduleRows * scale) / 2;
        b_2 result = new b_2(outWidth, outHeight);
        int row = 0;
        int y = top;
        while (true) {
            if (row >= moduleRows) {
                return result;
            }
            int x = left;
            for (int col = 0; col < moduleCols; col++) {
                // Only cells equal to 1 are filled; any other value stays blank.
                if (modules.b(col, row) == 1) {
                    result.i(x, y, scale, scale);
                }
                x += scale;
            }
            y += scale;
            row++;
        }
    }

    @Override
    public b_2 a(String contents, c.e.d.a_2 format, int width, int height, Map<c_2, ?> hints) throws h {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != c.e.d.a_2.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got ".concat(String.valueOf(format)));
        } else if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + height);
        } else {
            // Defaults are L and margin 4. Hints are read through toString, so an unknown name or
            // a non-number throws.
            c.e.d.n.b.a_2 level = c.e.d.n.b.a_2.L;
            int margin = 4;
            if (hints != null) {
                if (hints.containsKey(c_2.ERROR_CORRECTION)) {
                    level = c.e.d.n.b.a_2.valueOf(hints.get(c_2.ERROR_CORRECTION).toString());
                }
                if (hints.containsKey(c_2.MARGIN)) {
                    margin = Integer.parseInt(hints.get(c_2.MARGIN).toString());
                }
            }
            return b(c.e.d.n.c.c_2.n(contents, level, hints), width, height, margin);
        }
    }
}
