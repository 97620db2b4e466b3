/*
 * Hosts the game in a single activity and passes its lifecycle, input and device facts to native
 * code through FTTJNI. onCreate sets up JNI and the helper managers, measures the screen and loads
 * graphics and safe-mode settings. onStart then passes the asset manager and a files directory.
 * InitVulkan chooses between early Vulkan setup and a GLES surface view, and the pause and resume
 * handlers act on whichever view exists, together with the sensor and mount managers. Static
 * fields hold the current instance, the real and viewport sizes, and the safe-mode and foreground
 * flags.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.cocos2dx.lib.Cocos2dxHelper;
import com.cocos2dx.lib.Cocos2dxReflectionHelper;
import com.cocos2dx.lib.Facebook;
import com.lannotro.util.FTTtypeUtils;

import java.io.File;

/**
 * The shared helper is given this instance in onCreate, so work it posts through runOnGLThread
 * reaches the GLES view's thread; the dialog and permission callbacks do nothing here.
 */
public class FTTMainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback,
        Cocos2dxHelper.Cocos2dxHelperListener {

    protected static final String LOG_TAG = "FTTMainActivity";
    protected static boolean ms_bStarted;
    /**
     * Current instance, set in onCreate and set again on each resume outside safe mode.
     */
    static FTTMainActivity mThis;
    static AssetManager ms_AssetManager;
    static public int ms_iStoragePermissionReason;
    /**
     * Full display size in pixels, including the navigation bar, taken from getRealSize in
     * onCreate; it stays at zero if the window service is unavailable.
     */
    public static int mRealWidth;
    public static int mRealHeight;
    /**
     * When true, onPause and onResume leave the surface views, sensors and native pause/resume
     * alone, and onStop sends the native pause instead.
     */
    public static boolean ms_bEnterSafeMode = false;
    /**
     * True from onResume until the next onPause.
     */
    protected static boolean ms_bInForeground;
    /**
     * Written only by SetViewport; zero until that is called.
     */
    private static int mViewportWidth;
    private static int mViewportHeight;
    /**
     * Visible frame size from onCreate, ordered by mLandscape so that portrait makes the height
     * the larger side.
     */
    protected int mWidth;
    protected int mHeight;
    protected FTTGLRender mGLRender = null;
    protected FTTVkSurfaceView mVkSurfaceView = null;
    /**
     * Created only by InitVulkan when Vulkan is not used; runOnGLThread and the pause/resume
     * handlers read it.
     */
    private FTTSurfaceView mGlSurfaceView = null;
    /**
     * Controls how onCreate orders the frame's sides; false treats the screen as portrait.
     */
    private boolean mLandscape = false;

    public static void BLog(String tag, String str) {
    }


    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {

    }

    @Override
    public void showDialog(String pTitle, String pMessage) {

    }

    /**
     * Queues the runnable on the GLES view's render thread, so it requires InitVulkan to have
     * created mGlSurfaceView, which happens only on the GLES path.
     */
    @Override
    public void runOnGLThread(Runnable runnable) {
        mGlSurfaceView.queueEvent(runnable);
    }

    /**
     * Offers the named file as a PNG attachment, with the given subject and body, to an app that
     * handles ACTION_SEND. If the file does not exist, nothing is launched.
     */
    public void EmailAttachment(String subject, String body, String filename) {

        //create the intent for starting the email app
        Intent intent = new Intent(Intent.ACTION_SEND);
        //we want to send a picture attachment
        intent.setType("image/png");
        //let's add a subject and body text to the email
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        //now let's set an attachment
        Application c = getApplication();
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files directory is the fallback; onStart uses the same rule for the path it gives native
        // code.
        File ExtDir = c.getExternalFilesDir(null);
        if(ExtDir == null)
        {
            ExtDir = c.getFilesDir();
        }
        String sFileViewPath = ExtDir.toString();
        File attachmentFile = new File(sFileViewPath + "/" + filename);
        if (attachmentFile.exists()) {
            //we need an Uri for this so lets get it; a content Uri that the email app may read
            Uri attachmentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", attachmentFile);
            intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
            // Grants the receiving app read access to this content URI for this intent only.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // startActivity throws when no app can handle the send; the exception is printed and
            // the method returns without showing anything.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the height worked out once in onCreate; configuration changes do not update it.
     */
    public int GetDefaultHeight() {
        return mHeight;
    }

    /**
     * The viewport getters return what SetViewport last stored, or zero before any call.
     */
    public static int GetViewportHeight() {
        return mViewportHeight;
    }

    public static int GetViewportWidth() {
        return mViewportWidth;
    }

    /**
     * Hands this activity, or the application context, to the email, file, clipboard and keyboard
     * helpers.
     */
    public void Init(String androidId) {
        FTTEmailManager.SetActivity(this);
        FTTFileManager.Initialise(this);
        FTTClipboardMngr.onStart(getApplicationContext());
        FTTKeyboard.Initialise(this);
    }

    /**
     * Returns true when native code completed early Vulkan setup; in that case no view is added
     * here. Otherwise it adds a GLES surface view to mainlayout and returns false. AUTO and GLES2
     * are always marked available, while Vulkan and GLES3 are offered only on API 24 and above
     * when both Vulkan hardware features are present.
     */
    public boolean InitVulkan(FrameLayout mainlayout, FrameLayout.LayoutParams framelayout_params) {
        FTTGraphicsOptions.SetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_AUTO, true);
        FTTGraphicsOptions.SetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_GLES2, true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && getPackageManager().hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION)) {
            // Stores Vulkan as the AUTO variant of the API option; the USER variant read below is
            // a separate value.
            FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_AUTO, FTTGraphicsOptions.API_SETTING_VULKAN);
            FTTGraphicsOptions.SetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_VULKAN, true);
            FTTGraphicsOptions.SetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_GLES3, true);

            // A user API setting of VULKAN bypasses FTTBootManager.PreventVulkan(). Vulkan is
            // then tried only when that setting is AUTO or VULKAN. Any other value forces GLES.
            if (FTTGraphicsOptions.GetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_USER) == FTTGraphicsOptions.API_SETTING_VULKAN || !FTTBootManager.PreventVulkan()) {
                // Example: with a user setting of GLES2 and PreventVulkan false, the outer check
                // passes but this one fails, so the GLES view is built below.
                if (FTTGraphicsOptions.GetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_USER) == FTTGraphicsOptions.API_SETTING_AUTO || FTTGraphicsOptions.GetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_USER) == FTTGraphicsOptions.API_SETTING_VULKAN) {
                    // If early setup fails, control falls through to the GLES view below instead
                    // of returning.
                    if (FTTJNI.initializeVulkanEarly()) {
                        android.util.Log.d("FTTMainActivity", "FTTJNI.initializeVulkanEarly succeeded, committed to using Vulkan");
                        return true;
                    } else {
                        android.util.Log.d("FTTMainActivity", "Falling back to GLES because FTTJNI.initializeVulkanEarly failed");
                    }
                } else {
                    android.util.Log.d("FTTMainActivity", "Skipping Vulkan initialization because of graphics option override");
                }
            } else {
                android.util.Log.d("FTTMainActivity", "Skipping Vulkan initialization because of FTTBootManager fails");
            }
        } else {
            // Only VULKAN is marked unavailable here. AUTO and GLES2 stay available from the
            // calls above.
            FTTGraphicsOptions.SetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_VULKAN, false);
            android.util.Log.d("FTTMainActivity", "Skipping Vulkan initialization because of Build.VERSION or hasSystemFeature");
        }

        // Fall back to a GLES surface view, placed behind the other views
        mGlSurfaceView = new FTTSurfaceView(getApplicationContext());
        mGlSurfaceView.setLayoutParams(framelayout_params);
        // Asks GLSurfaceView to keep the EGL context while paused, so onResume can reuse the GL
        // resources where the device allows it.
        mGlSurfaceView.setPreserveEGLContextOnPause(true);
        mGlSurfaceView.setEGLContextFactory(new FTTContextFactory());
        mGlSurfaceView.setEGLConfigChooser(new FTTConfigChooser());
        mGlSurfaceView.setFootballGLRender(mGLRender);
        // Index 0 makes the GLES view the first child, so children added later draw over it.
        mainlayout.addView(mGlSurfaceView, 0);

        return false;
    }

    /**
     * Requests sticky immersive full screen. Constants and the setter are reached by reflection,
     * and a NullPointerException raised along the way is logged and leaves the UI unchanged.
     */
    protected void hideVirtualButton() {
        try {
            int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = (int) Cocos2dxReflectionHelper
                    .getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
            int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = (int) Cocos2dxReflectionHelper
                    .getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
            int SYSTEM_UI_FLAG_HIDE_NAVIGATION = (int) Cocos2dxReflectionHelper
                    .getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
            int SYSTEM_UI_FLAG_FULLSCREEN = (int) Cocos2dxReflectionHelper
                    .getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
            int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = (int) Cocos2dxReflectionHelper
                    .getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
            int SYSTEM_UI_FLAG_LAYOUT_STABLE = (int) Cocos2dxReflectionHelper
                    .getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

            // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again;
            // LAYOUT_STABLE keeps the layout insets fixed while they toggle.
            int uiOptions = SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_FULLSCREEN
                    | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | SYSTEM_UI_FLAG_LAYOUT_STABLE;

            Cocos2dxReflectionHelper.invokeInstanceMethod(getWindow().getDecorView(),
                    "setSystemUiVisibility", new Class[] {int.class}, new Object[] {uiOptions});
        } catch (NullPointerException e) {
                android.util.Log.e("TAG", "hideVirtualButton", e);
        }
    }

    /**
     * Stores the values exactly as given, with no range check, so zero or negative sizes are kept.
     */
    public static void SetViewport(int width, int height){
        mViewportWidth = width;
        mViewportHeight = height;
    }

    /**
     * Back goes to native code, so the default finish does not run here.
     */
    @Override
    public void onBackPressed() {
        FTTJNI.backButtonPressed();
    }

    /**
     * Only logs the new orientation; mWidth, mHeight and the real size from onCreate are not
     * recalculated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // log screen orientation change
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            android.util.Log.d("FTTMainActivity", "onConfigurationChanged (Configuration.ORIENTATION_LANDSCAPE)");
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            android.util.Log.d("FTTMainActivity", "onConfigurationChanged (Configuration.ORIENTATION_PORTRAIT)");
    }

    /**
     * onPause and onResume call these before their safe-mode checks, so the mount manager is
     * paused and resumed even in safe mode.
     */
    public void doPauseInit()
    {
        FTTMountManager.shared().onPause();
    }

    public void doResumeInit()
    {
        FTTMountManager.shared().onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mThis = this;

        // The JNI environment is obtained before super.onCreate and before any other FTTJNI call
        // in this method.
        FTTJNI.getJNIEnv(getApplicationContext());
        FTTDeviceManager.GetCPUCores();

        super.onCreate(savedInstanceState);

        Facebook.init(this);
        hideVirtualButton();

        FTTJNI.setupCallbacks();
        FTTDeviceManager.SetActivity(this);
        FTTJNI.setIsAmazon();
        FTTJNI.onCreate();

        // Extract the path of .apk
        String apkLink = getApplicationInfo().sourceDir;
        // Passes the APK file path (sourceDir) to native code.
        FTTJNI.GetApkPath(apkLink);

        Cocos2dxHelper.init(this);

        Window window = getWindow();
        WindowManager wm =
                (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point device_dimensions = new Point();
        // Without a window service, mRealWidth and mRealHeight keep their previous values, which
        // are zero on a fresh process.
        if (wm != null) {
            // Get real size includes navigation bar
            wm.getDefaultDisplay().getRealSize(device_dimensions);
            mRealWidth = device_dimensions.x;
            mRealHeight = device_dimensions.y;
        }

        Rect visFrame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(visFrame);
        // Example: a frame with left 0, right 1080 and bottom 2200 gives sides 1080 and 2200, so
        // portrait yields mWidth 1080 and mHeight 2200 and landscape swaps them. Using bottom
        // rather than bottom minus top counts any top inset toward the height.
        if (mLandscape) {
            mHeight = Math.min(visFrame.right - visFrame.left, visFrame.bottom);
            mWidth = Math.max(visFrame.right - visFrame.left, visFrame.bottom);
        } else {
            mHeight = Math.max(visFrame.right - visFrame.left, visFrame.bottom);
            mWidth = Math.min(visFrame.right - visFrame.left, visFrame.bottom);
        }

        // Diagonal in inches from pixels over dpi on each axis: 1080 px at 400 xdpi is 2.7 in and
        // 2200 px at 400 ydpi is 5.5 in, so sqrt(7.29 + 30.25) is about 6.13.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double x = Math.pow((double) dm.widthPixels/dm.xdpi,2);
        double y = Math.pow((double) dm.heightPixels/dm.ydpi,2);
        float screenInches = (float) Math.sqrt(x+y);
        FTTJNI.SetScreenSize(screenInches);

        // SOFT_INPUT_STATE_UNCHANGED leaves the keyboard's visibility as it was when the window
        // gains focus.
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        );
        // InitVulkan reads FTTBootManager and FTTGraphicsOptions, so these two calls must run
        // before it.
        FTTBootManager.SetContext(getApplicationContext());
        FTTGraphicsOptions.Initialize(getApplicationContext());

        // This class only ever sets safe mode; onDestroy ends the process, so the flag lasts until
        // then.
        if(FTTBootManager.ShouldEnterSafeMode()) {
            ms_bEnterSafeMode = true;
        }

        FTTtypeUtils.LOG_TAG = "Util";

        FTTKCStorage.SetActivity(this);
        FTTRootUtil.Initialise(this);
        // The sensor manager starts with its listener off; the onResume below activates it if
        // world orientation has been enabled.
        FTTSensorManager.OnCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only re-applies immersive mode; it does nothing to the soft keyboard itself.
     */
    public void hideKeyBoard()
    {
        hideVirtualButton();
    }

    /**
     * Tells native code first, then, after framework teardown and mount cleanup, kills the whole
     * process, so static state such as mThis and ms_bEnterSafeMode does not carry into the next
     * launch.
     */
    @Override
    public void onDestroy() {
        FTTJNI.appDestroyed();
        ms_bStarted = false;
        super.onDestroy();
        FTTMountManager.shared().onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The menu key is consumed so the framework does nothing with it; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            //do nothing

            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // The mount manager and Facebook are always paused; the surface view, the native pause and
        // the sensors are skipped in safe mode, where onStop sends the native pause instead.
        super.onPause();

        doPauseInit();
        Facebook.onPause();

        ms_bInForeground = false;
        if (!ms_bEnterSafeMode) {
            // The GLES view takes priority; the Vulkan view is paused only when no GLES view was
            // created.
            if(mGlSurfaceView != null) {
                mGlSurfaceView.onPause();
            }
            else if(mVkSurfaceView != null) {
                mVkSurfaceView.onPause();
            }
            FTTJNI.appPaused();
            FTTSensorManager.onPause();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        android.util.Log.d("FTTMainActivity", "onRestart()");
    }

    @Override
    public void onResume() {
        super.onResume();

        doResumeInit();
        Facebook.onResume();

        // Immersive mode is applied again on each resume because the system can show the bars
        // while the activity is away.
        hideVirtualButton();

        ms_bInForeground = true;

        if (!ms_bEnterSafeMode) {
            // Same rule as onPause: resume the GLES view if it exists, otherwise the Vulkan view.
            if(mGlSurfaceView != null) {
                mGlSurfaceView.onResume();
            }
            else if(mVkSurfaceView != null)
            {
                mVkSurfaceView.onResume();
            }
            mThis = this;

            FTTSensorManager.onResume();
            FTTJNI.appResumed();
        }

        android.util.Log.d("FTTMainActivity", "onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Gets the JNI environment again before super.onStart, then hands native code the asset
     * manager and a writable files directory before FTTJNI.onStart runs.
     */
    @Override
    public void onStart() {

        FTTJNI.getJNIEnv(getApplicationContext());

        super.onStart();

        ms_AssetManager = getAssets();
        FTTJNI.getAssetManager(ms_AssetManager);

        Application c = getApplication();
        // Same external-or-internal fallback as EmailAttachment; native code receives the absolute
        // path.
        File ExtDir = c.getExternalFilesDir(null);
        if(ExtDir == null)
        {
            ExtDir = c.getFilesDir();
        }
        FTTJNI.setExternalFilesDir(ExtDir.getAbsolutePath());

        android.util.Log.d("FTTMainActivity", "onStart()");

        FTTJNI.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // In safe mode onPause skipped the native pause, so it is sent here instead.
        if (ms_bEnterSafeMode) {
            FTTJNI.appPaused();
        }
    }

    /**
     * Sends touches to native code as x, y, masked action and pointer id. Down, move, up and
     * cancel send one entry per pointer, all with the same action; a secondary pointer going down
     * or up sends only that pointer. Other actions, such as hover, return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        if (actionCode == MotionEvent.ACTION_DOWN ||
                actionCode == MotionEvent.ACTION_MOVE ||
                actionCode == MotionEvent.ACTION_UP ||
                actionCode == MotionEvent.ACTION_CANCEL) {
            for(int iPointerIndex=0; iPointerIndex<event.getPointerCount(); iPointerIndex++) {
                FTTJNI.AddTouch(event.getX(iPointerIndex), event.getY(iPointerIndex), event.getAction() & MotionEvent.ACTION_MASK, event.getPointerId(iPointerIndex));
            }
            return true;
        } else if (actionCode == MotionEvent.ACTION_POINTER_DOWN ||
                actionCode == MotionEvent.ACTION_POINTER_UP) {
            // Example: action 0x0105 masks to ACTION_POINTER_DOWN (5), and its upper byte shifted
            // by 8 gives pointer index 1, so only index 1 is reported.
            int iPointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

            FTTJNI.AddTouch(event.getX(iPointerIndex), event.getY(iPointerIndex), event.getAction() & MotionEvent.ACTION_MASK, event.getPointerId(iPointerIndex));

            return true;
        } else return false;
    }

    /**
     * Native active and inactive states follow window focus, which can change without a pause, for
     * example when a dialog or the notification shade covers the window.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            FTTJNI.appBecomeActive();
        } else {
            FTTJNI.appResignActive();
        }
    }
}
