// Stand-in for androidx.appcompat.app.AppCompatActivity: a plain Activity. The real appcompat's
// resources can't be compiled by Debian's aapt against this framework, and without them it can't run.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
