/*
 * Drives ProfitActivity as it opens from the main screen after a calculation, with that
 * calculation's methods filling the iSend spinner as cost, yen sign, colon and method. calSwitch
 * cycles the mode. Depending on the mode, btnProfit computes profit and rate from a price, or the
 * price from a rate or from a profit. It does this for the main fields and for four marketplace
 * label pairs, each with its own fee and shipping. The fee-rate button can be set from a list or a
 * long-press input; it sets the fee and is kept for the next start.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfitActivityTest {

    /** The profit screen as the app opens it, after 計算 for a 3 x 30 x 20 cm, 900 g parcel. */
    private static ProfitActivity profit(String method) {
        ProfitActivity profit = Parcel.open(Parcel.calculate("3", "30", "20", "900", false).get(),
                R.id.btnProfitCalc, ProfitActivity.class);
        // Position 0 holding the 185 yen method confirms the spinner was filled from this
        // calculation before a method is chosen.
        assertEquals("185 円 : クリックポスト", ((Spinner) profit.findViewById(R.id.iSend)).getItemAtPosition(0));
        choose(profit, method);
        return profit;
    }

    /**
     * Selects an entry by the yen-sign-and-method suffix, so the cost prefix need not be known. If
     * nothing matches, the selection stays as it was. If several match, the last one wins.
     */
    private static void choose(ProfitActivity profit, String method) {
        Spinner methods = profit.findViewById(R.id.iSend);
        for (int i = 0; i < methods.getCount(); i++) {
            if (methods.getItemAtPosition(i).toString().endsWith(" 円 : " + method)) methods.setSelection(i);
        }
    }

    private static void type(ProfitActivity profit, int field, String text) {
        ((EditText) profit.findViewById(field)).setText(text);
    }

    private static String text(ProfitActivity profit, int view) {
        return ((TextView) profit.findViewById(view)).getText().toString();
    }

    /**
     * Eight texts, two per marketplace: a price, fee and shipping line, then a cost, profit and
     * rate line.
     */
    private static List<String> marketplaces(ProfitActivity profit) {
        return List.of(text(profit, R.id.labelMercari1), text(profit, R.id.labelMercari2),
                text(profit, R.id.labelRakuma1), text(profit, R.id.labelRakuma2),
                text(profit, R.id.labelYahoo1), text(profit, R.id.labelYahoo2),
                text(profit, R.id.labelPayPay1), text(profit, R.id.labelPayPay2));
    }

    @Test
    public void aPriceGivesTheProfitOnEachMarketplace() {
        ProfitActivity profit = profit("ネコポス");
        EditText price = profit.findViewById(R.id.iPrice);
        price.requestFocus();
        price.setText("1000");
        // Moving focus off the price field is what fills the fee at the current 10% rate.
        profit.findViewById(R.id.iCost).requestFocus();
        assertEquals("10% of the price, when the price field loses focus", "100", text(profit, R.id.iCharge));
        type(profit, R.id.iCost, "300");
        profit.findViewById(R.id.btnProfit).performClick();

        // 1000 − 100 fee − 210 shipping − 300 cost = 390, and 390 / 1000 gives a rate of 39.
        assertEquals("390", text(profit, R.id.iProfit));
        assertEquals("39", text(profit, R.id.iProfitRate));
        // The other three marketplaces charge 200 shipping for the same method. The fourth also
        // takes a fee of only 49, so its profit is 1000 − 49 − 200 − 300 = 451.
        assertEquals(List.of("販売価格 1000円, 手数料 100円, 送料 210円", "仕入原価 300円, 利益 390円, 利益率 39％",
                "販売価格 1000円, 手数料 100円, 送料 200円", "仕入原価 300円, 利益 400円, 利益率 40％",
                "販売価格 1000円, 手数料 100円, 送料 200円", "仕入原価 300円, 利益 400円, 利益率 40％",
                "販売価格 1000円, 手数料 49円, 送料 200円", "仕入原価 300円, 利益 451円, 利益率 45％"), marketplaces(profit));

        // Rakuma and Yahoo have no たのメル便: their lines are cleared.
        choose(profit, "たのメル便80サイズ");
        profit.findViewById(R.id.btnProfit).performClick();
        // The first pair shows −1100 / 1000 = −110. The fourth shows −104 for −1049 / 1000 =
        // −104.9, so the rate is cut toward zero rather than rounded.
        assertEquals(List.of("販売価格 1000円, 手数料 100円, 送料 1700円", "仕入原価 300円, 利益 -1100円, 利益率 -110％",
                "", "", "", "",
                "販売価格 1000円, 手数料 49円, 送料 1700円", "仕入原価 300円, 利益 -1049円, 利益率 -104％"), marketplaces(profit));
    }

    @Test
    public void aRateOrAProfitGivesThePriceOnEachMarketplace() {
        ProfitActivity profit = profit("ネコポス");
        // The accent colour marks the label of the input the current mode reads. One switch press
        // selects rate mode.
        int accent = profit.getResources().getColor(R.color.colorAccent);
        type(profit, R.id.iCost, "300");
        profit.findViewById(R.id.calSwitch).performClick();
        assertEquals(accent, ((TextView) profit.findViewById(R.id.labelProfitRate)).getCurrentTextColor());
        type(profit, R.id.iProfitRate, "30");
        profit.findViewById(R.id.btnProfit).performClick();

        // The fee 84 is 10% of 849 cut down. The profit is 849 − 84 − 210 − 300 = 255, which is
        // 30.03% of 849 and shows as 30. The marketplace lines check the same way, for example 769
        // − 38 − 200 − 300 = 231.
        assertEquals("849", text(profit, R.id.iPrice));
        assertEquals("84", text(profit, R.id.iCharge));
        assertEquals("255", text(profit, R.id.iProfit));
        assertEquals(List.of("販売価格 849円, 手数料 84円, 送料 210円", "仕入原価 300円, 利益 255円, 利益率 30％",
                "販売価格 833円, 手数料 83円, 送料 200円", "仕入原価 300円, 利益 250円, 利益率 30％",
                "販売価格 833円, 手数料 83円, 送料 200円", "仕入原価 300円, 利益 250円, 利益率 30％",
                "販売価格 769円, 手数料 38円, 送料 200円", "仕入原価 300円, 利益 231円, 利益率 30％"), marketplaces(profit));

        profit.findViewById(R.id.calSwitch).performClick();
        assertEquals(accent, ((TextView) profit.findViewById(R.id.labelProfit)).getCurrentTextColor());
        type(profit, R.id.iProfit, "390");
        profit.findViewById(R.id.btnProfit).performClick();

        // A second press selects profit mode. The price 1000 gives back 390 as 1000 − 100 − 210 −
        // 300. Each marketplace's rate then follows from its own price, so the fourth shows 41
        // from 390 / 936.
        assertEquals("1000", text(profit, R.id.iPrice));
        assertEquals("39", text(profit, R.id.iProfitRate));
        assertEquals(List.of("販売価格 1000円, 手数料 100円, 送料 210円", "仕入原価 300円, 利益 390円, 利益率 39％",
                "販売価格 988円, 手数料 98円, 送料 200円", "仕入原価 300円, 利益 390円, 利益率 39％",
                "販売価格 989円, 手数料 99円, 送料 200円", "仕入原価 300円, 利益 390円, 利益率 39％",
                "販売価格 936円, 手数料 46円, 送料 200円", "仕入原価 300円, 利益 390円, 利益率 41％"), marketplaces(profit));

        profit.findViewById(R.id.calSwitch).performClick();
        assertEquals(accent, ((TextView) profit.findViewById(R.id.labelPrice)).getCurrentTextColor());
        // A third press returns to price mode, and btnClr2 then empties every input and every
        // marketplace line.
        profit.findViewById(R.id.btnClr2).performClick();
        assertEquals("", text(profit, R.id.iPrice) + text(profit, R.id.iCharge) + text(profit, R.id.iCost)
                + text(profit, R.id.iProfit) + text(profit, R.id.iProfitRate) + String.join("", marketplaces(profit)));
    }

    @Test
    public void anEmptyOrZeroInputOrARateOverTheLimitShowsItsToast() {
        ProfitActivity profit = profit("ネコポス");
        profit.findViewById(R.id.btnProfit).performClick();
        assertEquals("販売価格を入力してください", ShadowToast.getTextOfLatestToast());
        type(profit, R.id.iPrice, "0");
        profit.findViewById(R.id.btnProfit).performClick();
        // A price of 0 is refused with the same toast as an empty field.
        assertEquals("販売価格を入力してください", ShadowToast.getTextOfLatestToast());
        profit.findViewById(R.id.calSwitch).performClick();
        profit.findViewById(R.id.btnProfit).performClick();
        // In rate mode, an empty rate gets its own toast.
        assertEquals("利益率を入力してください", ShadowToast.getTextOfLatestToast());
        type(profit, R.id.iProfitRate, "90");
        profit.findViewById(R.id.btnProfit).performClick();
        assertEquals("利益率を89%以下で入力してください", ShadowToast.getTextOfLatestToast());
        // 90 is refused with a toast naming 89 as the highest rate. The price field keeps the
        // typed 0, so nothing was written before the refusal.
        assertEquals("0", text(profit, R.id.iPrice));
        profit.findViewById(R.id.calSwitch).performClick();
        profit.findViewById(R.id.btnProfit).performClick();
        // The next press selects profit mode, where an empty profit gets its own toast.
        assertEquals("利益を入力してください", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFeeListAndATypedRateSetTheButtonAndAreKept() {
        ProfitActivity profit = profit("ネコポス");
        Button fee = profit.findViewById(R.id.btnCostPercent);
        assertEquals("10%", fee.getText().toString());
        type(profit, R.id.iPrice, "1000");
        fee.performClick();
        // Item 2 of the rate list is 8.8%. Picking it recomputes the fee at once: 8.8% of 1000 is
        // 88.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("8.8%", fee.getText().toString());
        assertEquals("88", text(profit, R.id.iCharge));
        // Clears Robolectric's record of shown dialogs, so the count below holds only what the
        // touch opened.
        ShadowDialog.reset();

        // Pressed and held with the finger: only the rate input opens, no list after the lift.
        long down = SystemClock.uptimeMillis();
        fee.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        fee.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // A real touch goes down, the looper waits past the long-press timeout, and then the touch
        // lifts. The long press opens the rate input. A count of one shows the lift did not also
        // act as a click opening the list.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        AlertDialog input = (AlertDialog) shown.get(0);
        assertEquals("手数料割合入力", shadowOf(input).getTitle().toString());

        ((EditText) shadowOf(input).getView()).setText("7.5");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7.5%", fee.getText().toString());
        // 7.5% of 1000 gives a fee of 75.
        assertEquals("75", text(profit, R.id.iCharge));

        // Over 100, or a lone decimal point that is no number: the rate stays.
        for (String rejected : new String[] {"100.5", "."}) {
            // performLongClick opens the same rate input as the held touch.
            fee.performLongClick();
            input = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(input).getView()).setText(rejected);
            input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("7.5%", fee.getText().toString());
        }

        ProfitActivity again = Robolectric.buildActivity(ProfitActivity.class).setup().get();
        // A fresh ProfitActivity built without an intent still shows 7.5%, so the rate outlives
        // the activity.
        assertEquals("7.5%", ((Button) again.findViewById(R.id.btnCostPercent)).getText().toString());
    }
}
