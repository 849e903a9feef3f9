/*
 * Lists shipping methods from the SQLite table whose path and name come from MainActivity, sorted
 * by cost ascending and narrowed by four checkboxes whose states persist in SharedPreferences.
 * onCreate restores the boxes, sums them into the bit mask filterFlags and calls loadRanking. Each
 * box click saves its state, adjusts the mask and calls loadRanking again. loadRanking picks a
 * query from the mask, turns each row into a map of display strings for a SimpleAdapter, and wires
 * tap and long-press handlers that re-query the row by method name and cost. A tap shows the
 * details in a dialog and a long press shares them as text, while an adaptive banner ad is sized
 * to its frame and destroyed with the activity.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen showing the filtered, cost-ordered list of shipping methods with a banner ad above or
 * below it, depending on the layout.
 */
public class SubActivity extends AppCompatActivity {
    /**
     * Container the banner is added to; its measured width decides the banner size.
     */
    private FrameLayout adViewFrame;
    /**
     * Held so onDestroy can release the banner; null until loadAdBanner has run.
     */
    private AdView adView;
    private ListView rankingList;
    /**
     * Reassigned by loadRanking and by both item handlers, each of which opens and then closes its
     * own connection.
     */
    private SQLiteDatabase database;
    /**
     * Bit mask of active filters: 1 tracking, 2 compensation, 4 flat nationwide cost, 8 cash on
     * delivery. With each box adding or subtracting its bit exactly once, the value stays within 0
     * to 15; for example tracking plus flat cost gives 1 + 4 = 5.
     */
    int filterFlags = 0;

    /**
     * Restores the filter boxes, builds the mask from them, loads the list once, then wires the
     * boxes so that every change is saved and reloads the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);

        // Both ad SDKs are started here; the completion callback is empty, so the banner load does
        // not wait for initialization to finish.
        AudienceNetworkAds.initialize(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        adViewFrame = findViewById(R.id.adView_frame);
        // Posting to the frame defers the banner until after layout, so getAdSize can read the
        // frame's real width instead of 0.
        adViewFrame.post(new Runnable() {
            @Override
            public void run() {
                loadAdBanner();
            }
        });

        // Each filter lives in its own preference file under a key equal to the file name; every
        // default is false, so a first run shows all rows with mask 0.
        final SharedPreferences trackingPrefs = getSharedPreferences("Tracking", MODE_PRIVATE);
        final boolean tracking = trackingPrefs.getBoolean("Tracking", false);
        final SharedPreferences compensationPrefs = getSharedPreferences("Compensation", MODE_PRIVATE);
        final boolean compensation = compensationPrefs.getBoolean("Compensation", false);
        final SharedPreferences costSTPrefs = getSharedPreferences("filterCostST", MODE_PRIVATE);
        final boolean costST = costSTPrefs.getBoolean("filterCostST", false);
        final SharedPreferences codPrefs = getSharedPreferences("filterCOD", MODE_PRIVATE);
        final boolean cod = codPrefs.getBoolean("filterCOD", false);

        final CheckBox trackingBox = findViewById(R.id.ckbTracking);
        final CheckBox compensationBox = findViewById(R.id.ckbCompensation);
        final CheckBox costSTBox = findViewById(R.id.ckbCostST);
        final CheckBox codBox = findViewById(R.id.ckbCOD);

        // Each restored box both shows its saved state and adds its bit, so the mask and the boxes
        // agree before the first load.
        trackingBox.setChecked(tracking);
        if (tracking) filterFlags++;
        compensationBox.setChecked(compensation);
        if (compensation) filterFlags += 2;
        costSTBox.setChecked(costST);
        if (costST) filterFlags += 4;
        codBox.setChecked(cod);
        if (cod) filterFlags += 8;

        // Initial fill of the list with the restored mask.
        loadRanking(filterFlags);

        trackingBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When onClick runs, isChecked already holds the new state, so checked adds the
                // bit and unchecked removes it. commit writes synchronously, so the saved state is
                // on disk before the reload.
                SharedPreferences.Editor trackingEditor = trackingPrefs.edit();
                trackingEditor.putBoolean("Tracking", trackingBox.isChecked());
                trackingEditor.commit();
                if (trackingBox.isChecked()) filterFlags += 1;
                else filterFlags -= 1;
                loadRanking(filterFlags);
            }
        });

        // Same save-then-reload pattern as the tracking box, using bit 2.
        compensationBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor compensationEditor = compensationPrefs.edit();
                compensationEditor.putBoolean("Compensation", compensationBox.isChecked());
                compensationEditor.commit();
                if (compensationBox.isChecked()) filterFlags += 2;
                else filterFlags -= 2;
                loadRanking(filterFlags);
            }
        });

        // Same pattern with bit 4 for the flat nationwide cost filter.
        costSTBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor costSTEditor = costSTPrefs.edit();
                costSTEditor.putBoolean("filterCostST", costSTBox.isChecked());
                costSTEditor.commit();
                if (costSTBox.isChecked()) filterFlags += 4;
                else filterFlags -= 4;
                loadRanking(filterFlags);
            }
        });

        // Same pattern with bit 8 for the cash-on-delivery filter.
        codBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor codEditor = codPrefs.edit();
                codEditor.putBoolean("filterCOD", codBox.isChecked());
                codEditor.commit();
                if (codBox.isChecked()) filterFlags += 8;
                else filterFlags -= 8;
                loadRanking(filterFlags);
            }
        });

    }

    /** 広告の読み込み */
    private void loadAdBanner() {
        // A fresh AdView is built on every call, and removeAllViews drops any earlier banner so
        // the frame holds at most one.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adViewFrame.removeAllViews();
        adViewFrame.addView(adView);

        // The ad size must be set before loadAd; it is computed from the frame width at this
        // moment.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /** 広告サイズの取得 */
    private AdSize getAdSize() {
        // Converts the frame width from pixels to density-independent units for the adaptive
        // banner. For example, 1080 px at density 2.625 gives 411.4, truncated to 411.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adViewFrame.getWidth();

        // A width of 0 means the frame has not been laid out yet, so the full screen width in
        // pixels is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        // Returns an anchored adaptive banner size for the current orientation at that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Index 0 returns the "unspecified" label, 1 to 47 return prefecture names in the listed
     * order, and any other value returns an empty string. Callers must therefore shift a
     * zero-based prefecture position by one when index 0 is not meant.
     */
    public String getPrefectureName(Integer index) {
        switch (index) {
            case 0: return "指定なし";
            case 1: return "北海道";
            case 2: return "青森県";
            case 3: return "岩手県";
            case 4: return "宮城県";
            case 5: return "秋田県";
            case 6: return "山形県";
            case 7: return "福島県";
            case 8: return "茨城県";
            case 9: return "栃木県";
            case 10: return "群馬県";
            case 11: return "埼玉県";
            case 12: return "千葉県";
            case 13: return "東京都";
            case 14: return "神奈川県";
            case 15: return "山梨県";
            case 16: return "新潟県";
            case 17: return "長野県";
            case 18: return "富山県";
            case 19: return "石川県";
            case 20: return "福井県";
            case 21: return "岐阜県";
            case 22: return "静岡県";
            case 23: return "愛知県";
            case 24: return "三重県";
            case 25: return "滋賀県";
            case 26: return "京都府";
            case 27: return "大阪府";
            case 28: return "兵庫県";
            case 29: return "奈良県";
            case 30: return "和歌山県";
            case 31: return "鳥取県";
            case 32: return "島根県";
            case 33: return "岡山県";
            case 34: return "広島県";
            case 35: return "山口県";
            case 36: return "徳島県";
            case 37: return "香川県";
            case 38: return "愛媛県";
            case 39: return "高知県";
            case 40: return "福岡県";
            case 41: return "佐賀県";
            case 42: return "長崎県";
            case 43: return "熊本県";
            case 44: return "大分県";
            case 45: return "宮崎県";
            case 46: return "鹿児島県";
            case 47: return "沖縄県";
            default: return "";
        }
    }

    /**
     * Rebuilds the whole list on each call from the given mask, which shadows the field of the
     * same name. It attaches a new adapter and replaces both item listeners every time.
     */
    public void loadRanking(int filterFlags) {
        // ListViewのアイテムたちをArrayListに投げ込む
        ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();

        // ArrayListに入ったアイテムたちをSimpleAdapterに渡す
        SimpleAdapter mAdapter = new SimpleAdapter(
                this,
                mList,
                R.layout.listview_sub_detail,
                new String[] {"how2send", "cost", "height", "width", "depth", "total", "weight", "tracking", "compensation", "costST", "cod"},
                new int[] {R.id.list_how2send, R.id.list_cost, R.id.list_height, R.id.list_width, R.id.list_depth, R.id.list_total, R.id.list_weight, R.id.list_tracking, R.id.list_compensation, R.id.list_CostST, R.id.list_COD}
        );

        // A connection is opened on every reload and closed once the cursor has been read, so none
        // is held between calls.
        database = SQLiteDatabase.openOrCreateDatabase(MainActivity.databasePath, null);

        String destQuery;
        // Each set bit adds one condition to the WHERE clause: Tracking must equal its value
        // exactly, Compensation and COD match by prefix with LIKE, and CostST must equal its value
        // exactly. For example, mask 6 = 2 + 4 combines the compensation and flat-cost conditions.
        // Mask 0 and the default case both select every row.
        switch (filterFlags) {
            case 0:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " ORDER BY Cost ASC";
                break;
            case 1:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Tracking = 'あり' ORDER BY Cost ASC";
                break;
            case 2:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Compensation LIKE 'あり%' ORDER BY Cost ASC";
                break;
            case 3:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Tracking = 'あり' AND Compensation LIKE 'あり%' ORDER BY Cost ASC";
                break;
            case 4:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE CostST = '一律' ORDER BY Cost ASC";
                break;
            case 5:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Tracking = 'あり' AND CostST = '一律' ORDER BY Cost ASC";
                break;
            case 6:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Compensation LIKE 'あり%' AND CostST = '一律' ORDER BY Cost ASC";
                break;
            case 7:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Tracking = 'あり' AND Compensation LIKE 'あり%' AND CostST = '一律' ORDER BY Cost ASC";
                break;
            case 8:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE COD LIKE 'あり%' ORDER BY Cost ASC";
                break;
            case 9:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Tracking = 'あり' AND COD LIKE 'あり%' ORDER BY Cost ASC";
                break;
            case 10:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Compensation LIKE 'あり%' AND COD LIKE 'あり%' ORDER BY Cost ASC";
                break;
            case 11:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Tracking = 'あり' AND Compensation LIKE 'あり%' AND COD LIKE 'あり%' ORDER BY Cost ASC";
                break;
            case 12:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE CostST = '一律' AND COD LIKE 'あり%' ORDER BY Cost ASC";
                break;
            case 13:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Tracking = 'あり' AND CostST = '一律' AND COD LIKE 'あり%' ORDER BY Cost ASC";
                break;
            case 14:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Compensation LIKE 'あり%' AND CostST = '一律' AND COD LIKE 'あり%' ORDER BY Cost ASC";
                break;
            case 15:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE Tracking = 'あり' AND Compensation LIKE 'あり%' AND CostST = '一律' AND COD LIKE 'あり%' ORDER BY Cost ASC";
                break;
            default:
                destQuery = "SELECT * FROM " + MainActivity.destTableName + " ORDER BY Cost ASC";
                break;
        }

        // try-with-resources closes the cursor. Any exception inside the loop is swallowed, so the
        // list keeps whatever rows were read before it.
        try (Cursor cursor = database.rawQuery(destQuery, null)) {
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so the query's SELECT * column order does not
                // matter.
                String how2send = cursor.getString(cursor.getColumnIndex("how2send"));
                int cost = cursor.getInt(cursor.getColumnIndex("Cost"));

                String height = cursor.getString(cursor.getColumnIndex("Height"));
                // A null size column is shown as the no-limit text; otherwise the stored number
                // gets a "cm" suffix.
                if (height == null) {
                    height = "なし";
                } else {
                    height += "cm";
                }

                String width = cursor.getString(cursor.getColumnIndex("Width"));
                if (width == null) {
                    width = "なし";
                } else {
                    width += "cm";
                }

                String depth = cursor.getString(cursor.getColumnIndex("Depth"));
                if (depth == null) {
                    depth = "なし";
                } else {
                    depth += "cm";
                }

                String total = cursor.getString(cursor.getColumnIndex("Total"));
                if (total == null) {
                    total = "なし";
                } else {
                    total += "cm";
                }

                String weight = cursor.getString(cursor.getColumnIndex("Weight"));
                if (weight == null) {
                    weight = "なし";
                } else {
                    // Weight is stored in grams. Values of 1000 or more become whole kilograms,
                    // truncated: 1500 becomes 1.5 and then "1kg", while 999 stays "999g".
                    // Integer.valueOf throws on non-integer text, and the surrounding catch then
                    // ends the loop.
                    if (Integer.valueOf(weight) >= 1000) {
                        weight = String.valueOf((int)(Float.valueOf(weight) / 1000));
                        weight += "kg";
                    } else {
                        weight += "g";
                    }
                }

                String tracking = cursor.getString(cursor.getColumnIndex("Tracking"));
                // Any tracking or compensation value other than the exact "none" text becomes the
                // one-character marker; "none" becomes a dot.
                if (tracking.equals("なし")) tracking = "・";
                else tracking = "追";

                String compensation = cursor.getString(cursor.getColumnIndex("Compensation"));
                if (compensation.equals("なし")) compensation = "・";
                else compensation = "補";

                String costST = cursor.getString(cursor.getColumnIndex("CostST"));
                // Unlike tracking, CostST and COD are tested only for null: any non-null value,
                // whatever its text, shows the marker.
                if (costST == null) costST = "・";
                else costST = "一";

                String cod = cursor.getString(cursor.getColumnIndex("COD"));
                if (cod == null) cod = "・";
                else cod = "着";

                Map<String, String> item = new HashMap<String, String>();

                // アイテムにそれぞれ情報を投げ込む
                item.put("how2send", how2send);
                // The one-character yen suffix appended here is what both item handlers strip off
                // to recover the numeric cost.
                item.put("cost", cost + "円");
                item.put("height", height);
                item.put("width", width);
                item.put("depth", depth);
                item.put("total", total);
                item.put("weight", weight);
                item.put("tracking", tracking);
                item.put("compensation", compensation);
                item.put("costST", costST);
                item.put("cod", cod);

                // リストそれぞれにアイテムを入れる
                mList.add(item);
            }
        } catch (Exception e) {

        }

        // The adapter holds only the built maps, so the database can be closed before the list is
        // shown.
        database.close();

        // Setting a new adapter replaces the previous rows, and the listeners set below replace
        // those from earlier calls.
        rankingList = findViewById(R.id.ranking);

        rankingList.setAdapter(mAdapter);

        rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the HashMap instances built during loading, so the cast holds for
                // every position.
                HashMap<String, String> item = (HashMap<String, String>) rankingList.getItemAtPosition(position);
                String how2send = item.get("how2send");
                String cost = item.get("cost");

                database = SQLiteDatabase.openOrCreateDatabase(MainActivity.databasePath, null);

                // The row is found again by method name, bound as a parameter, and by cost. The
                // cost comes from the display text with its last character removed, so "210円"
                // becomes 210. If several rows match, only the first is read.
                String companyInfoQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE how2send = ? AND Cost = " +cost.substring(0, cost.length() - 1);

                String companyInfo;
                try (Cursor cursor = database.rawQuery(companyInfoQuery, new String[] {how2send})) {
                    // If no row matches, the cursor stays before the first row, getString throws,
                    // and the catch puts "Error" plus the query into the dialog text.
                    cursor.moveToNext();

                    // The detail view uses a longer no-limit label and a space before the unit,
                    // unlike the list cells.
                    String height_string = cursor.getString(cursor.getColumnIndex("Height"));
                    if (height_string == null) {
                        height_string = "上限なし";
                    } else {
                        height_string += " cm";
                    }

                    String width_string = cursor.getString(cursor.getColumnIndex("Width"));
                    if (width_string == null) {
                        width_string = "上限なし";
                    } else {
                        width_string += " cm";
                    }

                    String depth_string = cursor.getString(cursor.getColumnIndex("Depth"));
                    if (depth_string == null) {
                        depth_string = "上限なし";
                    } else {
                        depth_string += " cm";
                    }

                    String total_string = cursor.getString(cursor.getColumnIndex("Total"));
                    if (total_string == null) {
                        total_string = "上限なし";
                    } else {
                        total_string += " cm";
                    }

                    String weight_string = cursor.getString(cursor.getColumnIndex("Weight"));
                    if (weight_string == null) {
                        weight_string = "上限なし";
                    } else {
                        // Same gram-to-kilogram truncation as the list: 2500 shows as "2 kg".
                        if (Integer.valueOf(weight_string) >= 1000) {
                            weight_string = String.valueOf((int)(Float.valueOf(weight_string) / 1000));
                            weight_string += " kg";
                        } else {
                            weight_string += " g";
                        }
                    }

                    String destination_string = cursor.getString(cursor.getColumnIndex("Destination"));

                    // Tracking, compensation and remarks are shown exactly as stored.
                    String tracking_string = cursor.getString(cursor.getColumnIndex("Tracking"));

                    String compensation_string = cursor.getString(cursor.getColumnIndex("Compensation"));

                    String remarks_string = cursor.getString(cursor.getColumnIndex("Remarks"));

                    String costST_string = cursor.getString(cursor.getColumnIndex("CostST"));
                    // A null CostST means the price varies by destination; any other value is
                    // shown as a flat nationwide price.
                    if (costST_string == null) costST_string = "送付先で変動";
                    else costST_string = "全国一律";

                    String cod_string = cursor.getString(cursor.getColumnIndex("COD"));
                    // A null COD becomes "none"; any other value is shown as stored.
                    if (cod_string == null) cod_string = "なし";

                    // The cost already carries its yen suffix from the list item, so no unit is
                    // added here.
                    companyInfo = "送付方法: " + how2send + "\n"
                            + "タテ: " + height_string + "\n"
                            + "ヨコ: " + width_string + "\n"
                            + "厚さ: " + depth_string + "\n"
                            + "合計: " + total_string + "\n"
                            + "重さ: " + weight_string + "\n"
                            + "送料: " + cost + "\n"
                            + "追跡: " + tracking_string + "\n"
                            + "補償: " + compensation_string + "\n"
                            + "料金: " + costST_string + "\n"
                            + "着払: " + cod_string + "\n"
                            + "備考: " + remarks_string;
                } catch (Exception e) {
                    companyInfo = "Error" + companyInfoQuery;
                }

                // The dialog body is built in code; padding values are raw pixels, not
                // density-scaled units.
                TextView alertTextView = new TextView(SubActivity.this);
                alertTextView.setPadding(65, 30, 65, 0);
                alertTextView.setTextSize(16f);
                alertTextView.setTextColor(Color.BLACK);
                alertTextView.setText(companyInfo);

                // Wrapping the text in a ScrollView keeps long remarks reachable on small screens.
                ScrollView scrollView = new ScrollView(SubActivity.this);
                scrollView.addView(alertTextView);

                // Linkify runs after setText so that web addresses, emails and phone numbers in
                // the remarks become tappable.
                Linkify.addLinks(alertTextView, Linkify.ALL);

                // Only an OK button with a null listener is added, so pressing it just dismisses
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(SubActivity.this);
                builder.setTitle("詳細情報");
                builder.setView(scrollView);
                builder.setPositiveButton("OK", null);
                builder.show();

                // The dialog text is already fully built, so the connection can be closed after
                // show.
                database.close();
            }
        });

        rankingList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press repeats the tap's lookup, then prepends the user's saved input
                // conditions and shares the text through the system chooser.
                HashMap<String, String> item = (HashMap<String, String>) rankingList.getItemAtPosition(position);
                String how2send = item.get("how2send");
                String cost = item.get("cost");

                database = SQLiteDatabase.openOrCreateDatabase(MainActivity.databasePath, null);

                // Built the same way as in the tap handler: the name is bound as a parameter and
                // the cost has its suffix stripped.
                String companyInfoQuery = "SELECT * FROM " + MainActivity.destTableName + " WHERE how2send = ? AND Cost = " +cost.substring(0, cost.length() - 1);

                String companyInfo;
                try (Cursor cursor = database.rawQuery(companyInfoQuery, new String[] {how2send})) {
                    cursor.moveToNext();

                    String height_string = cursor.getString(cursor.getColumnIndex("Height"));
                    if (height_string == null) {
                        height_string = "上限なし";
                    } else {
                        height_string += " cm";
                    }

                    String width_string = cursor.getString(cursor.getColumnIndex("Width"));
                    if (width_string == null) {
                        width_string = "上限なし";
                    } else {
                        width_string += " cm";
                    }

                    String depth_string = cursor.getString(cursor.getColumnIndex("Depth"));
                    if (depth_string == null) {
                        depth_string = "上限なし";
                    } else {
                        depth_string += " cm";
                    }

                    String total_string = cursor.getString(cursor.getColumnIndex("Total"));
                    if (total_string == null) {
                        total_string = "上限なし";
                    } else {
                        total_string += " cm";
                    }

                    String weight_string = cursor.getString(cursor.getColumnIndex("Weight"));
                    if (weight_string == null) {
                        weight_string = "上限なし";
                    } else {
                        if (Integer.valueOf(weight_string) >= 1000) {
                            weight_string = String.valueOf((int)(Float.valueOf(weight_string) / 1000));
                            weight_string += " kg";
                        } else {
                            weight_string += " g";
                        }
                    }

                    String destination_string = cursor.getString(cursor.getColumnIndex("Destination"));

                    String tracking_string = cursor.getString(cursor.getColumnIndex("Tracking"));

                    String compensation_string = cursor.getString(cursor.getColumnIndex("Compensation"));

                    String remarks_string = cursor.getString(cursor.getColumnIndex("Remarks"));

                    String costST_string = cursor.getString(cursor.getColumnIndex("CostST"));
                    if (costST_string == null) costST_string = "送付先で変動";
                    else costST_string = "全国一律";

                    String cod_string = cursor.getString(cursor.getColumnIndex("COD"));
                    if (cod_string == null) cod_string = "なし";

                    // The saved inputs each live in their own preference file under a matching
                    // key. Missing values become empty strings, so the share text then shows only
                    // the unit.
                    SharedPreferences preferences_height = getSharedPreferences("DefaultHeight", MODE_PRIVATE);
                    SharedPreferences preferences_width = getSharedPreferences("DefaultWidth", MODE_PRIVATE);
                    SharedPreferences preferences_depth = getSharedPreferences("DefaultDepth", MODE_PRIVATE);
                    SharedPreferences preferences_weight = getSharedPreferences("DefaultWeight", MODE_PRIVATE);

                    String height_value = preferences_height.getString("DefaultHeight", "");
                    String width_value = preferences_width.getString("DefaultWidth", "");
                    String depth_value = preferences_depth.getString("DefaultDepth", "");
                    String weight_value = preferences_weight.getString("DefaultWeight", "");
                    String weightFormat;
                    SharedPreferences preferences_gkgpos = getSharedPreferences("GkgPos", MODE_PRIVATE);
                    // GkgPos 1 selects the kilogram label and any other value the gram label; the
                    // stored number is shown as saved, without conversion.
                    int position_gkgpos = preferences_gkgpos.getInt("GkgPos", 0);
                    if (position_gkgpos == 1) weightFormat = weight_value + " kg";
                    else weightFormat = weight_value + " g";
                    SharedPreferences preferences_from = getSharedPreferences("SendPrefPos", MODE_PRIVATE);
                    // The sender position is shifted by one before lookup because
                    // getPrefectureName reserves 0 for "unspecified". The default 12 thus maps to
                    // index 13, Tokyo. The destination position is used unshifted, so its default
                    // 0 gives the "unspecified" label.
                    int position_from = preferences_from.getInt("SendPrefPos", 12);
                    SharedPreferences preferences_to = getSharedPreferences("DestPrefPos", MODE_PRIVATE);
                    int position_to = preferences_to.getInt("DestPrefPos", 0);

                    // The saved cash-on-delivery choice picks the header word: sender pays when
                    // false, recipient pays when true.
                    boolean checkCOD = getSharedPreferences("CheckCOD", MODE_PRIVATE).getBoolean("CheckCOD", false);
                    String feeSaved_string;
                    if (!checkCOD) feeSaved_string = "元払い";
                    else feeSaved_string = "着払い";

                    // Joins the user's input conditions, a blank line, the same method details as
                    // the dialog, and a download section for the app.
                    companyInfo = "入力条件: " + feeSaved_string + "\n"
                            + "タテ: " + height_value + " cm" + "\n"
                            + "ヨコ: " + width_value + " cm" + "\n"
                            + "厚さ: " + depth_value + " cm" + "\n"
                            + "重さ: " + weightFormat + "\n"
                            + "送付元: " + getPrefectureName(position_from + 1) + "\n"
                            + "送付先: " + getPrefectureName(position_to) + "\n\n"
                            + "送付方法: " + how2send + "\n"
                            + "タテ: " + height_string + "\n"
                            + "ヨコ: " + width_string + "\n"
                            + "厚さ: " + depth_string + "\n"
                            + "合計: " + total_string + "\n"
                            + "重さ: " + weight_string + "\n"
                            + "送料: " + cost + "\n"
                            + "追跡: " + tracking_string + "\n"
                            + "補償: " + compensation_string + "\n"
                            + "料金: " + costST_string + "\n"
                            + "着払: " + cod_string + "\n"
                            + "備考: " + remarks_string
                            + "\n\n■ダウンロード"
                            + "\nAndroid: https://play.google.com/store/apps/details?id=com.dranetor.dev.yas.yasuf.mercalc"
                            + "\n\n" + "iOS: https://itunes.apple.com/jp/app/%E9%80%81%E6%96%99%E8%A8%88%E7%AE%97-%E9%80%81%E6%96%99%E6%AF%94%E8%BC%83%E3%82%A2%E3%83%97%E3%83%AA-mercalc/id1241372281";
                } catch (Exception e) {
                    // On any lookup or parse failure the shared text is "Error" followed by the
                    // query.
                    companyInfo = "Error" + companyInfoQuery;
                }

                // Closed before the chooser opens, because the shared text no longer needs the
                // database.
                database.close();

                // ShareCompat builds a plain-text send intent and shows a chooser with the given
                // title, so the user picks the receiving app.
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(SubActivity.this);
                builder.setChooserTitle("Choose Send App");
                builder.setText(companyInfo);
                builder.setType("text/plain");
                builder.startChooser();

                // Returning true consumes the long press, so the tap handler does not also open
                // the dialog.
                return true;
            }
        });
    }

    /**
     * Releases the banner's resources before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        // The banner is released with the screen.
        if (adView != null) adView.destroy();
        // The superclass call comes after the banner is destroyed, completing the activity's own
        // teardown.
        super.onDestroy();
    }
}
