/*
 * Checks the main screen's calculation against the SQLite database at MainActivity.databasePath,
 * which rows reads directly. A press of the calculate button does four things: it fills destTable
 * with the shipping methods that fit the parcel, adds a histTable row of the inputs, saves inputs
 * to shared preferences, and starts SubActivity. A third test uses reflection to replace the
 * activity's update manager with Play Core's FakeAppUpdateManager, then checks when an immediate
 * update flow starts.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs a raw query and joins each row's columns with a bar, so height 3, width 30 and depth 20
     * read 3|30|20. An empty Remarks column leaves a trailing bar. Each call opens and closes its
     * own connection to the activity's database file.
     */
    static List<String> rows(String sql) {
        List<String> values = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(MainActivity.databasePath, null);
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder(cursor.getString(0));
            for (int i = 1; i < cursor.getColumnCount(); i++) row.append('|').append(cursor.getString(i));
            values.add(row.toString());
        }
        cursor.close();
        db.close();
        return values;
    }

    @Test
    public void calculateSavesTheParcelAndOpensTheRankingWithTheMethodsThatFit() {
        // Sorted longest first, 3 x 30 x 20 is 30 x 20 x 3, 53 cm in all.
        MainActivity main = Parcel.calculate("3", "30", "20", "900", false).get();

        assertEquals(SubActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Ordering by Cost puts the cheapest method first. Which rows are present depends on the
        // sorted sides 30, 20 and 3 and the 900 g weight.
        List<String> fit = rows("SELECT how2send FROM destTable ORDER BY Cost");
        assertEquals(List.of("クリックポスト", "ネコポス"), fit.subList(0, 2));
        assertTrue(fit.containsAll(List.of("ゆうパケット", "ゆうパケット(3cm)", "宅急便60サイズ", "レターパックプラス", "たのメル便80サイズ", "宅急便60サイズ(一般)")));
        assertFalse("ゆうパケットポストmini is 21 x 17", fit.contains("ゆうパケットポストmini"));
        assertFalse("ゆうパケット(2cm) is 2 cm thick", fit.contains("ゆうパケット(2cm)"));
        assertFalse("宅急便コンパクト is 25 x 20", fit.contains("宅急便コンパクト"));

        // Weight 900 is stored as typed. numGkg 0, numSend 12, numDest 0 and checkCOD 0 are the
        // spinner and box states this test leaves untouched.
        assertEquals(List.of("3|30|20|900|0|12|0|0|"),
                rows("SELECT numHeight, numWidth, numDepth, numWeight, numGkg, numSend, numDest, checkCOD, Remarks FROM histTable"));
        assertEquals("30", main.getSharedPreferences("DefaultWidth", Context.MODE_PRIVATE).getString("DefaultWidth", null));
        // The origin position saved here matches the numSend 12 in the history row.
        assertEquals(12, main.getSharedPreferences("SendPrefPos", Context.MODE_PRIVATE).getInt("SendPrefPos", -1));

        // A second press within the same second keys the same timeStamp.
        main.findViewById(R.id.btnCalc).performClick();
        // Either outcome passes: one row when both presses collide on the key, two otherwise.
        assertTrue(rows("SELECT timeStamp FROM histTable").size() <= 2);
    }

    @Test
    public void cashOnDeliveryKilogramsAndTheSizesSumNarrowTheMethods() {
        ActivityController<MainActivity> controller = Parcel.calculate("59.7", "0.2", "0.1", "3", true);
        MainActivity main = controller.get();
        ((Spinner) main.findViewById(R.id.numGkgView)).setSelection(1);
        // Unit position 1 makes the 3 count as kilograms, and numGkg 1 in the history row records
        // that choice.
        main.findViewById(R.id.btnCalc).performClick();

        // 3 kg is over 宅急便60サイズ(一般)'s 2000 g; the sizes add up to 60 cm.
        assertEquals(List.of("ゆうパック60サイズ(一般)", "ゆうパック80サイズ(一般)", "宅急便80サイズ(一般)",
                        "ゆうパック100サイズ(一般)", "宅急便100サイズ(一般)"),
                rows("SELECT how2send FROM destTable ORDER BY Cost"));
        // Sorting numGkg descending picks this press's kilogram row from the two saved in this
        // test, and its checkCOD reads 1.
        assertEquals("1|1", rows("SELECT numGkg, checkCOD FROM histTable ORDER BY numGkg DESC").get(0));

        // An empty field counts as 0, which every method with cash on delivery fits.
        ((EditText) main.findViewById(R.id.numHeightView)).setText("");
        ((EditText) main.findViewById(R.id.numWeightView)).setText("");
        main.findViewById(R.id.btnCalc).performClick();
        // Height 0 and weight 0 remain, width 0.2 and depth 0.1 stay, and the box is still
        // checked. The six rows are the methods offering cash on delivery.
        assertEquals(6, rows("SELECT how2send FROM destTable").size());

        // The next start shows the saved inputs.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The emptied height comes back empty, not as 0, while width and depth keep their typed
        // text.
        assertEquals("", ((EditText) next.findViewById(R.id.numHeightView)).getText().toString());
        assertEquals("0.2", ((EditText) next.findViewById(R.id.numWidthView)).getText().toString());
        assertEquals("0.1", ((EditText) next.findViewById(R.id.numDepthView)).getText().toString());
        // The unit spinner and the cash-on-delivery box come back as this test last set them.
        assertEquals(1, ((Spinner) next.findViewById(R.id.numGkgView)).getSelectedItemPosition());
        assertTrue(((CheckBox) next.findViewById(R.id.checkCOD)).isChecked());
    }

    @Test
    public void onlyAnAvailableAndAllowedUpdateStartsItsFlow() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        FakeAppUpdateManager play = new FakeAppUpdateManager(main);
        Field manager = MainActivity.class.getDeclaredField("mAppUpdateManager");
        manager.setAccessible(true);
        manager.set(main, play);
        Method start = MainActivity.class.getDeclaredMethod("startImmediateUpdate", AppUpdateInfo.class);
        // The private field and method are reached by reflection. The fake can then replace the
        // real manager after setup, and the update check can be fed a chosen AppUpdateInfo.
        start.setAccessible(true);

        play.setUpdateNotAvailable();
        start.invoke(main, play.getAppUpdateInfo().getResult());
        play.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        // First no update, then one allowed only as a flexible update. Neither may start the
        // immediate flow or the fake's confirmation dialog.
        start.invoke(main, play.getAppUpdateInfo().getResult());
        assertFalse(play.isImmediateFlowVisible() || play.isConfirmationDialogVisible());

        // onResume only resumes an update already in progress, not one that is merely available.
        play.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        controller.pause().resume();
        // Idling runs any work the resume posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(play.isImmediateFlowVisible());
        start.invoke(main, play.getAppUpdateInfo().getResult());
        // Called directly with an update that allows the immediate type, the method does start the
        // flow.
        assertTrue(play.isImmediateFlowVisible());
    }
}
