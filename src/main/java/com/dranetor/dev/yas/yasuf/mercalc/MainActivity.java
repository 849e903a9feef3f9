/*
 * Collects a parcel's three sides, its weight and the shipping choices, and turns them into a
 * filtered table of shipping methods for the next screen. When the calculate button is pressed,
 * the inputs are saved to per-key preference files and to a row of the SQLite history table. Then
 * destTable is dropped, rebuilt and filled from a bundled comma-separated resource, and rows whose
 * size, total or weight limits are too small are deleted before SubActivity starts. Each database
 * step opens the file at databasePath and closes it again, so onCreate must set that path first.
 * The screen also loads an adaptive banner, asks the Play update service for an immediate update
 * and opens three other screens.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatActivity;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    /**
     * These are static so they can be used without an instance. databasePath stays null until
     * onCreate sets it, so createHistoryTable, recreateDestinationTable and loadDestinations
     * depend on onCreate having run.
     */
    public static String DATABASE_NAME = "destination.db";
    public static String destTableName = "destTable";
    public static String histTableName = "histTable";
    public static String databasePath;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Each method that uses this handle reopens it and closes it before returning, so no
     * connection stays open between calls.
     */
    private SQLiteDatabase destinationDB;
    private EditText numHeightView, numWidthView, numDepthView, numWeightView;
    private Spinner numSendView, numDestView, numGkgView;
    private CompoundButton checkCOD;
    /**
     * calculate fills these from the text fields on every press.
     */
    private String timeStamp, numHeight, numWidth, numDepth, numWeight,
            numSend;
    private Boolean isDF;
    private ListView listView;
    private FrameLayout adContainerView;
    private AdView mAdView;

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // A view reports width 0 until it has been laid out.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to density-independent units and truncates. For example, a 1080 px
        // container at density 2.75 gives 392.7, which becomes 392.
        int adWidth = (int) (adWidthPixels / density);

        // The SDK picks the banner height that suits this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds a new AdView on each call. Clearing the container first leaves only one banner in it.
     */
    private void loadBannerAd() {
        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        // The size is read after the view is added and must be set before loadAd.
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);

        // Create an ad request.
        AdRequest bannerRequest = new AdRequest.Builder().build();
        // Start loading the ad.
        mAdView.loadAd(bannerRequest);
    }

    private AppUpdateManager mAppUpdateManager;

    /**
     * Called once per onCreate, when the asynchronous update-info request succeeds.
     */
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        // Checks that an update is available and that the platform will allow an immediate one.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    // Passes this activity as the host of the update screen, and 999 as the
                    // request code that onActivityResult would receive.
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                            this, 999);
                } catch (IntentSender.SendIntentException e) {

                }
            }
        }
    }

    /**
     * Called from onResume. If an immediate update was already started and the user came back to
     * the app, this shows the update flow again.
     */
    private void resumeImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        // Resumes an update that is already in progress.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                        this, 999);
            } catch (IntentSender.SendIntentException e) {

            }
        }
    }

    /**
     * Runs before every calculation, so each result starts from empty tables. The 13 destTable
     * columns must match, in order, the 13 values per line that loadDestinations inserts.
     */
    public void recreateDestinationTable() {
        destinationDB = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        String dropSql = "DROP TABLE IF EXISTS " + destTableName;
        String createSql =
                "CREATE TABLE " + destTableName +
                "(how2send text not null, Height integer, Width integer, Depth integer, " +
                "Total integer, Weight integer, Destination text, Cost integer, Tracking text, " +
                "Compensation text, Remarks text, CostST text, COD text)";

        // The drops must come before the creates, because a plain CREATE TABLE fails if the table
        // already exists.
        destinationDB.execSQL(dropSql);
        destinationDB.execSQL("DROP TABLE IF EXISTS rmdTable");
        destinationDB.execSQL(createSql);
        destinationDB.execSQL("CREATE TABLE rmdTable(how2send text not null, " +
                "Height integer, Width integer, Depth integer, " +
                "Total integer, Weight integer, Destination text, Cost integer, Tracking text, " +
                "Compensation text, Remarks text, CostST text, COD text, RMD integer)");
        destinationDB.close();
    }

    /**
     * IF NOT EXISTS keeps earlier history across launches. timeStamp defaults to local time to the
     * second and is the primary key.
     */
    public void createHistoryTable() {
        destinationDB = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        String sql =
                "CREATE TABLE IF NOT EXISTS " + histTableName +
                "(timeStamp TIMESTAMP PRIMARY KEY DEFAULT (DATETIME('now','localtime')), " +
                "numHeight text, numWidth text, numDepth text, numWeight text, " +
                "numGkg integer not null, numSend integer not null, " +
                "numDest integer not null, checkCOD boolean not null default 0, Remarks text)";

        destinationDB.execSQL(sql);
        destinationDB.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below can find its views.
        setContentView(R.layout.activity_main);

        // openOrCreateDatabase makes the file but not its folder.
        getDatabasePath(DATABASE_NAME).getParentFile().mkdirs();
        databasePath = getDatabasePath(DATABASE_NAME).getPath();
        // This needs databasePath from the line above.
        createHistoryTable();

        numHeightView = findViewById(R.id.numHeightView);
        numWidthView = findViewById(R.id.numWidthView);
        numDepthView = findViewById(R.id.numDepthView);
        numWeightView = findViewById(R.id.numWeightView);
        // The weight's unit: position 0 is g, 1 is kg.
        numGkgView = findViewById(R.id.numGkgView);
        numSendView = findViewById(R.id.numSendView);
        numDestView = findViewById(R.id.numDestView);
        checkCOD = findViewById(R.id.checkCOD);
        // This must follow the lookups above, since it writes into those views.
        showSavedInputs();

        // The initialization listener does nothing. The banner load is posted separately below.
        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        adContainerView = findViewById(R.id.adContainerView);
        // Posted so that the container has its width when getAdSize reads it.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        // getAppUpdateInfo runs asynchronously. Only a successful result reaches
        // startImmediateUpdate.
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                startImmediateUpdate(appUpdateInfo);
            }
        });

        // Every press saves the inputs, writes history, rebuilds the table and opens the results.
        findViewById(R.id.btnCalc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
            }
        });
        // Each of these buttons only opens its screen. No inputs are passed in the Intent.
        openOnClick(R.id.btnHistory, HistoryActivity.class);
        openOnClick(R.id.btnProfitCalc, ProfitActivity.class);
        openOnClick(R.id.btnScaler, ScalerActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                resumeImmediateUpdate(appUpdateInfo);
            }
        });

        // HistoryActivity sets the flag after saving the picked entry's values.
        SharedPreferences historyPaste = getSharedPreferences("historyPaste", MODE_PRIVATE);
        // The flag is cleared right after the inputs are shown, so later resumes do not overwrite
        // what the user has typed since.
        if (historyPaste.getBoolean("historyPaste", false)) {
            showSavedInputs();
            historyPaste.edit().putBoolean("historyPaste", false).commit();
        }
    }

    /**
     * screen is captured by the anonymous listener, so each button keeps its own target class.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    /**
     * Shows the inputs saved by the last calculation or by a history pick; each value has its own
     * preferences file named after its key, as HistoryActivity and SubActivity read them.
     */
    private void showSavedInputs() {
        // When nothing has been saved yet, the fields stay empty, the spinners start at position 0
        // (the send spinner at 12) and the box is unchecked.
        numHeightView.setText(getSharedPreferences("DefaultHeight", MODE_PRIVATE).getString("DefaultHeight", ""));
        numWidthView.setText(getSharedPreferences("DefaultWidth", MODE_PRIVATE).getString("DefaultWidth", ""));
        numDepthView.setText(getSharedPreferences("DefaultDepth", MODE_PRIVATE).getString("DefaultDepth", ""));
        numWeightView.setText(getSharedPreferences("DefaultWeight", MODE_PRIVATE).getString("DefaultWeight", ""));
        numGkgView.setSelection(getSharedPreferences("GkgPos", MODE_PRIVATE).getInt("GkgPos", 0));
        numSendView.setSelection(getSharedPreferences("SendPrefPos", MODE_PRIVATE).getInt("SendPrefPos", 12));
        numDestView.setSelection(getSharedPreferences("DestPrefPos", MODE_PRIVATE).getInt("DestPrefPos", 0));
        checkCOD.setChecked(getSharedPreferences("CheckCOD", MODE_PRIVATE).getBoolean("CheckCOD", false));
    }

    /**
     * Saves the inputs, adds them to the history, fills destTable with the methods that fit the
     * parcel and opens the ranking.
     */
    private void calculate() {
        numHeight = numHeightView.getText().toString();
        numWidth = numWidthView.getText().toString();
        numDepth = numDepthView.getText().toString();
        numWeight = numWeightView.getText().toString();
        // Spinner positions, not labels, are stored. The history row and the preferences both keep
        // these indexes.
        int gkg = numGkgView.getSelectedItemPosition();
        int send = numSendView.getSelectedItemPosition();
        int dest = numDestView.getSelectedItemPosition();
        boolean cod = checkCOD.isChecked();

        // commit writes synchronously, so the values are on disk before SubActivity or
        // HistoryActivity reads them.
        getSharedPreferences("DefaultHeight", MODE_PRIVATE).edit().putString("DefaultHeight", numHeight).commit();
        getSharedPreferences("DefaultWidth", MODE_PRIVATE).edit().putString("DefaultWidth", numWidth).commit();
        getSharedPreferences("DefaultDepth", MODE_PRIVATE).edit().putString("DefaultDepth", numDepth).commit();
        getSharedPreferences("DefaultWeight", MODE_PRIVATE).edit().putString("DefaultWeight", numWeight).commit();
        getSharedPreferences("GkgPos", MODE_PRIVATE).edit().putInt("GkgPos", gkg).commit();
        getSharedPreferences("SendPrefPos", MODE_PRIVATE).edit().putInt("SendPrefPos", send).commit();
        getSharedPreferences("DestPrefPos", MODE_PRIVATE).edit().putInt("DestPrefPos", dest).commit();
        getSharedPreferences("CheckCOD", MODE_PRIVATE).edit().putBoolean("CheckCOD", cod).commit();

        // timeStamp is left out, so the column default fills it with the current local time.
        ContentValues history = new ContentValues();
        history.put("numHeight", numHeight);
        history.put("numWidth", numWidth);
        history.put("numDepth", numDepth);
        history.put("numWeight", numWeight);
        history.put("numGkg", gkg);
        history.put("numSend", send);
        history.put("numDest", dest);
        // SQLite has no boolean type, so the value is stored as 1 or 0.
        history.put("checkCOD", cod);
        history.put("Remarks", "");
        destinationDB = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        // timeStamp keys the row to the second, so a second press within it replaces the first.
        destinationDB.insertWithOnConflict(histTableName, null, history, SQLiteDatabase.CONFLICT_REPLACE);
        destinationDB.close();

        // Dropping the tables first removes the rows of the previous calculation before new ones
        // are loaded.
        recreateDestinationTable();
        // Sorting ascending puts the longest side at index 2, whatever field it was typed into.
        // For example, height 10, width 30 and depth 20 sort to 10, 20, 30. Then 30 is checked
        // against Height, 20 against Width and 10 against Depth.
        double[] sizes = {toNumber(numHeight), toNumber(numWidth), toNumber(numDepth)};
        Arrays.sort(sizes);
        // Weight is compared in grams. For example, 1.5 with kg selected (position 1) gives 1500,
        // and 1.5 with g selected stays 1.5.
        double grams = toNumber(numWeight) * (gkg == 1 ? 1000 : 1);
        loadDestinations(sizes[2], sizes[1], sizes[0], grams, cod);

        // The ranking screen reads destTable, which the steps above have already filled and
        // closed.
        startActivity(new Intent(this, SubActivity.class));
    }

    /** An empty field counts as 0. */
    private static double toNumber(String input) {
        // parseDouble accepts decimals, so "12.5" becomes 12.5.
        return input.length() == 0 ? 0 : Double.parseDouble(input);
    }

    /**
     * Copies every method of the data file into destTable, then deletes those whose limits the
     * parcel exceeds. An empty limit is NULL, and a comparison with NULL never deletes its row.
     */
    private void loadDestinations(double longest, double middle, double shortest, double grams, boolean cod) {
        destinationDB = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        // The resource is read as UTF-8 line by line. try-with-resources closes the reader even
        // when the loop ends early.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.destination), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of -1 keeps trailing empty fields, so "a,,b," gives four fields instead
                // of three. This keeps the column count intact when the last columns are blank.
                String[] row = line.split(",", -1);
                for (int i = 0; i < row.length; i++) {
                    // Empty fields are bound as SQL NULL rather than empty strings.
                    if (row[i].length() == 0) row[i] = null;
                }
                // Values are bound as text. Because of SQLite's column affinity, numeric text in
                // the integer columns is stored as a number, so the numeric comparisons below
                // work.
                destinationDB.execSQL("INSERT INTO " + destTableName
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", row);
            }
        } catch (IOException e) {

        }
        // Rounded back to the inputs' decimals: 59.7 + 0.2 + 0.1 adds up to just over 60 in binary.
        double total = Math.round((longest + middle + shortest) * 1e6) / 1e6;
        // A row is deleted only when its limit is strictly below the parcel's value. For example,
        // a Total limit of 60 keeps a 30 + 20 + 10 parcel, whose total is exactly 60.
        destinationDB.execSQL("DELETE FROM " + destTableName
                        + " WHERE Height < ? OR Width < ? OR Depth < ? OR Total < ? OR Weight < ?",
                new Object[] {longest, middle, shortest, total, grams});
        // With cash on delivery, only the methods that offer it are kept.
        if (cod) destinationDB.execSQL("DELETE FROM " + destTableName + " WHERE COD IS NULL");
        destinationDB.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The update flow's result arrives here under request code 999, and this method only
        // passes it on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The banner is released with the screen.
        if (mAdView != null) mAdView.destroy();
        // The banner is destroyed before the activity itself is torn down.
        super.onDestroy();
    }
}
