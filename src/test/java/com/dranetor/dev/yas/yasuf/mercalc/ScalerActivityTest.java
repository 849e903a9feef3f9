/*
 * Opens ScalerActivity from the main screen, draws its content view into a bitmap the size of the
 * display, and reads pixel alpha to check a ruler. It checks for a tick at each of the first 30
 * millimetres on both edges, longer ticks at each centimetre, and digit labels beside those. All
 * positions are computed from the display's vertical dpi.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScalerActivityTest {

    /** Whether anything was drawn in the box from (left, top) to (right, bottom), both ends included. */
    private static boolean inked(Bitmap ruler, int left, int right, int top, int bottom) {
        for (int row = Math.max(0, top); row <= bottom; row++) {
            for (int column = left; column <= right; column++) {
                // Alpha is the top byte of the ARGB int. Only pixels above 0x40, about a quarter
                // of full opacity, count as ink, so faint antialias fringes read as blank. Only
                // top is clamped to 0, so callers keep left, right and bottom inside the bitmap.
                if ((ruler.getPixel(column, row) >>> 24) > 0x40) return true;
            }
        }
        return false;
    }

    /** A tick, antialiased over the rows y - 1 and y. */
    private static boolean drawn(Bitmap ruler, int x, int y) {
        // Looks at a box four columns wide, x to x + 3, over two rows.
        return inked(ruler, x, x + 3, y - 1, y);
    }

    @Test
    public void drawsCentimetreAndMillimetreTicksOnBothEdgesFromTheScreensDpi() {
        ScalerActivity scaler = Parcel.open(Parcel.calculate("", "", "", "", false).get(), R.id.btnScaler, ScalerActivity.class);
        // The ruler window must carry the fullscreen flag.
        assertNotEquals(0, scaler.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = ((ViewGroup) scaler.findViewById(android.R.id.content)).getChildAt(0);
        DisplayMetrics metrics = scaler.getResources().getDisplayMetrics();
        Bitmap ruler = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(ruler));

        int w = metrics.widthPixels;
        // 25.4 mm per inch gives pixels per mm. At 160 dpi that is about 6.3, so mm 10 falls at
        // row 62.
        float pixelsPerMm = metrics.ydpi / 25.4f;
        assertTrue("at least 3 cm of screen", metrics.heightPixels > 30 * pixelsPerMm);
        for (int mm = 1; mm <= 30; mm++) {
            int y = (int) (mm * pixelsPerMm);
            boolean cm = mm % 10 == 0;
            // Every tick reaches x 40 from the left and w − 44 from the right. Only centimetre
            // ticks also reach x 93 and w − 97.
            assertTrue("mm " + mm, drawn(ruler, 40, y) && drawn(ruler, w - 44, y));
            assertEquals("long tick at mm " + mm, cm, drawn(ruler, 93, y) && drawn(ruler, w - 97, y));
            // Between two ticks nothing is drawn near the edge.
            assertTrue("between " + mm, !drawn(ruler, 40, (int) ((mm - 0.5f) * pixelsPerMm)));
        }
        // The labels 1, 2 and 3 stand on their ticks' rows: on the left from x 110, on the right 140 px
        // in from the edge.
        for (int cm = 1; cm <= 3; cm++) {
            int y = (int) (cm * 10 * pixelsPerMm);
            // Each label must have ink 2 to 20 px above its tick row, on both sides.
            assertTrue("label " + cm, inked(ruler, 110, 135, y - 20, y - 2) && inked(ruler, w - 140, w - 115, y - 20, y - 2));
            // The box 30 to 40 px above each centimetre row must stay clear of label ink.
            assertTrue("no label at mm " + (cm * 10 - 5), !inked(ruler, 110, 135, y - 40, y - 30));
        }
    }
}
