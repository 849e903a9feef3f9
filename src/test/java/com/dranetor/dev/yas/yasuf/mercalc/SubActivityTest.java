/*
 * Checks SubActivity, the ranking list that the main screen's calculate button starts, for a 2 x
 * 21.5 x 15 cm, 900 g parcel. Each list row is a Map, which shown flattens to cost, method and the
 * four marks tracking, compensation, costST and cod. The tests cover cost order, the filter boxes
 * and their saved state, the details dialog a tap opens, and the share chooser a long press
 * starts.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {

    /**
     * calculate has already pressed the button once. open presses it again and builds SubActivity
     * from the intent that second press started.
     */
    private static SubActivity ranking() {
        // 2 x 21.5 x 15 fits スマートレター (25 x 17 x 2), the one method without tracking, and not
        // ゆうパケットポストmini (21 x 17).
        return Parcel.open(Parcel.calculate("2", "21.5", "15", "900", false).get(), R.id.btnCalc, SubActivity.class);
    }

    /**
     * A row reads as cost, method, then the four marks joined without spaces, for example a 185円
     * row ending 追・一・.
     */
    private static List<String> shown(SubActivity sub) {
        ListView list = sub.findViewById(R.id.ranking);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
            rows.add(row.get("cost") + " " + row.get("how2send") + " " + row.get("tracking") + row.get("compensation")
                    + row.get("costST") + row.get("cod"));
        }
        return rows;
    }

    @Test
    public void listsTheMethodsCheapestFirstWithTheirMarksAndSizes() {
        SubActivity sub = ranking();
        List<String> rows = shown(sub);
        assertEquals(List.of("180円 スマートレター ・・一・", "185円 クリックポスト 追・一・", "210円 ネコポス 追・一・"), rows.subList(0, 3));
        assertTrue(rows.contains("450円 宅急便コンパクト 追補一・"));
        assertTrue(rows.contains("940円 宅急便60サイズ(一般) 追補・着"));
        int last = 0;
        for (String row : rows) {
            // The cost is the number before 円, and the loop fails if any row costs less than the
            // one above it.
            int cost = Integer.parseInt(row.substring(0, row.indexOf('円')));
            assertTrue(row, cost >= last);
            last = cost;
        }

        // Row 2 is the 210 yen method. Its limits read back 31.2, 22.8 and 3 cm, no total limit
        // and 1 kg.
        Map<?, ?> neko = (Map<?, ?>) ((ListView) sub.findViewById(R.id.ranking)).getItemAtPosition(2);
        assertEquals("31.2cm 22.8cm 3cm なし 1kg", neko.get("height") + " " + neko.get("width") + " " + neko.get("depth")
                + " " + neko.get("total") + " " + neko.get("weight"));
    }

    @Test
    public void filterBoxesNarrowTheListAndAreKeptForTheNextStart() {
        SubActivity sub = ranking();
        int all = shown(sub).size();
        // Ticking tracking drops the single row without a tracking mark, the 180 yen one, so the
        // 185 yen row moves to the top.
        sub.findViewById(R.id.ckbTracking).performClick();
        assertEquals("185円 クリックポスト 追・一・", shown(sub).get(0));
        assertEquals(all - 1, shown(sub).size());

        sub.findViewById(R.id.ckbCompensation).performClick();
        sub.findViewById(R.id.ckbCOD).performClick();
        assertEquals(List.of("870円 ゆうパック60サイズ(一般) 追補・着", "940円 宅急便60サイズ(一般) 追補・着",
                "1100円 ゆうパック80サイズ(一般) 追補・着", "1220円 宅急便80サイズ(一般) 追補・着",
                "1330円 ゆうパック100サイズ(一般) 追補・着", "1530円 宅急便100サイズ(一般) 追補・着"), shown(sub));
        // Adding costST leaves nothing, because each of the six remaining rows has a blank costST
        // mark.
        sub.findViewById(R.id.ckbCostST).performClick();
        assertEquals(List.of(), shown(sub));

        sub.findViewById(R.id.ckbCOD).performClick();
        sub.findViewById(R.id.ckbTracking).performClick();
        // Unticking cod and tracking leaves compensation and costST ticked, and a new ranking
        // restores exactly that.
        SubActivity again = ranking();
        assertTrue(((CheckBox) again.findViewById(R.id.ckbCompensation)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.ckbCostST)).isChecked());
        assertEquals(false, ((CheckBox) again.findViewById(R.id.ckbTracking)).isChecked());
        assertEquals("450円 宅急便コンパクト 追補一・", shown(again).get(0));
        // Every row left shows compensation and the costST mark, and none of them shows the cod
        // mark.
        for (String row : shown(again)) assertTrue(row, row.endsWith("補一・"));
    }

    @Test
    public void aTapShowsTheDetailsAndALongPressSharesThemWithTheInputs() {
        SubActivity sub = ranking();
        ListView list = sub.findViewById(R.id.ranking);
        // Tapping row 2 opens the details of the 210 yen method.
        shadowOf(list).performItemClick(2);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("詳細情報", shadowOf(dialog).getTitle().toString());
        // The dialog's view is a ScrollView whose first child is the details TextView.
        String details = ((TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
        assertTrue(details, details.startsWith("送付方法: ネコポス\nタテ: 31.2 cm\nヨコ: 22.8 cm\n厚さ: 3 cm\n合計: 上限なし\n重さ: 1 kg\n送料: 210円\n追跡: あり\n補償: なし\n料金: 全国一律\n着払: なし\n備考: "));

        // Calls the long-click listener directly for the same row, with a null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        Intent chooser = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the plain-text share intent in EXTRA_INTENT. Its text opens with the
        // main screen's inputs and a blank line, then the same details as the dialog.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("入力条件: 元払い\nタテ: 2 cm\nヨコ: 21.5 cm\n厚さ: 15 cm\n重さ: 900 g\n送付元: 東京都\n送付先: 指定なし\n\n送付方法: ネコポス\nタテ: 31.2 cm"));
    }
}
