package com.dranetor.dev.yas.yasuf.mercalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Runs the main screen as a user does: types a parcel, presses 計算, opens what a button starts. */
final class Parcel {
    private Parcel() {
    }

    /**
     * Returns the controller so tests can pause and resume the screen; the activity is new but
     * starts from saved inputs.
     */
    static ActivityController<MainActivity> calculate(String height, String width, String depth, String weight, boolean cod) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((EditText) main.findViewById(R.id.numHeightView)).setText(height);
        ((EditText) main.findViewById(R.id.numWidthView)).setText(width);
        ((EditText) main.findViewById(R.id.numDepthView)).setText(depth);
        ((EditText) main.findViewById(R.id.numWeightView)).setText(weight);
        ((CheckBox) main.findViewById(R.id.checkCOD)).setChecked(cod);
        // 計算 also asks to start SubActivity; that screen is not built here.
        main.findViewById(R.id.btnCalc).performClick();
        return controller;
    }

    /** Presses a button of the main screen and starts the screen that it asks for. */
    static <T extends Activity> T open(MainActivity main, int buttonId, Class<T> screen) {
        // Drops intents started earlier, such as by 計算, so the next one comes from this button.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(buttonId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Throws with the intent when the button asked for another screen; if nothing was started,
        // started is null and this throws instead.
        if (!screen.getName().equals(started.getComponent().getClassName())) throw new AssertionError(started);
        // Built from the started intent so its extras reach the screen.
        return Robolectric.buildActivity(screen, started).setup().get();
    }
}
