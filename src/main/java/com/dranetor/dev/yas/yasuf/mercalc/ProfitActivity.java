/*
 * Works out listing profits and selling prices on one screen for four marketplaces, each with its
 * own shipping-fee helper. onCreate finds the views and fills the shipping spinner from a database
 * table as "cost 円 : method" strings. It also restores the stored fee rate onto costPercentButton
 * and queues the banner ad load. The btnProfit handler reads the inputs and, by calcMode (cycled
 * by calSwitchButton), derives profit and rate from a price, or a price from a rate or a profit.
 * It computes first with the fee rate on the button, then per marketplace from the get*Fee
 * helpers, and a helper result of 0 clears that marketplace's two labels.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The fields below are set once in onCreate and then shared by the anonymous listeners, which read
 * and write them on the UI thread.
 */
public class ProfitActivity extends AppCompatActivity {
    private EditText costInput;
    private Spinner sendSpinner;
    /**
     * These four fields serve as both input and output. Depending on calcMode, some are read and
     * the others are overwritten with results.
     */
    private EditText priceInput, chargeInput, profitInput, profitRateInput;
    private Button calSwitchButton, costPercentButton;
    /**
     * Each marketplace has a pair of labels: the first shows price, fee and shipping, the second
     * cost, profit and rate. Both are set to null when that marketplace's fee helper returns 0.
     */
    private TextView mercari1Label, mercari2Label;
    private TextView rakuma1Label, rakuma2Label;
    private TextView yahoo1Label, yahoo2Label;
    private TextView payPay1Label, payPay2Label;
    private TextView priceLabel, profitRateLabel, profitLabel;
    /**
     * Opened and closed within onCreate, only to fill the spinner.
     */
    private SQLiteDatabase database;
    /**
     * Selects the btnProfit calculation: 0 derives profit and rate from the price, 1 derives a
     * price from the profit rate, 2 derives a price from the profit. calSwitchButton steps it 0,
     * 1, 2, 0; it starts at 0.
     */
    private int calcMode = 0;

    /**
     * Container that loadAd empties and refills; its measured width sets the banner size.
     */
    private FrameLayout adViewFrame;
    /**
     * Replaced on every loadAd call and destroyed in onDestroy.
     */
    private AdView adView;

    // Shipping cost on Mercari for the selected method; fee is the cost listed in the spinner
    private static int getMercariFee(String how2send, int fee, boolean merBox) {
        // A null method text comes from an empty spinner. The 0 returned here makes btnProfit
        // blank this marketplace's labels.
        if (how2send == null) {
            return 0;
        }

        // Thickness-based entries keep the cost listed in the spinner text.
        if (how2send.contains("(1cm)") || how2send.contains("(2cm)") || how2send.contains("(3cm)")) {
            return fee;
        }

        // indexOf > 0 matches only after the first character. Spinner entries begin with the cost
        // digits, so a method name never sits at index 0.
        if (how2send.indexOf("たのメル便") > 0 || how2send.indexOf("おまかせ配送") > 0) {
            return fee;
        }

        if (how2send.indexOf("ネコポス") > 0) {
            return 210;
        }
        if (how2send.indexOf("宅急便コンパクト") > 0) {
            // merBox comes from the "merBox" preference (default true) and switches to the
            // box-variant price.
            return merBox ? 520 : 450;
        }
        if (how2send.indexOf("宅急便60サイズ") > 0) {
            return 750;
        }
        if (how2send.indexOf("宅急便80サイズ") > 0) {
            return 850;
        }
        if (how2send.indexOf("宅急便100サイズ") > 0) {
            return 1050;
        }
        if (how2send.indexOf("宅急便120サイズ") > 0) {
            return 1200;
        }
        if (how2send.indexOf("宅急便140サイズ") > 0) {
            return 1450;
        }
        if (how2send.indexOf("宅急便160サイズ") > 0) {
            return 1700;
        }
        if (how2send.indexOf("宅急便180サイズ") > 0) {
            return 2100;
        }
        if (how2send.indexOf("宅急便200サイズ") > 0) {
            return 2500;
        }
        // The mini variant is tested before the plain ゆうパケットポスト name, and both before ゆうパケット,
        // because each shorter name is contained in the longer ones. Reordering these tests would
        // return the shorter name's price.
        if (how2send.indexOf("ゆうパケットポストmini") > 0) {
            return merBox ? 180 : 160;
        }
        if (how2send.indexOf("ゆうパケットポスト") > 0) {
            if (merBox) {
                // With merBox on, a method text containing 箱 gets 280, otherwise 220; with merBox
                // off it is 215 either way.
                return how2send.indexOf("箱") > 0 ? 280 : 220;
            } else {
                return 215;
            }
        }
        if (how2send.indexOf("ゆうパケットプラス") > 0) {
            return merBox ? 520 : 455;
        }
        if (how2send.indexOf("ゆうパケット") > 0) {
            return 230;
        }
        if (how2send.indexOf("ゆうパック60サイズ") > 0) {
            return 750;
        }
        if (how2send.indexOf("ゆうパック80サイズ") > 0) {
            return 870;
        }
        if (how2send.indexOf("ゆうパック100サイズ") > 0) {
            return 1070;
        }
        if (how2send.indexOf("ゆうパック120サイズ") > 0) {
            return 1200;
        }
        if (how2send.indexOf("ゆうパック140サイズ") > 0) {
            return 1450;
        }
        if (how2send.indexOf("ゆうパック160サイズ") > 0) {
            return 1700;
        }
        if (how2send.indexOf("ゆうパック170サイズ") > 0) {
            return 1900;
        }
        // unlisted method: keep the listed cost
        return fee;
    }

    /**
     * Same lookup as getMercariFee with this marketplace's prices. Thickness entries and unlisted
     * methods give 0, so the caller clears this marketplace's labels for them. たのメル便 and おまかせ配送
     * keep the listed cost.
     */
    private static int getPayPayFee(String how2send, int fee, boolean merBox) {
        if (how2send == null) {
            return 0;
        }

        if (how2send.contains("(1cm)") || how2send.contains("(2cm)") || how2send.contains("(3cm)")) {
            return 0;
        }

        // contains matches anywhere, including index 0. On spinner text, which starts with the
        // cost, it behaves like the indexOf > 0 tests used further down.
        if (how2send.contains("たのメル便") || how2send.contains("おまかせ配送")) {
            return fee;
        }

        if (how2send.contains("ネコポス")) {
            return 200;
        }
        if (how2send.contains("宅急便コンパクト")) {
            return merBox ? 520 : 450;
        }
        if (how2send.contains("宅急便60サイズ")) {
            return 750;
        }
        if (how2send.contains("宅急便80サイズ")) {
            return 850;
        }
        if (how2send.contains("宅急便100サイズ")) {
            return 1050;
        }
        if (how2send.contains("宅急便120サイズ")) {
            return 1200;
        }
        if (how2send.contains("宅急便140サイズ")) {
            return 1400;
        }
        if (how2send.contains("宅急便160サイズ")) {
            return 1700;
        }
        if (how2send.indexOf("宅急便180サイズ") > 0) {
            return 2100;
        }
        if (how2send.indexOf("宅急便200サイズ") > 0) {
            return 2500;
        }
        if (how2send.indexOf("ゆうパケットポストmini") > 0) {
            return merBox ? 170 : 150;
        }
        if (how2send.indexOf("ゆうパケットポスト") > 0) {
            if (merBox) {
                return how2send.indexOf("箱") > 0 ? 265 : 205;
            } else {
                return 200;
            }
        }
        if (how2send.indexOf("ゆうパケットプラス") > 0) {
            return merBox ? 445 : 380;
        }
        // Placed after the ポスト and プラス tests because ゆうパケット is contained in both longer names.
        if (how2send.contains("ゆうパケット")) {
            return 205;
        }
        if (how2send.contains("ゆうパック60サイズ")) {
            return 750;
        }
        if (how2send.contains("ゆうパック80サイズ")) {
            return 850;
        }
        if (how2send.contains("ゆうパック100サイズ")) {
            return 1050;
        }
        if (how2send.contains("ゆうパック120サイズ")) {
            return 1200;
        }
        if (how2send.contains("ゆうパック140サイズ")) {
            return 1400;
        }
        if (how2send.contains("ゆうパック160サイズ")) {
            return 1700;
        }
        if (how2send.contains("ゆうパック170サイズ")) {
            return 1900;
        }
        // unlisted method
        return 0;
    }

    /**
     * Thickness entries and unlisted methods keep the listed cost. たのメル便 and おまかせ配送 give 0, which
     * blanks the rakuma labels.
     */
    private static int getRakumaFee(String how2send, int fee, boolean merBox) {
        if (how2send == null) {
            return 0;
        }
        if (how2send.contains("(1cm)") || how2send.contains("(2cm)") || how2send.contains("(3cm)")) {
            return fee;
        }
        if (how2send.indexOf("たのメル便") > 0 || how2send.indexOf("おまかせ配送") > 0) {
            return 0;
        }
        if (how2send.indexOf("ネコポス") > 0) {
            return 200;
        }
        if (how2send.indexOf("宅急便コンパクト") > 0) {
            return merBox ? 660 : 590;
        }
        if (how2send.indexOf("宅急便60サイズ") > 0) {
            return 900;
        }
        if (how2send.indexOf("宅急便80サイズ") > 0) {
            return 1000;
        }
        if (how2send.indexOf("宅急便100サイズ") > 0) {
            return 1150;
        }
        if (how2send.indexOf("宅急便120サイズ") > 0) {
            return 1350;
        }
        if (how2send.indexOf("宅急便140サイズ") > 0) {
            return 1800;
        }
        if (how2send.indexOf("宅急便160サイズ") > 0) {
            return 2000;
        }
        if (how2send.indexOf("宅急便180サイズ") > 0) {
            return 2800;
        }
        if (how2send.indexOf("宅急便200サイズ") > 0) {
            return 3350;
        }
        if (how2send.indexOf("ゆうパケットポストmini") > 0) {
            return merBox ? 180 : 160;
        }
        if (how2send.indexOf("ゆうパケットポスト") > 0) {
            // merBox on with 箱 in the text gives 240, merBox on without it 180, and merBox off
            // 175.
            return merBox ? (how2send.indexOf("箱") > 0 ? 240 : 180) : 175;
        }
        if (how2send.indexOf("ゆうパケットプラス") > 0) {
            return merBox ? 445 : 380;
        }

        if (how2send.indexOf("ゆうパケット") > 0) {
            return 180;
        }

        if (how2send.indexOf("ゆうパック60サイズ") > 0) {
            return 700;
        }
        if (how2send.indexOf("ゆうパック80サイズ") > 0) {
            return 800;
        }
        if (how2send.indexOf("ゆうパック100サイズ") > 0) {
            return 1150;
        }
        if (how2send.indexOf("ゆうパック120サイズ") > 0) {
            return 1350;
        }
        if (how2send.indexOf("ゆうパック140サイズ") > 0) {
            return 1500;
        }
        if (how2send.indexOf("ゆうパック160サイズ") > 0) {
            return 1500;
        }
        if (how2send.indexOf("ゆうパック170サイズ") > 0) {
            return 1500;
        }
        // unlisted method: keep the listed cost
        return fee;
    }

    /**
     * Follows the same branch order as getMercariFee. It differs in several prices and in
     * returning 0 for たのメル便 and おまかせ配送.
     */
    private static int getYahooFee(String how2send, int fee, boolean merBox) {
        if (how2send == null) {
            return 0;
        }
        if (how2send.contains("(1cm)") || how2send.contains("(2cm)") || how2send.contains("(3cm)")) {
            return fee;
        }
        if (how2send.indexOf("たのメル便") > 0 || how2send.indexOf("おまかせ配送") > 0) {
            return 0;
        }
        if (how2send.indexOf("ネコポス") > 0) {
            return 200;
        }
        if (how2send.indexOf("宅急便コンパクト") > 0) {
            return merBox ? 520 : 450;
        }
        if (how2send.indexOf("宅急便60サイズ") > 0) {
            return 750;
        }
        if (how2send.indexOf("宅急便80サイズ") > 0) {
            return 850;
        }
        if (how2send.indexOf("宅急便100サイズ") > 0) {
            return 1050;
        }
        if (how2send.indexOf("宅急便120サイズ") > 0) {
            return 1200;
        }
        if (how2send.indexOf("宅急便140サイズ") > 0) {
            return 1400;
        }
        if (how2send.indexOf("宅急便160サイズ") > 0) {
            return 1700;
        }
        if (how2send.indexOf("宅急便180サイズ") > 0) {
            return 2100;
        }
        if (how2send.indexOf("宅急便200サイズ") > 0) {
            return 2500;
        }
        if (how2send.indexOf("ゆうパケットポストmini") > 0) {
            return merBox ? 170 : 150;
        }
        if (how2send.indexOf("ゆうパケットポスト") > 0) {
            if (merBox) {
                return how2send.indexOf("箱") > 0 ? 265 : 205;
            } else {
                return 200;
            }
        }
        if (how2send.indexOf("ゆうパケットプラス") > 0) {
            return merBox ? 445 : 380;
        }
        if (how2send.indexOf("ゆうパケット") > 0) {
            return 205;
        }
        if (how2send.indexOf("ゆうパック60サイズ") > 0) {
            return 750;
        }
        if (how2send.indexOf("ゆうパック80サイズ") > 0) {
            return 850;
        }
        if (how2send.indexOf("ゆうパック100サイズ") > 0) {
            return 1050;
        }
        if (how2send.indexOf("ゆうパック120サイズ") > 0) {
            return 1200;
        }
        if (how2send.indexOf("ゆうパック140サイズ") > 0) {
            return 1400;
        }
        if (how2send.indexOf("ゆうパック160サイズ") > 0) {
            return 1700;
        }
        if (how2send.indexOf("ゆうパック170サイズ") > 0) {
            return 1900;
        }
        // unlisted method: keep the listed cost
        return fee;
    }
    // Ad size fitting the width of the ad frame.
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Anchored adaptive sizes take the width in dp, so pixels are divided by density. A 1080
        // px frame at density 2.625 gives 411 dp after the int cast truncates.
        float density  = outMetrics.density;

        float adWidthPixels = adViewFrame.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // Load an ad into the AdMob banner view.
    private void loadAd() {
        // A new AdView is built on each call. removeAllViews drops any earlier one, so the frame
        // holds a single banner.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adViewFrame.removeAllViews();
        adViewFrame.addView(adView);

        // The size is computed after the view is added, from the frame's current width.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit);
        // Keeps the keyboard closed when the screen opens, so no field takes it on start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_profit);

        priceInput = findViewById(R.id.iPrice);
        // These flags keep editing inside the layout rather than in a full-screen extract editor,
        // for example in landscape.
        priceInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        chargeInput = findViewById(R.id.iCharge);
        chargeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        sendSpinner = findViewById(R.id.iSend);
        costInput = findViewById(R.id.iCost);
        costPercentButton = findViewById(R.id.btnCostPercent);
        costInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        profitInput = findViewById(R.id.iProfit);
        profitInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        profitRateInput = findViewById(R.id.iProfitRate);
        profitRateInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        calSwitchButton = findViewById(R.id.calSwitch);
        priceLabel = findViewById(R.id.labelPrice);
        profitRateLabel = findViewById(R.id.labelProfitRate);
        profitLabel = findViewById(R.id.labelProfit);
        mercari1Label = findViewById(R.id.labelMercari1);
        mercari2Label = findViewById(R.id.labelMercari2);
        rakuma1Label = findViewById(R.id.labelRakuma1);
        rakuma2Label = findViewById(R.id.labelRakuma2);
        yahoo1Label = findViewById(R.id.labelYahoo1);
        yahoo2Label = findViewById(R.id.labelYahoo2);
        payPay1Label = findViewById(R.id.labelPayPay1);
        payPay2Label = findViewById(R.id.labelPayPay2);

        //広告
        AudienceNetworkAds.initialize(this);
        // The initialization result is ignored; loadAd does not wait for it.
        MobileAds.initialize(this,new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {
            }
        });
        adViewFrame = findViewById(R.id.adView_frame);
        // post defers loadAd until the UI thread runs the queued Runnable, after onCreate, when
        // layout has normally given the frame a width. getAdSize falls back to the screen width if
        // the width is still 0.
        adViewFrame.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });


        // The fee rate is stored as display text such as "8.8%" in the SendCostPercent file under
        // a key of the same name, with "10%" when nothing was saved. Readers strip the % sign and
        // divide by 100.
        SharedPreferences pref = getSharedPreferences( "SendCostPercent", Context.MODE_PRIVATE );
        String costPercentText = pref.getString( "SendCostPercent", "10%" );
        costPercentButton.setText( costPercentText );

        ArrayAdapter<String> adapter = null;
        database = SQLiteDatabase.openOrCreateDatabase(MainActivity.databasePath, null);
        // Ascending Cost puts the cheapest method first, so the spinner's default selection is the
        // lowest listed cost.
        String sql = "SELECT * FROM " + MainActivity.destTableName + " ORDER BY Cost ASC";
        try (Cursor cursor = database.rawQuery(sql, null)) {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
            while (cursor.moveToNext()) {
                String how2send = cursor.getString(cursor.getColumnIndex("how2send"));
                int cost = cursor.getInt(cursor.getColumnIndex("Cost"));
                // btnProfit parses this text back by splitting on " 円 : " and reading the first
                // part as an int, and the fee helpers search the method after it. Changing this
                // format means changing those splits too.
                adapter.add(cost + " 円 : " + how2send);
            }
        } catch (Exception e) {
        }
        database.close();
        sendSpinner.setAdapter(adapter);

        // When the price field loses focus, the charge field is refilled with price times rate,
        // truncated: 1000 at "8.8%" gives (int)(1000 × 0.088) = 88. An empty price or a 0% rate
        // leaves the charge untouched.
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String price = priceInput.getText().toString();
                    String percent = costPercentButton.getText().toString();
                    // split("%")[0] takes the number before the sign: "4.5%" becomes "4.5" and
                    // then 0.045.
                    String[] percentStrings =  percent.split("%");
                    Double costPercent = Double.parseDouble(percentStrings[0])/100.0;

                    if( price.length() != 0 && costPercent != 0.0) {
                        int priceInt = Integer.parseInt(price);
                        chargeInput.setText(String.valueOf((int) (priceInt * costPercent)));
                    }
                }
            }
        });

        costPercentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch below maps each index to the same text as this array. Adding or
                // moving a rate needs both changed together.
                final CharSequence[] items = {"10%", "9.0%", "8.8%", "8.0%", "7.0%", "6.0%", "5.0%", "4.5%", "0%"};
                AlertDialog.Builder dialog = new AlertDialog.Builder(ProfitActivity.this);
                dialog.setTitle("手数料割合");
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    switch(which) {
                        case 0: costPercentButton.setText("10%"); break;
                        case 1: costPercentButton.setText("9.0%"); break;
                        case 2: costPercentButton.setText("8.8%"); break;
                        case 3: costPercentButton.setText("8.0%"); break;
                        case 4: costPercentButton.setText("7.0%"); break;
                        case 5: costPercentButton.setText("6.0%"); break;
                        case 6: costPercentButton.setText("5.0%"); break;
                        case 7: costPercentButton.setText("4.5%"); break;
                        case 8: costPercentButton.setText("0%"); break;
                    }//switch_end

                        // After the button text changes, the new rate is saved. If a price is
                        // present and the rate is non-zero, the charge is recomputed as in the
                        // focus listener.
                        String price = priceInput.getText().toString();
                        String percent = costPercentButton.getText().toString();
                        String[] percentStrings =  percent.split("%");
                        Double costPercent = Double.parseDouble(percentStrings[0])/100.0;



                        SharedPreferences pref = getSharedPreferences("SendCostPercent", Context.MODE_PRIVATE);
                        Editor editor = pref.edit();
                        editor.putString("SendCostPercent", percent);
                        // commit writes synchronously, so the new rate is on disk before the
                        // handler returns.
                        editor.commit();

                        if( price.length() != 0 && costPercent != 0.0) {
                            int priceInt = Integer.parseInt(price);
                            chargeInput.setText(String.valueOf((int) (priceInt * costPercent)));
                        }

                    }//onClick_end
                });//dialog.setItems
                dialog.create().show();
            }//onclick
        });//costPercentButton.setOnClickListener

        costPercentButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                //テキスト入力ボックスを生成
                final EditText input  = new EditText(ProfitActivity.this);
                // Only digits and a decimal point can be typed. Text that is no number, such as an
                // empty field or a lone ".", changes nothing; a number is checked against 0..100.
                input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

                AlertDialog.Builder dialog = new AlertDialog.Builder(ProfitActivity.this);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // OKボタンをタップした時の処理
                        String price = priceInput.getText().toString();
                        String percent = input.getText().toString();

                        Double costPercent;
                        try {
                            costPercent = Double.parseDouble(percent);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        //テキスト入力を受け取ってボタンに文字列をセット
                        if(costPercent >= 0.0 && costPercent <= 100.0) {
                            // The typed number is stored with a % sign appended, for example
                            // "8.5%", the form the other readers split on.
                            percent = percent + "%";
                            costPercentButton.setText(percent);
                            SharedPreferences pref = getSharedPreferences("SendCostPercent", Context.MODE_PRIVATE);
                            Editor editor = pref.edit();
                            editor.putString("SendCostPercent", percent);
                            editor.commit();

                            // Here costPercent is the percent itself, not a fraction, so the
                            // charge divides by 100: "8.5" with price 1000 gives (int)(1000 × 8.5
                            // / 100) = 85.
                            if (price.length() != 0 && costPercent != 0.0) {
                                int priceInt = Integer.parseInt(price);
                                chargeInput.setText(String.valueOf((int)(priceInt * costPercent/100.0)));
                            }
                        }
                    }
                });

                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelボタンをタップした時の処理
                    }
                });

                AlertDialog alertDialog = dialog.create();
                alertDialog.setTitle("手数料割合入力");
                alertDialog.setMessage("手数料の割合(0~100%)を入力してください");
                alertDialog.setView(input);

                //自動的にソフトキーボードが開くようにするコード
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Opens the keyboard once the dialog shows, since the window starts with
                        // it hidden.
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                });

                alertDialog.show();

                // Returning true consumes the long press, so no click follows it when the finger
                // lifts and the rate list does not open over this dialog.
                return true;
            }//onLongClick
        });//costPercentButton.setOnLongClickListener

        // Each tap advances calcMode and moves the accent color from the previous source field's
        // label to the new one. The button text names the mode now active.
        calSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (calcMode) {
                    case 0:
                        calcMode = 1;
                        calSwitchButton.setText("販売価格←利益率");
                        priceLabel.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light_default));
                        profitRateLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        break;
                    case 1:
                        calcMode = 2;
                        calSwitchButton.setText("販売価格←利益　");
                        profitRateLabel.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light_default));
                        profitLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        break;
                    case 2:
                        calcMode = 0;
                        calSwitchButton.setText("販売価格→利益(率)");
                        profitLabel.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light_default));
                        priceLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                        break;
                }

            }
        });

        findViewById(R.id.btnProfit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int price;
                int cost;
                int profit;
                int profitRate;
                int mercariFee, rakumaFee, yahooFee;
                int payPayFee;

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard first so the result labels are not covered.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String inputPriceString = priceInput.getText().toString();
                String inputChargeString = chargeInput.getText().toString();
                // The adapter's "cost 円 : method" string, or null when the spinner has no items.
                String spinner = (String) sendSpinner.getSelectedItem();
                String inputCostString = costInput.getText().toString();
                String percent = costPercentButton.getText().toString();
                String inputProfitRateString = profitRateInput.getText().toString();
                String inputProfitString = profitInput.getText().toString();



                // Read on each tap, so a change to the merBox preference applies to the next
                // calculation.
                boolean merBox = getSharedPreferences( "merBox", Context.MODE_PRIVATE )
                        .getBoolean( "merBox", true );

                switch (calcMode) {
                    case 0://販売価格→利益(率)
                        // A price of 0 counts as none: every rate below divides by it.
                        if (inputPriceString.length() != 0 && Integer.parseInt(inputPriceString) != 0) {
                            price = Integer.parseInt(inputPriceString);
                            cost = inputCostString.length() != 0 ? Integer.parseInt(inputCostString) : 0;

                            double charge = inputChargeString.length() != 0 ? Integer.parseInt(inputChargeString) : 0;

                            // select is the cost prefix of the spinner text, for example 210 from
                            // "210 円 : …". With no selection it is 0, the helpers get null, and
                            // every marketplace row is cleared.
                            int select = spinner != null ? Integer.parseInt(spinner.split(" 円 : ")[0]) : 0;
                            // The top result uses the charge typed in the field, not one computed
                            // from the rate.
                            profit = price - select - (int)charge - cost;

                            // Integer division truncates toward zero: profit 390 on price 1000
                            // gives 39, and profit −15 on 1000 gives −1500 / 1000 = −1.
                            profitRate = (100 * profit) / price;
                            profitInput.setText(String.valueOf(profit));
                            profitRateInput.setText(String.valueOf(profitRate));
                            double priced = price;

                            //この計算でいいのか？
                            charge = priced * 0.1;
                            // The mercari and rakuma rows use a fixed 10% of the price, not the
                            // rate on the button. For example, price 1000, cost 300 and a shipping
                            // fee of 210 give charge 100, profit 390 and rate 39.
                            mercariFee = getMercariFee(spinner, select, merBox);
                            if (mercariFee != 0) {
                                profit = price - (int) charge - mercariFee - cost;
                                profitRate = (100 * profit) / price;
                                mercari1Label.setText("販売価格 " + String.valueOf(price) + "円, 手数料 " + String.valueOf((int)charge) + "円, 送料 " + String.valueOf(mercariFee) + "円");
                                mercari2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(profit) + "円, 利益率 " + String.valueOf(profitRate) + "％");
                            } else {
                                mercari1Label.setText(null);
                                mercari2Label.setText(null);
                            }

                            rakumaFee = getRakumaFee(spinner, select, merBox);
                            if (rakumaFee != 0) {
                                profit = price - (int) charge - rakumaFee - cost;
                                profitRate = (100 * profit) / price;
                                rakuma1Label.setText("販売価格 " + String.valueOf(price) + "円, 手数料 " + String.valueOf((int)charge) + "円, 送料 " + String.valueOf(rakumaFee) + "円");
                                rakuma2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(profit) + "円, 利益率 " + String.valueOf(profitRate) + "％");
                            } else {
                                rakuma1Label.setText(null);
                                rakuma2Label.setText(null);
                            }

                            // The yahoo fee is 9.09% rounded, plus 10% of that rounded value
                            // truncated: 1000 gives round(90.9) = 91, then 91 + 9 = 100.
                            charge = 0.0909 * priced;
                            charge = Math.round(charge);
                            charge = (int) charge + (int) (charge * 0.1);

                            yahooFee = getYahooFee(spinner, select, merBox);
                            if (yahooFee != 0) {
                                profit = price - (int) charge - yahooFee - cost;
                                profitRate = (100 * profit) / price;
                                yahoo1Label.setText("販売価格 " + String.valueOf(price) + "円, 手数料 " + String.valueOf((int)charge) + "円, 送料 " + String.valueOf(yahooFee) + "円");
                                yahoo2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(profit) + "円, 利益率 " + String.valueOf(profitRate) + "％");
                            } else {
                                yahoo1Label.setText(null);
                                yahoo2Label.setText(null);
                            }

                            // Here the fee is 4.54% rounded plus its truncated 10%: 1000 gives
                            // round(45.4) = 45, then 45 + 4 = 49. With cost 300 and shipping 200
                            // the profit is 451 and the rate 45.
                            charge = 0.0454 * priced;
                            charge = Math.round(charge);
                            charge = (int) charge + (int) (charge * 0.1);

                            payPayFee = getPayPayFee(spinner, select, merBox);
                            if (payPayFee != 0) {
                                profit = price - (int) charge - payPayFee - cost;
                                profitRate = (100 * profit) / price;
                                payPay1Label.setText("販売価格 " + String.valueOf(price) + "円, 手数料 " + String.valueOf((int)charge) + "円, 送料 " + String.valueOf(payPayFee) + "円");
                                payPay2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(profit) + "円, 利益率 " + String.valueOf(profitRate) + "％");
                            } else {
                                payPay1Label.setText(null);
                                payPay2Label.setText(null);
                            }


                        } else {
                            Toast.makeText(ProfitActivity.this, "販売価格を入力してください", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 1://販売価格←利益率%
                        if (inputProfitRateString.length() != 0) {
                            profitRate = Integer.parseInt(inputProfitRateString);
                            int select = spinner != null ? Integer.parseInt(spinner.split(" 円 : ")[0]) : 0;
                            cost = inputCostString.length() != 0 ? Integer.parseInt(inputCostString) : 0;

                            // The rate on the button as a fraction, for example 0.1 for "10%".
                            Double costPercent = Double.parseDouble(percent.split("%")[0])/100.0;

                            // The price formula divides by 1 − fee − rate, so the rate must stay
                            // below 100 minus the fee percent. At 10% the bound is (int)90,
                            // accepting up to 89, which is the figure the toast below prints.
                            if( profitRate < (int)(100. - costPercent*100.) ) {

                                // With select 210, cost 300, rate 20 and fee 10%: 510 / (1 − 0.1 −
                                // 0.2) = 728.57, cast to 728. The charge is (int)72.8 = 72, and
                                // the profit shown is 728 − 72 − 210 − 300 = 146.
                                price = (int) ((select + cost) / (1.0 - costPercent - profitRate/100.));
                                int charge = (int)(costPercent * price);

                                priceInput.setText(String.valueOf(price));
                                chargeInput.setText(String.valueOf(charge));
                                profitInput.setText(String.valueOf(price - charge - select - cost));

                                mercariFee = getMercariFee(spinner, select, merBox);
                                // A rate of 90 or more (95 for PayPay) leaves the divisor at zero or below,
                                // so that platform's lines are cleared.
                                if (mercariFee != 0 && profitRate < 90) {
                                    // Solved with this marketplace's fixed 10% fee and its own
                                    // shipping: shipping 210, cost 300 and rate 20 give 510 / 0.7
                                    // = 728 and charge 72. The rate shown is the input rate, not
                                    // one recomputed from the truncated price.
                                    price = (int) ((mercariFee + cost) / (0.9 - profitRate/100.));
                                    charge = (int)( price * 0.1 );
                                    mercari1Label.setText("販売価格 " + String.valueOf(price) + "円, 手数料 " + String.valueOf(charge) + "円, 送料 " + String.valueOf(mercariFee) + "円");
                                    mercari2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(price - charge - mercariFee - cost) + "円, 利益率 " + String.valueOf(profitRate) + "％");

                                } else {
                                    mercari1Label.setText(null);
                                    mercari2Label.setText(null);
                                }

                                rakumaFee = getRakumaFee(spinner, select, merBox);
                                if (rakumaFee != 0 && profitRate < 90) {
                                    price = (int) ((rakumaFee + cost) / (0.9 - profitRate/100.));
                                    charge = (int)( price * 0.1 );
                                    rakuma1Label.setText("販売価格 " + String.valueOf(price) + "円, 手数料 " + String.valueOf(charge) + "円, 送料 " + String.valueOf(rakumaFee) + "円");
                                    rakuma2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(price - charge - rakumaFee - cost) + "円, 利益率 " + String.valueOf(profitRate) + "％");
                                } else {
                                    rakuma1Label.setText(null);
                                    rakuma2Label.setText(null);
                                }

                                yahooFee = getYahooFee(spinner, select, merBox);
                                if (yahooFee != 0 && profitRate < 90) {

                                    price = (int) ((yahooFee + cost) / (0.9 - profitRate/100.));
                                    // Same yahoo fee rule as in mode 0, applied to the derived
                                    // price.
                                    charge = (int) (Math.round(price * 0.0909)) ;
                                    charge += (int) (charge * 0.1);
                                    yahoo1Label.setText("販売価格 " + String.valueOf(price) + "円, 手数料 " + String.valueOf(charge) + "円, 送料 " + String.valueOf(yahooFee) + "円");
                                    yahoo2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(price - charge - yahooFee - cost) + "円, 利益率 " + String.valueOf(profitRate) + "％");
                                } else {
                                    yahoo1Label.setText(null);
                                    yahoo2Label.setText(null);
                                }

                                payPayFee = getPayPayFee(spinner, select, merBox);
                                if (payPayFee != 0 && profitRate < 95) {

                                    // The divisor is 0.95 − rate here. Shipping 200, cost 300 and
                                    // rate 20 give 500 / 0.75 = 666; the charge is round(30.24) =
                                    // 30 plus 3 = 33, and the profit shown is 133.
                                    price = (int) ((payPayFee + cost) / (0.95 - profitRate/100.));
                                    charge = (int) (Math.round(price * 0.0454)) ;
                                    charge += (int) (charge * 0.1);
                                    payPay1Label.setText("販売価格 " + String.valueOf(price) + "円, 手数料 " + String.valueOf(charge) + "円, 送料 " + String.valueOf(payPayFee) + "円");
                                    payPay2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(price - charge - payPayFee - cost) + "円, 利益率 " + String.valueOf(profitRate) + "％");
                                } else {
                                    payPay1Label.setText(null);
                                    payPay2Label.setText(null);
                                }
                            }else{
                                // At 10% this prints 89, the largest rate the check above accepts.
                                Toast.makeText(ProfitActivity.this, "利益率を" + (int) (99. - costPercent * 100.) + "%以下で入力してください", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(ProfitActivity.this, "利益率を入力してください", Toast.LENGTH_LONG).show();
                        }

                        break;


                    case 2://販売価格←利益
                        if (inputProfitString.length() != 0) {
                            profit = Integer.parseInt(inputProfitString);
                            int select = spinner != null ? Integer.parseInt(spinner.split(" 円 : ")[0]) : 0;
                            cost = inputCostString.length() != 0 ? Integer.parseInt(inputCostString) : 0;

                            // The button's rate as a fraction, used only for the top price, charge
                            // and rate fields.
                            Double costPercent = Double.parseDouble(percent.split("%")[0])/100.0;

                            //価格から考える
                            price = (int) ((select + (double)profit + cost) / (1. - costPercent));
                            profitRate = (100 * profit) / price;

                            priceInput.setText(String.valueOf(price));
                            profitRateInput.setText(String.valueOf(profitRate));
                            chargeInput.setText(String.valueOf((int)( price * costPercent )));

                            mercariFee = getMercariFee(spinner, select, merBox);
                            if (mercariFee != 0) {
                                // Same grossing-up with this marketplace's fixed 10% and its own
                                // shipping. Shipping 210 reproduces the 1011 above.
                                price = (int) ((mercariFee + profit + cost) / 0.9);
                                profitRate = (100 * profit) / price;
                                int charge = (int) (price * 0.1);
                                mercari1Label.setText("販売価格 " + String.valueOf(price) + "円, 手数料 " + String.valueOf(charge) + "円, 送料 " + String.valueOf(mercariFee) + "円");
                                mercari2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(profit) + "円, 利益率 " + String.valueOf(profitRate) + "％");

                            } else {
                                mercari1Label.setText(null);
                                mercari2Label.setText(null);
                            }

                            rakumaFee = getRakumaFee(spinner, select, merBox);
                            if (rakumaFee != 0) {
                                price = (int) ((rakumaFee + profit + cost) / 0.9);
                                profitRate = (100 * profit) / price;
                                int charge = (int) (price * 0.1);
                                rakuma1Label.setText("販売価格 " + String.valueOf(price) + "円, 手数料 " + String.valueOf(charge) + "円, 送料 " + String.valueOf(rakumaFee) + "円");
                                rakuma2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(profit) + "円, 利益率 " + String.valueOf(profitRate) + "％");
                            } else {
                                rakuma1Label.setText(null);
                                rakuma2Label.setText(null);
                            }

                            yahooFee = getYahooFee(spinner, select, merBox);
                            if (yahooFee != 0) {
                                // The price is computed with a 0.9 divisor, but the label shows
                                // charge + shipping + cost + profit, so rounding of the fee can
                                // make the two differ. Profit 400, shipping 200 and cost 300 give
                                // price 1000, charge 100, and 1000 shown.
                                price = (int) ((profit + yahooFee + cost) / 0.9);
                                int charge = (int) (Math.round(price * 0.0909)) ;
                                charge += (int) (charge * 0.1);

                                profitRate = (100 * profit) / price;
                                yahoo1Label.setText("販売価格 " + String.valueOf(charge + yahooFee + cost + profit) + "円, 手数料 " + String.valueOf(charge) + "円, 送料 " + String.valueOf(yahooFee) + "円");
                                yahoo2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(profit) + "円, 利益率 " + String.valueOf(profitRate) + "％");
                            } else {
                                yahoo1Label.setText(null);
                                yahoo2Label.setText(null);
                            }

                            payPayFee = getPayPayFee(spinner, select, merBox);
                            if (payPayFee != 0) {
                                // Profit 400, shipping 200 and cost 300 give 900 / 0.95 = 947,
                                // with charge round(42.99) = 43 plus 4 = 47. The label price is 47
                                // + 200 + 300 + 400 = 947, and the rate is 40000 / 947 = 42.
                                price = (int) ((profit + payPayFee + cost) / 0.95);

                                int charge = (int) (Math.round(price * 0.0454)) ;
                                charge += (int) (charge * 0.1);
                                profitRate = (100 * profit) / price;
                                payPay1Label.setText("販売価格 " + String.valueOf(charge + payPayFee + cost + profit) + "円, 手数料 " + String.valueOf(charge) + "円, 送料 " + String.valueOf(payPayFee) + "円");
                                payPay2Label.setText("仕入原価 " + String.valueOf(cost) + "円, 利益 " + String.valueOf(profit) + "円, 利益率 " + String.valueOf(profitRate) + "％");
                            } else {
                                payPay1Label.setText(null);
                                payPay2Label.setText(null);
                            }


                        } else {
                            Toast.makeText(ProfitActivity.this, "利益を入力してください", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });

        // Empties every input field and result label, leaving the spinner and the rate button as
        // they are, and returns focus to the price field.
        findViewById(R.id.btnClr2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceInput.setText(null);
                chargeInput.setText(null);
                costInput.setText(null);
                profitInput.setText(null);
                profitRateInput.setText(null);
                mercari1Label.setText(null);
                mercari2Label.setText(null);
                rakuma1Label.setText(null);
                rakuma2Label.setText(null);
                yahoo1Label.setText(null);
                yahoo2Label.setText(null);
                payPay1Label.setText(null);
                payPay2Label.setText(null);
                priceInput.requestFocus();
            }
        });
    }

    /**
     * adView is still null if the posted loadAd never ran before the screen closed.
     */
    @Override
    protected void onDestroy() {
        // The banner is released with the screen.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }
}
