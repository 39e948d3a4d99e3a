/*
 * Shows the exit confirmation screen: an AdAdapter list in a vertical RecyclerView and a
 * no-network banner. The banner's visibility is set from isNetworkAvailable at creation, then
 * updated by a ConnectivityReceiver registered from onStart to onStop. Closing returns result 206
 * to the caller. Confirming or pressing back finishes StartActivity.activity and this screen, then
 * ends the process.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.widget.recyclerview.scroll.RecyclerScrollListener;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.AdAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;

public class ExitActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {

	private final ConnectivityReceiver networkMonitor = new ConnectivityReceiver();
	private TextView noNetworkText;

	@Override
	public void onConnectivityChanged(boolean isConnected) {
		if(isConnected){
			if(noNetworkText != null)
				noNetworkText.setVisibility(View.GONE);

		}else{
			noNetworkText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The listener is a static slot, so callbacks go to whichever activity started most
		// recently.
		ConnectivityReceiver.listener = this;

		try {
			// The receiver gets connectivity broadcasts only while the screen is started.
			// Registration errors are ignored.
			registerReceiver(networkMonitor,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			// unregisterReceiver throws if the receiver is not registered, for example when
			// registration failed in onStart. The catch absorbs that.
			unregisterReceiver(networkMonitor);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		noNetworkText = findViewById(R.id.noNetworkText);

		if(ConnectivityReceiver.isNetworkAvailable())
			noNetworkText.setVisibility(View.GONE);
		else
			noNetworkText.setVisibility(View.VISIBLE);

		ImageView imgClose = (ImageView) findViewById(R.id.imgClose);
		ImageView imgOk = (ImageView) findViewById(R.id.imgOk);

		imgClose.setOnClickListener(this::closeWithResult);
		imgOk.setOnClickListener(this::exitApp);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewAds);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		AdAdapter adapter = new AdAdapter(this);
		recyclerView.setAdapter(adapter);

		try {
			RecyclerScrollListener scrollListener = new RecyclerScrollListener();
			recyclerView.addOnScrollListener(scrollListener);
			scrollListener.setScrollMode(2);
		} catch (Exception e) {
		}
	}

	private void closeWithResult(View view) {
		// Result code 206 is passed back to whatever started this screen for a result.
		setResult(206);
		finish();
	}

	private void exitApp(View view)
	{
		// Finishes the start screen held in StartActivity's static field, then this one, then
		// calls System.exit(0).
		StartActivity.activity.finish();
		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		StartActivity.activity.finish();
		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
