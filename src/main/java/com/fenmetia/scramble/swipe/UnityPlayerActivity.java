/*
 * Puts the Unity player view into activity_main's container and forwards lifecycle, focus,
 * configuration and input events to it. @Keep methods are there for the Unity side to call:
 * storage path, Crypto helpers, market and network checks, version info and splash control.
 * onResult, the RequestCallback hook, sends results back to a Unity object as JSON. The player
 * subclass replaces kill() with an empty body.
 */
package com.fenmetia.scramble.swipe;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenmetia.scramble.swipe.network.AccountUtil;
import com.fenmetia.scramble.swipe.network.Crypto;
import com.fenmetia.scramble.swipe.network.RequestCallback;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity implements RequestCallback{

    /** The static JSONObject for saving cache. */
    private static ThreadLocal<JSONObject> messageJsonCache = new ThreadLocal<JSONObject>() {
        @Override
        protected JSONObject initialValue() {
            return createJsonObject();
        }

        protected JSONObject createJsonObject() {
            return new JSONObject();
        }
    };

    protected UnityPlayer unityPlayer;
	protected boolean hideStatusBar;
    protected SplashScreen splashScreen;

    /**
     * The value that isGoldenFingerEnabled returns to the Unity side.
     */
    public static boolean goldenFingerEnabled;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before super.onCreate and any content is set, as Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);

        // The subclass makes the player's kill() a no-op.
        unityPlayer = new NoKillUnityPlayer(this);
        // The "hide_status_bar" setting defaults to true, and true makes the window fullscreen. It
        // is read from the player, so the player must exist first.
        hideStatusBar = unityPlayer.getSettings().getBoolean("hide_status_bar", true);
        if (hideStatusBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

		// Keeps the player's SurfaceView children from being placed above the window's other
		// views.
		for (int i = 0; i < unityPlayer.getChildCount(); ++i) {
			View v = unityPlayer.getChildAt(i);
			if (v instanceof SurfaceView) {
				((SurfaceView)v).setZOrderOnTop(false);
			}
		}

        setContentView(R.layout.activity_main);
        ViewGroup container = findViewById(R.id.unity_container);
        // The player is added only after setContentView, into the unity_container view.
        container.addView(unityPlayer);

		unityPlayer.requestFocus();
	}

    @Override
	protected void onDestroy() {
		// Quits the player before the activity is torn down.
		unityPlayer.quit();
		super.onDestroy();
	}

    @Override
	protected void onPause() {
		super.onPause();
		unityPlayer.pause();
	}

    @Override
	protected void onResume() {
		super.onResume();
		unityPlayer.resume();
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		unityPlayer.configurationChanged(newConfig);
	}

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		unityPlayer.windowFocusChanged(hasFocus);
	}

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE key events go to the player here. Other keys follow normal dispatch
		// and reach onKeyUp and onKeyDown, which inject them.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return unityPlayer.injectEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return unityPlayer.injectEvent(event);
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return unityPlayer.injectEvent(event);
	}

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		return unityPlayer.injectEvent(event);
	}

    @Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return unityPlayer.injectEvent(event);
	}

    /**
     * Sends {what, arg1, arg2, extra} as JSON to the method on gameObject. A null extra removes
     * the "extra" key from the reused object.
     */
    @Override
    public void onResult(String gameObject, String method, int what, int arg1, int arg2, String extra) {
        JSONObject obj = messageJsonCache.get();
        try {
            obj.put("what", what);
            obj.put("arg1", arg1);
            obj.put("arg2", arg2);
            obj.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException is only printed; the message is still sent with whatever keys were set.
        UnityPlayer.UnitySendMessage(gameObject, method, obj.toString());
    }

    /*************************   Java called by C-sharp code  start *********************************/
    @Keep
    public final void isHost() {
    }

    @SuppressWarnings("unused")
    @Keep
    public String getInternalStorage() {
        try {
            return getFilesDir().getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            return getFilesDir().getAbsolutePath();
        }
    }

    @SuppressWarnings("unused")
    @Keep
    public byte[] dt(byte[] oldBytes, String hiddenKey){
        // Passes the bytes and key to Crypto.decryptBytes and returns its result.
        return Crypto.decryptBytes(oldBytes, hiddenKey);
    }

    @SuppressWarnings("unused")
    @Keep
    public String bths(byte[] oldBytes) {
        // Returns Crypto.encryptBytesToString's string for the given bytes.
        return Crypto.encryptBytesToString(oldBytes);
    }

    @SuppressWarnings("unused")
    @Keep
    public String sds(String encryptedString) {
        // Returns Crypto.decryptString's result for the given string.
        return Crypto.decryptString(encryptedString);
    }

    @SuppressWarnings("unused")
    @Keep
    public boolean isGoldenFingerEnabled() {
        Log.d("test", "isGoldenFingerEnabled: sGoldenFingerEnabled = " + goldenFingerEnabled);
        return goldenFingerEnabled;
    }

    @SuppressWarnings("unused")
    public void showSplashScreen(int duration) {
        // Creates the SplashScreen on the first call and reuses it later; each call shows the
        // splash layout.
        if (splashScreen == null) {
            splashScreen = new SplashScreen(this);
        }
        splashScreen.show(R.layout.splash);
    }

    @SuppressWarnings("unused")
    @Keep
    public void readyToHideSplashScreen(float ratio) {
        // Does nothing if showSplashScreen has not run yet. The same holds for hideSplashScreen.
        if (splashScreen != null) {
            splashScreen.finishAfter(ratio);
        }
    }

    @SuppressWarnings("unused")
    @Keep
    public void hideSplashScreen() {
        if (splashScreen != null) {
            splashScreen.hide();
        }
    }

    @SuppressWarnings("unused")
    @Keep
    public boolean hasMarket() {
        return AccountUtil.hasMarket(this);
    }

    @SuppressWarnings("unused")
    @Keep
    public boolean hasNetwork() {
        return AccountUtil.isNetworkAvailable(this);
    }

    @SuppressWarnings("unused")
    @Keep
    public String getVersionName() {
        String versionName = "";
        try {
            // Returns "" if the package info lookup fails.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @SuppressWarnings("unused")
    @Keep
    public int getVersionCode() {
        int versionCode = 0;
        try {
            // Returns 0 if the package info lookup fails.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //Rewrite the "kill()" method
    static class NoKillUnityPlayer extends UnityPlayer {
        public NoKillUnityPlayer(ContextWrapper context) {
            super(context);
        }

        /**
         * The empty body means any call to kill() on this player does nothing.
         */
        @Override
        protected void kill() {
        }
    }

    /*************************   Java called by C-sharp code  end *********************************/
}
