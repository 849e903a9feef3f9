/*
 * Starts, inside Robolectric, the activity that the package manager reports as this app's
 * launcher, and saves a PNG of its content view under target. The test makes no assertions. It
 * prints the file's path for a person to open.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host here, Robolectric: the launcher activity that the manifest names, its
 * screen saved as a PNG. Run with {@code mvn -q test -Dtest=LaunchApp}; surefire's own run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names the activity only as a class-name string. Loading it and
        // narrowing it to Activity lets buildActivity run its lifecycle through setup.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // A new bitmap is transparent. Filling it white first makes anything the view does not
        // paint come out white in the PNG.
        bitmap.eraseColor(0xFFFFFFFF);
        screen.draw(new Canvas(bitmap));
        // Made absolute so that the printed path points at the file whatever the working directory
        // is.
        File png = new File("target", launcher.getSimpleName() + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getName() + ": " + png);
    }
}
