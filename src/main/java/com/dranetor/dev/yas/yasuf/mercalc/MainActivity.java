package com.dranetor.dev.yas.yasuf.mercalc;

import android.content.Intent;
import android.content.IntentSender;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import t8.AdRequest;
import t8.AdSize;
import t8.AdView;
import va.AppUpdateInfo;
import va.AppUpdateManager;

public class MainActivity extends AppCompatActivity {

    public static String DATABASE_NAME = "destination.db";
    public static String TABLE_NAME = "destTable";
    public static String HISTORY_TABLE_NAME = "histTable";
    public static String databasePath;

    private FirebaseAnalytics mFirebaseAnalytics;
    private SQLiteDatabase destinationDB;
    private EditText numHeightView, numWidthView, numDepthView, numWeightView;
    private Spinner numSendView, numDestView, feeType;
    private CompoundButton checkCOD;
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

        // Reads zero until the container has been laid out, which the check below handles.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Converts pixels to density-independent units for the adaptive banner, e.g. 1080 px at
        // density 2.625 gives 411 dp, truncated toward zero.
        return AdSize.a(this, adWidth);
    }

    private void loadBannerAd() {
        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Clears any earlier banner so repeated calls leave only one AdView in the container.
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        // The size is set after the view is attached, since the ad width is derived from the
        // container.
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);

        // Create an ad request.
        AdRequest bannerRequest = new AdRequest.Builder().c();
        // Start loading the ad.
        mAdView.b(bannerRequest);
    }

    private AppUpdateManager mAppUpdateManager;

    /**
     * Both checks must pass, otherwise nothing is started.
     */
    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        // Checks that an update is available and that the platform will allow update type 1.
        if (appUpdateInfo.c() == 2) {
            if (appUpdateInfo.a(1)) {
                try {
                    // Request code 999 identifies the update flow's result in onActivityResult; a
                    // failure to launch it is ignored.
                    mAppUpdateManager.a(appUpdateInfo, 1,
                            this, 999);
                } catch (IntentSender.SendIntentException e) {

                }
            }
        }
    }

    private void resumeImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        // Resumes an update that is already in progress.
        if (appUpdateInfo.c() == 3) {
            try {
                mAppUpdateManager.a(appUpdateInfo, 1,
                        this, 999);
            } catch (IntentSender.SendIntentException e) {

            }
        }
    }

    /**
     * Drops and rebuilds both destination tables, discarding all their rows; databasePath must be
     * set before this is called.
     */
    public void recreateDestinationTable() {
        destinationDB = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        String dropSql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        String createSql =
                "CREATE TABLE " + TABLE_NAME +
                "(how2send text not null, Height integer, Width integer, Depth integer, " +
                "Total integer, Weight integer, Destination text, Cost integer, Tracking text, " +
                "Compensation text, Remarks text, CostST text, COD text)";

        destinationDB.execSQL(dropSql);
        // rmdTable has the same columns as the main destination table plus an RMD integer, so the
        // two schemas must change together.
        destinationDB.execSQL("DROP TABLE IF EXISTS rmdTable");
        destinationDB.execSQL(createSql);
        destinationDB.execSQL("CREATE TABLE rmdTable(how2send text not null, " +
                "Height integer, Width integer, Depth integer, " +
                "Total integer, Weight integer, Destination text, Cost integer, Tracking text, " +
                "Compensation text, Remarks text, CostST text, COD text, RMD integer)");
        // Each method opens and closes its own connection, so destinationDB is not left open
        // between calls.
        destinationDB.close();
    }

    /**
     * Unlike the destination tables, history survives repeated calls because the table is only
     * created when absent.
     */
    public void createHistoryTable() {
        destinationDB = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        String sql =
                "CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE_NAME +
                "(timeStamp TIMESTAMP PRIMARY KEY DEFAULT (DATETIME('now','localtime')), " +
                "numHeight text, numWidth text, numDepth text, numWeight text, " +
                "numGkg integer not null, numSend integer not null, " +
                "numDest integer not null, checkCOD boolean not null default 0, Remarks text)";

        destinationDB.execSQL(sql);
        destinationDB.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
