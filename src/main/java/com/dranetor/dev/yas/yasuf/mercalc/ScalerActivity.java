/*
 * Shows a full-screen ruler drawn at true millimetre spacing, using the display's vertical dpi.
 * Each side edge gets a long tick with a centimetre label every 10 mm and a short tick every
 * millimetre.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 画面の解像度(dpi)から算出した定規の目盛りを表示するActivity<br>
 * Displays a ruler scale computed from the screen resolution.
 */
public class ScalerActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(new ScalerView(this));

    }

    static public class ScalerView extends View {
        public ScalerView(Context context){
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas){

            DisplayMetrics  displayMetrics = getResources().getDisplayMetrics();
            // Screen height in millimetres: pixels divided by dots per inch gives inches, times
            // 25.4. Example: 2400 px at 400 dpi is 6 in, which is 152.4 mm.
            float Dmax = displayMetrics.heightPixels
                    / displayMetrics.ydpi * 25.4f;

            Paint paint = new Paint();
            paint.setColor(Color.argb(255, 0, 0, 0));
            paint.setStrokeWidth(3);
            paint.setTextSize(32);
            paint.setAntiAlias(true);
            for(int i = 0; i < Dmax; i = i + 10){
                // Converts millimetres back to pixels, so 10 mm at 400 dpi gives 157 px. Labels
                // are drawn with their baseline on the tick, so the text sits just above it.
                int h = (int)(i * displayMetrics.ydpi / 25.4f);
                canvas.drawLine(0, h, 100, h, paint);
                String  label = String.valueOf(i / 10);
                canvas.drawText(label, 110, h, paint);
            }

            for(int i = 0; i < Dmax; i = i + 10){
                int h = (int)(i * displayMetrics.ydpi / 25.4f);
                int w = displayMetrics.widthPixels;
                canvas.drawLine(w, h, w - 100, h, paint);
                String  label = String.valueOf(i / 10);
                int     labelWidth = 40;
                // Right-side labels end near the tick's inner end because 40 px is taken as the
                // label width.
                canvas.drawText(label, w - (100 + labelWidth), h, paint);
            }

            paint.setStrokeWidth(1);
            // Short ticks are drawn at every millimetre, including the centimetre marks that
            // already have long ticks.
            for(int i = 0; i < Dmax; i++){
                int h = (int)(i * displayMetrics.ydpi / 25.4f);
                canvas.drawLine(0, h, 90, h, paint);
            }
            for(int i = 0; i < Dmax; i++){
                int h = (int)(i * displayMetrics.ydpi / 25.4f);
                int w = displayMetrics.widthPixels;
                canvas.drawLine(w, h, w - 90, h, paint);
            }
        }
    }
}
