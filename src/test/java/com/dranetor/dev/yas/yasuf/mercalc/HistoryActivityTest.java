/*
 * Drives the history screen that the main screen's history button opens, through Parcel's helpers.
 * Each calculation adds an entry, and the list shows its Map fields line1, line2 and title. A tap
 * pastes the entry's inputs back into the main screen on its next resume and finishes the history
 * screen. A long press opens a dialog whose positive, negative and neutral buttons set a title,
 * cancel, or delete the entry.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Casts the adapter item to a Map, since each history row is keyed by strings such as line1,
     * line2 and title.
     */
    private static Map<?, ?> entry(HistoryActivity history, int position) {
        return (Map<?, ?>) ((ListView) history.findViewById(R.id.history)).getItemAtPosition(position);
    }

    @Test
    public void aTappedEntryIsPastedIntoTheMainScreen() {
        ActivityController<MainActivity> controller = Parcel.calculate("3", "30", "20", "1.5", true);
        MainActivity main = controller.get();
        ((Spinner) main.findViewById(R.id.numGkgView)).setSelection(1);
        ((Spinner) main.findViewById(R.id.numDestView)).setSelection(27);
        // Unit spinner position 1 makes the weight read as kilograms, which shows as 1.5kg.
        // Destination position 27 shows as the second name in line2. Entry 0 reflects this second
        // press with these choices.
        main.findViewById(R.id.btnCalc).performClick();
        HistoryActivity history = Parcel.open(main, R.id.btnHistory, HistoryActivity.class);

        assertEquals("サイズ: 3cm x 30cm x 20cm　重さ: 1.5kg", entry(history, 0).get("line1"));
        assertEquals("送付元/先: 東京都->大阪府　着払い", entry(history, 0).get("line2"));

        ((EditText) main.findViewById(R.id.numHeightView)).setText("9");
        ((CheckBox) main.findViewById(R.id.checkCOD)).setChecked(false);
        // The height and the cash-on-delivery box were changed just before, so the paste can be
        // seen undoing them.
        shadowOf((ListView) history.findViewById(R.id.history)).performItemClick(0);
        assertTrue(history.isFinishing());
        // The paste lands only when the main screen resumes. Pause then resume makes it read the
        // entry back, restoring height 3, destination 27 and the checked box.
        controller.pause().resume();
        assertEquals("3", ((EditText) main.findViewById(R.id.numHeightView)).getText().toString());
        assertEquals(27, ((Spinner) main.findViewById(R.id.numDestView)).getSelectedItemPosition());
        assertTrue(((CheckBox) main.findViewById(R.id.checkCOD)).isChecked());
        // The read defaults to true, so passing proves the key is stored as false once the paste
        // has been applied.
        assertFalse(main.getSharedPreferences("historyPaste", Context.MODE_PRIVATE).getBoolean("historyPaste", true));
    }

    /**
     * Drains the main looper after the click, so work the button posted has run before the caller
     * asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the list's long-click listener directly for position 0 with a null view. The newest
     * alert dialog is the one that listener opened.
     */
    private static AlertDialog longPress(HistoryActivity history) {
        ListView list = history.findViewById(R.id.history);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aLongPressTitlesOrDeletesTheEntryOrCancels() {
        HistoryActivity history = Parcel.open(Parcel.calculate("3", "30", "20", "900", false).get(),
                R.id.btnHistory, HistoryActivity.class);

        AlertDialog dialog = longPress(history);
        ((EditText) shadowOf(dialog).getView()).setText("とても長いタイトルを二十文字より多く入力してみる");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The typed title is longer than twenty characters, and exactly its first twenty are
        // saved.
        assertEquals("とても長いタイトルを二十文字より多く入力", entry(history, 0).get("title"));

        dialog = longPress(history);
        ((EditText) shadowOf(dialog).getView()).setText("");
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // The negative button discards the empty text, so the earlier title stays.
        assertEquals("とても長いタイトルを二十文字より多く入力", entry(history, 0).get("title"));

        press(longPress(history), AlertDialog.BUTTON_NEUTRAL);
        // The neutral button deletes the entry, and the list is left empty.
        assertEquals(0, ((ListView) history.findViewById(R.id.history)).getCount());
    }
}
