/*
 * Lists saved shipping-size entries from the app's SQLite history table and shows an adaptive
 * banner ad. Tapping an entry copies its sizes, weight unit, origin and destination indexes and
 * payment choice into shared preferences, sets a flag and closes the screen. A long press opens a
 * dialog that renames the entry's title or deletes the entry, after which the list is rebuilt from
 * the database. Each database use opens the file at MainActivity.databasePath and closes it again,
 * and entries are found by their timeStamp column.
 */
package com.dranetor.dev.yas.yasuf.mercalc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Set in loadHistory and read inside its listeners to look up the tapped row.
     */
    private ListView listView;
    /**
     * Reassigned on every open; each user opens and closes its own connection.
     */
    private SQLiteDatabase database;
    private AdView    adView;
    private FrameLayout adViewFrame;

    /**
     広告フレームの幅に合わせた広告サイズを返す
     **/
    private AdSize createAdSize(){
        // Converts the frame width from pixels to dp, the unit the adaptive banner size takes.
        // Before layout the frame width is 0, so the full screen width is used instead. Example: a
        // 1080 px frame at density 2.75 gives 392 dp.
        Display     display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics( outMetrics);
        float density   = outMetrics.density;
        float adViewMetrics = adViewFrame.getWidth();
        if( adViewMetrics == 0) adViewMetrics = outMetrics.widthPixels;
        int adWidth = (int) ( adViewMetrics / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize( this, adWidth);
    }

    /**
     グーグル広告の読み込み
     frameLayout の作成後に呼ばれる
     **/
    private void loadAdView() {
        // Runs from the runnable posted in onCreate, once the frame has a measured width. Old
        // views are removed first so that only one banner is shown, and the size is set before
        // loadAd.
        adView      = new AdView( this);
        adView.setAdUnitId( "ca-app-pub-0000000000000000/0000000000");
        adViewFrame.removeAllViews();
        adViewFrame.addView( adView);
        AdSize  adSize  = createAdSize();
        adView.setAdSize( adSize);
        AdRequest   adRequest   = new AdRequest.Builder().build();
        adView.loadAd( adRequest);
    }

    public String prefectureName( //DB都道府県インデックスを都道府県名返す
            Integer  Pref){  //都道府県番号
        // Index 0 gives 指定なし (none selected), 1 to 47 give prefecture names, and any other value
        // gives an empty string.
        String  work    = "";
        switch( Pref){
            case  0: work = "指定なし"; break;
            case  1: work = "北海道"; break;
            case  2: work = "青森県"; break;
            case  3: work = "岩手県"; break;
            case  4: work = "宮城県"; break;
            case  5: work = "秋田県"; break;
            case  6: work = "山形県"; break;
            case  7: work = "福島県"; break;
            case  8: work = "茨城県"; break;
            case  9: work = "栃木県"; break;
            case 10: work = "群馬県"; break;
            case 11: work = "埼玉県"; break;
            case 12: work = "千葉県"; break;
            case 13: work = "東京都"; break;
            case 14: work = "神奈川県"; break;
            case 15: work = "山梨県"; break;
            case 16: work = "新潟県"; break;
            case 17: work = "長野県"; break;
            case 18: work = "富山県"; break;
            case 19: work = "石川県"; break;
            case 20: work = "福井県"; break;
            case 21: work = "岐阜県"; break;
            case 22: work = "静岡県"; break;
            case 23: work = "愛知県"; break;
            case 24: work = "三重県"; break;
            case 25: work = "滋賀県"; break;
            case 26: work = "京都府"; break;
            case 27: work = "大阪府"; break;
            case 28: work = "兵庫県"; break;
            case 29: work = "奈良県"; break;
            case 30: work = "和歌山県"; break;
            case 31: work = "鳥取県"; break;
            case 32: work = "島根県"; break;
            case 33: work = "岡山県"; break;
            case 34: work = "広島県"; break;
            case 35: work = "山口県"; break;
            case 36: work = "徳島県"; break;
            case 37: work = "香川県"; break;
            case 38: work = "愛媛県"; break;
            case 39: work = "高知県"; break;
            case 40: work = "福岡県"; break;
            case 41: work = "佐賀県"; break;
            case 42: work = "長崎県"; break;
            case 43: work = "熊本県"; break;
            case 44: work = "大分県"; break;
            case 45: work = "宮崎県"; break;
            case 46: work = "鹿児島県"; break;
            case 47: work = "沖縄県"; break;
            default: work = ""; break;
        }
        return work;
    }

    public void loadHistory(){
        //リスト呼び出し①②
        List<Map<String, String>> list = new ArrayList<>();

        // The adapter keeps a reference to list, so rows added below still appear once it is
        // attached. The key array and the view-id array pair up by position: title goes to
        // list_title, timeStamp to list_timeStamp, and so on.
        SimpleAdapter adapter   = new SimpleAdapter(this, list, R.layout.listview_sub_history,
                new String[] {"title", "timeStamp", "line1", "line2"},
                new int[] {R.id.list_title, R.id.list_timeStamp, R.id.list_line1, R.id.list_line2});

        //DB読み込み前準備
        database    = SQLiteDatabase.openOrCreateDatabase( MainActivity.databasePath, null);

        String      query;
        // Rows are sorted by title (Remarks) descending, then by timeStamp descending.
        query = "SELECT * FROM " + MainActivity.histTableName + " ORDER BY Remarks DESC, timeStamp DESC";
        try( Cursor cursor = database.rawQuery( query, null)){        //DBから履歴読み込み
            while( cursor.moveToNext()) {
                String  Timestamp = cursor.getString(  cursor.getColumnIndex("timeStamp"));
                String  Height = cursor.getString(  cursor.getColumnIndex("numHeight"));
                // A unit is added only to non-empty values, so blank fields stay blank in the
                // summary line.
                if ( Height.length() != 0) Height = Height + "cm";
                String  Width  = cursor.getString(  cursor.getColumnIndex("numWidth"));
                if ( Width.length()  != 0) Width  = Width  + "cm";
                String  Depth  = cursor.getString(  cursor.getColumnIndex("numDepth"));
                if ( Depth.length()  != 0) Depth  = Depth  + "cm";
                String  Weight = cursor.getString(  cursor.getColumnIndex("numWeight"));
                if ( Weight.length() != 0) {
                    // A non-zero numGkg means the weight was stored in kilograms; zero means
                    // grams.
                    if( cursor.getInt( cursor.getColumnIndex("numGkg")) != 0) Weight = Weight + "kg";
                    else                                                         Weight = Weight + "g";
                }
                Integer numSend = cursor.getInt( cursor.getColumnIndex("numSend"));
                // The sender index is shifted by one before lookup, while the destination index is
                // used as it is. Example: numSend 12 gives prefectureName(13), 東京都, while numDest
                // 12 gives 千葉県 and numDest 0 gives 指定なし.
                String  namSend = prefectureName( numSend + 1);
                Integer numDest = cursor.getInt( cursor.getColumnIndex("numDest"));
                String  namDest = prefectureName( numDest);
                String  chkCOD  = "元払い";
                // A checkCOD of zero shows 元払い (sender pays); non-zero shows 着払い (cash on
                // delivery).
                if( cursor.getInt( cursor.getColumnIndex("checkCOD")) != 0) chkCOD = "着払い";
                String  Remarks = cursor.getString( cursor.getColumnIndex("Remarks"));

                //リスト呼び出し③
                //一旦Map型の配列に各データを入れる
                Map<String, String> map = new HashMap<>();
                map.put("title", Remarks);
                map.put("timeStamp", Timestamp);
                map.put("line1", "サイズ: " + Height + " x " + Width + " x " + Depth + "　重さ: " + Weight);
                map.put("line2", "送付元/先: " + namSend + "->" + namDest + "　" + chkCOD);

                //リスト呼び出し④
                //その、Map型をList型に入れる
                list.add(map);

            }
        }catch(Exception e){
            // Any exception ends the loop, but rows read before it are still listed because the
            // adapter is attached below either way.
            Toast.makeText( getApplicationContext(), "履歴DB読み込みエラー", Toast.LENGTH_SHORT).show();
        }
        // Placed outside the try, so the database is closed whether or not reading failed.
        database.close();

        //DB読み込み終了なのでDBをクローズ

        //リスト呼び出し⑤
        //ListView型の変数にリストアイテムの表示領域を入れて
        listView    = findViewById( R.id.history);
        //アダプター型の変数にSimpeAdapter（中身はList）をも入れて
        //ListView型の変数listViewにアダプターを結合
        listView.setAdapter( adapter);
        //選択時反応（タップと画面が反応する）
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            public  void    onItemClick( AdapterView<?> adapterView, View view, int position, long id){

                // The row's map is the one built above; its timeStamp is the key used to read the
                // full stored values back.
                HashMap<?, ?>   item        = (HashMap)listView.getItemAtPosition( position);
                String          Timestamp   = (String)item.get("timeStamp");
                database    = SQLiteDatabase.openOrCreateDatabase( MainActivity.databasePath, null);
                String  query;
                query = "SELECT * FROM " + MainActivity.histTableName + " WHERE timeStamp = ?";
                try( Cursor cursor = database.rawQuery( query, new String[] { Timestamp})) {        //DBから履歴読み込み
                    // If no row matches, the cursor stays before the first row, the next getString
                    // throws, and the catch shows the error toast without closing the screen.
                    cursor.moveToNext();
                    String  _Height = cursor.getString(  cursor.getColumnIndex("numHeight"));
                    String  _Width  = cursor.getString(  cursor.getColumnIndex("numWidth"));
                    String  _Depth  = cursor.getString(  cursor.getColumnIndex("numDepth"));
                    String  _Weight = cursor.getString(  cursor.getColumnIndex("numWeight"));
                    Integer _Gkg    = cursor.getInt(  cursor.getColumnIndex("numGkg"));
                    Integer _Send   = cursor.getInt(  cursor.getColumnIndex("numSend"));
                    Integer _Dest   = cursor.getInt(  cursor.getColumnIndex("numDest"));
                    Integer _COD    = cursor.getInt(  cursor.getColumnIndex("checkCOD"));

                    // Each value goes into its own preferences file named after its key. commit
                    // writes synchronously, so every value is stored before finish runs.
                    SharedPreferences sharedPreferences = getSharedPreferences
                            ( "DefaultHeight", Context.MODE_PRIVATE);
                    SharedPreferences.Editor    editor  = sharedPreferences.edit();
                    editor.putString( "DefaultHeight", _Height);
                    editor.commit();

                    sharedPreferences = getSharedPreferences
                            ( "DefaultWidth", Context.MODE_PRIVATE);
                    editor  = sharedPreferences.edit();
                    editor.putString( "DefaultWidth", _Width);
                    editor.commit();

                    sharedPreferences = getSharedPreferences
                            ( "DefaultDepth", Context.MODE_PRIVATE);
                    editor  = sharedPreferences.edit();
                    editor.putString( "DefaultDepth", _Depth);
                    editor.commit();

                    sharedPreferences = getSharedPreferences
                            ( "DefaultWeight", Context.MODE_PRIVATE);
                    editor  = sharedPreferences.edit();
                    editor.putString( "DefaultWeight", _Weight);
                    editor.commit();

                    sharedPreferences = getSharedPreferences
                            ( "GkgPos", Context.MODE_PRIVATE);
                    editor  = sharedPreferences.edit();
                    editor.putInt( "GkgPos", _Gkg);
                    editor.commit();

                    sharedPreferences = getSharedPreferences
                            ( "SendPrefPos", Context.MODE_PRIVATE);
                    editor  = sharedPreferences.edit();
                    editor.putInt( "SendPrefPos", _Send);
                    editor.commit();

                    sharedPreferences = getSharedPreferences
                            ( "DestPrefPos", Context.MODE_PRIVATE);
                    editor  = sharedPreferences.edit();
                    editor.putInt( "DestPrefPos", _Dest);
                    editor.commit();

                    sharedPreferences = getSharedPreferences
                            ( "CheckCOD", Context.MODE_PRIVATE);
                    editor  = sharedPreferences.edit();
                    editor.putBoolean( "CheckCOD", _COD != 0);
                    editor.commit();

                    sharedPreferences = getSharedPreferences
                            ( "historyPaste", Context.MODE_PRIVATE);
                    editor  = sharedPreferences.edit();
                    // historyPaste is written last, after every copied value has been committed.
                    editor.putBoolean( "historyPaste", true);
                    editor.commit();
                    // finish returns at once, so the database close below still runs.
                    finish();
                }
                catch(Exception e){
                    Toast.makeText( getApplicationContext(), "履歴DB読み込みエラー", Toast.LENGTH_SHORT).show();
                }
                database.close();
            }
        });

        listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener(){
            public boolean onItemLongClick( AdapterView<?> adapterView, View view, int position, long id){

                // The current title fills the dialog, and the timeStamp picks the row to update or
                // delete.
                HashMap<?, ?>   item        = (HashMap)listView.getItemAtPosition( position);
                String          Timestamp   = (String)item.get( "timeStamp");
                String          Remarks     = (String)item.get( "title");
                final EditText  editText    = new EditText( HistoryActivity.this);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder( HistoryActivity.this);
                // 登録 (register) saves the edited title for this row.
                alertDialog.setPositiveButton("登録", new DialogInterface.OnClickListener(){
                    @Override
                    public  void onClick( DialogInterface dialog, int which){

                        database        = SQLiteDatabase.openOrCreateDatabase( MainActivity.databasePath, null);
                        try{
                            String  sqlDel  = "UPDATE " + MainActivity.histTableName
                                    + " SET Remarks = ? WHERE timeStamp = ?";
                            // The title and key are passed as bound parameters, so quotes in the
                            // title are stored as typed.
                            database.execSQL( sqlDel, new Object[] { editText.getText().toString(), Timestamp});
                        }catch( Exception e){
                            Toast.makeText( HistoryActivity.this, "履歴DB書き込みエラー", Toast.LENGTH_SHORT).show();
                        }
                        database.close();
                        // Rebuilds the list from the database; loadHistory makes a fresh adapter
                        // and attaches both listeners again.
                        loadHistory();
                    }
                });
                // 削除 (delete) removes the row with this timeStamp and then reloads the list.
                alertDialog.setNeutralButton("削除", new DialogInterface.OnClickListener(){
                    @Override
                    public  void onClick( DialogInterface dialog, int which){
                        database    = SQLiteDatabase.openOrCreateDatabase( MainActivity.databasePath, null);
                        try{
                            String  sqlDel  = "DELETE FROM " + MainActivity.histTableName + " WHERE timeStamp = ?";
                            database.execSQL( sqlDel, new Object[] { Timestamp});
                        }catch( Exception e){
                            Toast.makeText( HistoryActivity.this, "履歴DB書き込みエラー", Toast.LENGTH_SHORT).show();
                        }

                        database.close();
                        loadHistory();
                    }
                });
                // Cancel only closes the dialog and writes nothing.
                alertDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener(){
                    @Override
                    public  void onClick( DialogInterface dialog, int which){
                    }
                });
                AlertDialog alert = alertDialog.create();
                // Input is capped at 20 characters, which matches the limit stated in the dialog
                // message.
                editText.setFilters( new InputFilter[] { new InputFilter.LengthFilter( 20)});
                editText.setText( Remarks);
                editText.selectAll();
                alert.setTitle("タイトル入力");
                alert.setMessage("20字以内で入力してください");
                alert.setView( editText);
                // Brings up the soft keyboard once the dialog is visible, so the selected title
                // can be typed over at once.
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager inputMethodManager
                                = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                });
                alert.show();
                // Returning true consumes the long press, so the click listener does not also fire
                // and close the screen.
                return true;
            }
        });

    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView( R.layout.activity_history);

        // Both ad SDKs are initialized before the banner is created, and the completion callback
        // does nothing.
        AudienceNetworkAds.initialize( this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });
        adViewFrame = findViewById( R.id.adView_frame);
        // Posted so that loadAdView runs after layout, when the frame has a real width for
        // createAdSize.
        adViewFrame.post(new Runnable() {
            @Override
            public void run() {
                loadAdView();
            }
        });

        //リスト呼び出しのための関数

        loadHistory();

    }

    /**
     * adView is still null if the screen is destroyed before the posted loadAdView has run, hence
     * the null check.
     */
    @Override
    protected void onDestroy() {
        // The banner is released with the screen.
        if( adView != null) adView.destroy();
        super.onDestroy();
    }
}
