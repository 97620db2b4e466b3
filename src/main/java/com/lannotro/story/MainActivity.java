/*
 * Main activity that loads the native libraries, sets up Bugly crash reporting and hands the
 * render surface, device model and launch data to native code. onCreate stores the instance in
 * mThis first, because the static Bugly helpers, doMount and getContext all read it. It then
 * forwards any notification launch data and calls initBugly. onStart does its one-time setup only
 * while ms_bStarted is unset: it inflates the layout, passes the context and device model to
 * FTTJNI, adds a Vulkan surface view when InitVulkan reports support, and calls Init last.
 */
package com.lannotro.story;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTMainActivity;
import com.lannotro.ftt.FTTMountManager;
import com.lannotro.ftt.FTTAdvertisingId;
import com.calrelio.soccer.blitz.R;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

public class MainActivity extends FTTMainActivity {
	/**
	 * Set in onCreate and used as the Context by the static helpers, so those must not be called
	 * before the activity is created.
	 */
	static MainActivity mThis;
	private class MessengerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String bundleString = msg.getData().getString("crash_info");
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	static {
		// Try loading GLESv3 explicitly; a failure here is ignored.
		try{
			System.loadLibrary("GLESv3");
		} catch (java.lang.UnsatisfiedLinkError e) {
			System.err.println("MainActivity encountered UnsatisfiedLinkError exception loading GLESv3. \n" + e);
		}

		// Unlike GLESv3, a failure to load this library is not caught, so class initialization
		// fails and the activity cannot start.
		System.loadLibrary("Hero");
	}

	/**
	 * This differs in case from the lifecycle onStop, so it is not an override; calling it runs
	 * the parent's onStop directly.
	 */
	public void OnStop() {
		super.onStop();
	}


	public void LogInt(int i)
	{
		Log.i("wyclog", String.valueOf(i));
	}

	public void LogString(String param)
	{
		Log.i("wyclog", param);
	}

	/**
	 * Static so native code can call it without an instance; it reads mThis, so onCreate must have
	 * run first, as for BuglySetSceneTag.
	 */
	public static void BuglySetAppVersion(String version)
	{
		Log.i("TAG", "BuglySetAppVersion: "+version);
		CrashReport.setAppVersion(mThis,version);
	}

	public static void BuglyLogI(String contentTag,String content)
	{
		BuglyLog.i(contentTag,content);
	}

	public static void BuglyLogV(String contentTag,String content)
	{
		BuglyLog.v(contentTag,content);
	}

	public static void BuglySetSceneTag(int tag)
	{
		CrashReport.setUserSceneTag(mThis,tag);
	}

	public void initBugly()
	{
		// A random UUID in private preferences is reused as the crash-report user id; on first run
		// it is created and saved with a synchronous commit, so later launches report the same id.
		android.content.SharedPreferences mSPrf = getSharedPreferences("jsjdd", Context.MODE_PRIVATE);
		String cuid = mSPrf.getString("cuid", "");
		if (cuid.isEmpty()) {
			cuid = UUID.randomUUID().toString();
			android.content.SharedPreferences.Editor editor = mSPrf.edit();
			editor.putString("cuid", cuid);
			editor.commit();
		}

		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
		// On each crash this attaches the same fixed key/value map and the same UTF-8 byte payload
		// to the report.
		strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

			@Override
			public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
				LinkedHashMap<String, String> customDatas = new LinkedHashMap<String, String>();
				customDatas.put("Key", "vv");
				return customDatas;
			}

			@Override
			public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
														   String errorStack) {
				try {
					return "test".getBytes(StandardCharsets.UTF_8);
				} catch (Exception e) {
					return null;
				}

			}
		});

		strategy.setUploadProcess(true);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
		BuglyLog.setCache(30720); // 30k
		CrashReport.setUserId(cuid);
	}

	/**
	 * A JSONException from mount init is caught and ignored, and the advertising id lookup runs in
	 * either case.
	 */
	public static void doMount(int id) {
		try {
			FTTMountManager.shared().init(MainActivity.mThis,id);
		} catch (JSONException e) {
		}
		FTTAdvertisingId.getIdThread(MainActivity.mThis);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		// This is assigned before super.onCreate, so any static helper reached during the parent's
		// setup already sees this instance.
		mThis = this;
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean bFromNotification = intent.getBooleanExtra("fromNotification", false);

		if (bFromNotification) {
			String strID = intent.getStringExtra("id");
			String strTitle = intent.getStringExtra("title");
			String strBody = intent.getStringExtra("body");
			// A missing or empty body falls back to the "default" extra, while id and title are
			// passed on even if null.
			if (null == strBody || strBody.isEmpty()) {
				strBody = intent.getStringExtra("default");
			}
			FTTJNI.NotificationAppLaunchedCB(strID, strTitle, strBody);
		}

		initBugly();
	}

	public static Context getContext() {
		return mThis;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean bFromNotification = intent.getBooleanExtra("fromNotification", false);

		if (bFromNotification) {
			String strID = intent.getStringExtra("id");
			String strTitle = intent.getStringExtra("title");
			String strBody = intent.getStringExtra("body");
			if (null == strBody || strBody.isEmpty()) {
				strBody = intent.getStringExtra("default");
			}
			FTTJNI.NotificationAppLaunchedCB(strID, strTitle, strBody);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		// Only request code 2 is handled, and only by logging; an empty result array is logged as
		// denied as well.
		switch (requestCode) {
			case 2:
			{
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						Log.d("FTTMainActivity", "PackageManager.PERMISSION_DENIED");
					}
				} else {
					Log.d("FTTMainActivity", "PackageManager.PERMISSION_DENIED");
				}

				break;
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();

		// Guards the setup below so that later onStart calls do nothing beyond the parent's
		// onStart.
		if (ms_bStarted) {
			return;
		}

		setContentView(R.layout.activity_main);
		ms_bStarted = true;

		FTTJNI.getJNIEnv(this.getApplicationContext());
		FTTJNI.setDeviceModel(android.os.Build.MODEL);

		// create layout parameters for views
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		View rootView = (FrameLayout) findViewById(R.id.root);

		// set up renderer
		mGLRender = new GLRender();

		// initialize vulkan and apply it to the root layout if supported
		boolean bVulkanSupported = super.InitVulkan((FrameLayout) rootView, params);

		// add the Vulkan surface view at the bottom of the root layout
		if (bVulkanSupported) {
			// Added at index 0 so that it sits beneath any views already in the root layout.
			mVkSurfaceView = new VkSurfaceView(this.getApplicationContext());
			mVkSurfaceView.setLayoutParams(params);
			((FrameLayout) rootView).addView(mVkSurfaceView, 0);
		}

		// This is called last, after the renderer and the optional Vulkan view exist; the string
		// is passed to the parent's Init unchanged.
		super.Init("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj6MCBls+rJWOxN+3/PKoPE7WLl8Kx4Wq1WDU7qR/GM94WwK65psYkalpBcwtc2Evnfs1HZstkAr0XM9J/+8T6nW1z3R/ZLz0mh7nexZXaPKgbgoUWDfWILSKF9pZTDcG2Hp4iXYEG0rLJmfB7D7W//BPP5+mcJmjXhWV68BGRs9XjP+x0iiHOsaTXBhB6E9cDRfva/6W0IidUPM8t1YRhp2wjyDXC+nYW9M0i/Tm7m5bAMglgiySOyYvGWmfnQvyjb1WV/sDmvxubvRhq7XOB5rog/0hiYx3dojaIwQyZ9poPkaRsWnw5g1KZp6oIk/dVapLeT6PMhjJ8OnQQTm4mQIDAQAB");
}
}
