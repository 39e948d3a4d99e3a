/*
 * Base activity that makes its window full screen and requests the same exit/start transition pair
 * at every lifecycle step from start to destroy.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.jallato.landscape.memorablephotoframes.pv1.R;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The full-screen flag hides the status bar for this activity and every subclass that
        // calls super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        // overridePendingTransition affects only a pending transition; calling it in each callback
        // applies this pair however the activity is entered or left.
        super.onPause();  overridePendingTransition(R.anim.activityexit, R.anim.activitystart);
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart);
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart);
    }
}
