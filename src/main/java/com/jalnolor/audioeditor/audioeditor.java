/*
 * Hosts a native audio editor engine, loaded through JNI, inside one activity. It wraps the engine
 * in a render surface, a banner ad and a hidden search box, and carries out on the Java side the
 * actions the engine asks for. Startup runs in order: onCreate measures the screen, builds the
 * static RenderSurface, starts the ad SDK, loads images and raw data into native memory and opens
 * permissionwindow. Only a result of 1 from that window reaches InitilizeRoutines, which builds
 * the layout and initializes the engine. While the activity is resumed, a chain of 100 ms one-shot
 * timer tasks polls getAudioActionNeededState and acts on each code through GeneralActionHandler.
 * Static fields hold the render view, the once-per-process flags and the notification, so they
 * survive activity recreation.
 */
package com.jalnolor.audioeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class audioeditor extends Activity {

	static {
		// Runs when the class is first loaded, so the library is in place before any of the native
		// methods below is called.
		System.loadLibrary("fmaudioeditor");
	}

	private static final int OPEN_REQUEST_CODE = 41;
	/**
	 * Request codes that onActivityResult tells apart: the file picker returns on
	 * READ_REQUEST_CODE and the permission window on INTRO_WINDOW_REQUEST_CODE.
	 */
	private static final int READ_REQUEST_CODE = 42;
	private static final int INTRO_WINDOW_REQUEST_CODE = 1;
	RelativeLayout linLayout;
	RelativeLayout linLayout2;
	public static EditText MyEditTextView;
	public static RenderSurface mRenderView;
	/**
	 * Selects the ad stack everywhere in this class: 1 means Audience Network, and any other value
	 * means Google Mobile Ads.
	 */
	static int  MyAdSourceNo;
	static boolean BannerAdInitDone = false;
	/**
	 * Set to 1 in onPause and to 0 in onResume, and only when the Google ad view exists.
	 */
	static int BannerAdPaused = 0;
	private static AdView FacebookAdView;
	/**
	 * Set at the end of InitilizeRoutines; until then onPause and onResume skip the timer and
	 * render-view calls, which have nothing to act on yet.
	 */
	boolean MyWindowCreated = false;
	static Context MyAppContext;
	static String MyAppPackageName;
	static String MyAppVersionName = "0";
	/**
	 * Width and height in pixels left for the render surface; onCreate takes the status bar and
	 * the banner strip out of the height.
	 */
	public static int ScreenSizeWidth;
	public static int ScreenSizeHeight;
	public static int ScreenBannerAdHeight;
	/**
	 * Either 2 or 3, from the device's reported OpenGL ES version; passed to RenderSurface.
	 */
	public static int openGLVersion;
	public static NotificationManager manager;
	public static NotificationCompat.Builder builder;
	public static NotificationManager mNotifyManager;
	public static NotificationCompat.Builder mBuilder;

	/**
	 * Action code currently being served; it is passed to openAudioFileMp3 as LoadFileFor, and set
	 * back to 0 when the action ends.
	 */
	int OpenAudioFileForWhom = 0;
	/**
	 * True while a dialog or action is pending; each completion path sets it back to false.
	 */
	boolean AudioActionWait = false;
    boolean ChildWindowFinished = false;

	/**
	 * Full path built in the save-name dialog; the ringtone and share actions later reuse it.
	 */
	String SaveMp3FileNm;
	String SaveMp3FileTitle;

	/**
	 * Rebuilt in MakeMyWindowVisible and cancelled in onPause. A cancelled Timer cannot schedule
	 * again, so a fresh one is needed on each resume.
	 */
	Timer GeneralActionTimer;

	public static String InternalCacheFolder;
	public static String InternalSettingsFolder;
	public static String InternalDataFolder;
	public static String JalnoLorSaveFolderName;

	/**
	 * Static, so RenderSurface is built once per process and reused when the activity is
	 * recreated.
	 */
	public static boolean mRenderViewReady = false;

	static boolean InitilizeAppDone = false;

	public ButtonBroadcastReceiver bReceiver;

	public static com.google.android.gms.ads.AdView googleAdmobAdView;
	public static AdRequest googleAdmobAdRequest;
	private static final String AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";


		/**
		 * Runs once per process: it starts ServiceClass, creates the native engine and makes sure
		 * the save folder exists. InitilizeRoutines calls it before SetCallBackToMain and
		 * initilizeNativeProgram, so the engine exists before either is used.
		 */
		public void InitilizeApp()
	{
		if(InitilizeAppDone) return;
		InitilizeAppDone = true;

		// Notify Service
		Intent intent = new Intent(this, ServiceClass.class);
		intent.putExtra("inputExtra","SoundStudio Fx Player");
		startService(intent);

		// Has to come before initilizeNativeProgram, which InitilizeRoutines calls later.
		createEngine(); // From Native Program

		/*  Folder Creation */
		JalnoLorSaveFolderName = Environment.getExternalStorageDirectory() + "/SoundStudio";
		File folder = new File(JalnoLorSaveFolderName);

		// mkdir creates only the last folder level, and its boolean result is not checked.
		if (!folder.exists()) { folder.mkdir(); }

	}

	/**
	 * Prepares the settings and cache folders under InternalDataFolder and clears the cache when
	 * the stored version differs. It then passes the paths to the engine, copies two raw resources
	 * and every numbered drawable into native memory, and records the version. InternalDataFolder
	 * must already be set; onCreate sets it just before the call. SendDataFilesDone makes later
	 * calls return at once.
	 */
	public void SendDataFilesToNativeProgram()
	{
		File MyFile1;
		if(SendDataFilesDone) return;
		SendDataFilesDone = true;


		// 1 when the stored version differs from MyAppVersionName or no version file exists; the
		// engine receives the same flag.
		int  InternalCacheFolderChanged = 0;

		InternalSettingsFolder = InternalDataFolder + "/imgsettings";
		MyFile1 = new File(InternalSettingsFolder);

		if (MyFile1.exists()) {}
		else {MyFile1.mkdir(); MyFile1 = new File(InternalSettingsFolder);}

		InternalCacheFolder = InternalDataFolder + "/imagecache";

		MyFile1 = new File(InternalCacheFolder);

		if (MyFile1.exists()) {}
		else {MyFile1.mkdir(); MyFile1 = new File(InternalCacheFolder);}

		// If version changed, update it and delete old cache files
		File MyFileVer1;
		MyFileVer1 = new File (InternalCacheFolder + "/version.txt");
		String CachedVersionName;

		// A missing version file leaves this empty, so it differs from any non-empty version name
		// and the cache is treated as changed.
		CachedVersionName = "";
		if (MyFileVer1.exists()) {
			try {
				int length;
				byte[] bytes;

				// The file length is cast to int, and the whole file is read with a single read
				// call.
				length = (int)MyFileVer1.length();
				bytes = new byte[length];
				FileInputStream in = new FileInputStream(MyFileVer1);
				in.read(bytes);
				in.close();
				CachedVersionName = new String(bytes);

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
				}

        // Objects.equals compares the two strings by content and accepts null on either side.
        if(Objects.equals(CachedVersionName, MyAppVersionName)) {
            InternalCacheFolderChanged = 0;
        } else {
            InternalCacheFolderChanged = 1;
        }

         // Deleting all the files in the cache folder
         if (InternalCacheFolderChanged == 1) { 
             // MyFile1 points at the cache folder again at this point. Only the folder's direct
             // entries are deleted, and File.delete does not remove a folder that still has
             // content.
             for (File child : MyFile1.listFiles()) {
                 child.delete();
             }
            }

		int AndroidVer = android.os.Build.VERSION.SDK_INT;
		Log.d("FM**********","SendDataFilesToNativeProgram AndroidVer = " + String.valueOf(AndroidVer));

		// The trailing slashes let the native side append file names straight to these paths.
		setInternalCacheFolderAndVersion(InternalCacheFolder + "/", InternalSettingsFolder+"/", MyAppVersionName, InternalCacheFolderChanged, AndroidVer);

		Resources resources;
		resources = getResources();

		// available() is taken as the full resource size; the bytes, their length, an index and a
		// name go to loadRawDataToMemory.
		try{  InputStream raw1 = resources.openRawResource(R.raw.aa_backimage); int length = raw1.available(); byte[] data = new byte[length]; raw1.read(data);
		loadRawDataToMemory(data, length, 1, "aa_backimage"); raw1.close();}
		catch(Exception e1) {e1.printStackTrace(); }
		try{  InputStream raw2 = resources.openRawResource(R.raw.aa_hind); int length = raw2.available(); byte[] data = new byte[length]; raw2.read(data);
			loadRawDataToMemory(data, length, 2, "aa_hind"); raw2.close();}
		catch(Exception e2) {e2.printStackTrace(); }

		float scaleWidth = 1;
		float scaleHeight = 1;
		float DisplayDensity = resources.getDisplayMetrics().density; scaleWidth = 1/DisplayDensity; scaleHeight = 1/DisplayDensity;
		Matrix matrix = new Matrix(); matrix.postScale(scaleWidth, scaleHeight);

		Bitmap curBitmap1;
		Drawable d1; int imgId;
		// Counts down from image_count to 1 and looks each drawable up by a zero-padded name: for
		// imgloop 7 the name is "image007". Each bitmap goes to native memory under its number.
		for(int imgloop = resources.getInteger(R.integer.image_count); imgloop>0; imgloop--) {
			imgId = resources.getIdentifier("image" + String.format("%03d", imgloop), "drawable", MyAppPackageName);
			d1 = resources.getDrawable(imgId);
			curBitmap1 = ((BitmapDrawable) d1).getBitmap();

			int width = curBitmap1.getWidth(); int height = curBitmap1.getHeight();
			loadScreenImageToMemory(curBitmap1, imgloop);
			// The bitmap is recycled as soon as the native call returns, so the native side has to
			// be done with its pixels by then.
			curBitmap1.recycle(); curBitmap1 = null;
		}

		// Saving Cache Version
		try {
			// Written only after the images are loaded; on the next launch with the same version
			// name the engine gets flag 0 and the cache is kept.
			MyFile1 = new File(InternalDataFolder + "/imagecache" + "/version.txt");
			FileOutputStream outvers = new FileOutputStream(MyFile1);
			outvers.write(MyAppVersionName.getBytes());
			outvers.close();
		} catch (FileNotFoundException e){ e.printStackTrace();} catch (IOException e) {  e.printStackTrace(); }



	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An instance that has already built its window skips the rest of onCreate.
		if(MyWindowCreated) return;

		MyAppContext = getApplicationContext();

		TimeZone timez = Calendar.getInstance().getTimeZone();
		String TimeZoneName = timez.getDisplayName();

		// Runs once per process because mRenderViewReady is static.
		if(!mRenderViewReady) {
			MyAppPackageName = MyAppContext.getPackageName();

            MyAppVersionName = "2.3.0";

			DisplayMetrics displayMetrics = getWindow().getDecorView().getResources().getDisplayMetrics();
			ScreenSizeHeight = displayMetrics.heightPixels;
			ScreenSizeWidth = displayMetrics.widthPixels;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			// Example: heightPixels 2000 with an 80 px status bar leaves 1920; the banner then
			// takes 192 (one tenth), and the surface gets 1728.
			if (resourceId > 0) { int result = getResources().getDimensionPixelSize(resourceId);  ScreenSizeHeight = (ScreenSizeHeight - result);  }

			ScreenBannerAdHeight = (ScreenSizeHeight /10);
			ScreenSizeHeight = ScreenSizeHeight - ScreenBannerAdHeight;

			ActivityManager am = (ActivityManager) MyAppContext.getSystemService(Context.ACTIVITY_SERVICE);
			final ConfigurationInfo deviceConfigurationInfo = am
					.getDeviceConfigurationInfo();
			Float glESVersion = 0f;

			// A reqGlEsVersion of 0 means the version is unknown; -1 is stored instead, which
			// later maps to 2.
			if (deviceConfigurationInfo.reqGlEsVersion != 0) {
				glESVersion = Float.valueOf(deviceConfigurationInfo.getGlEsVersion());
			} else  { glESVersion = -1f; }

			// A reported "3.0" or higher yields 3; "2.0" or the -1 fallback yields 2.
			openGLVersion = (glESVersion < 2.9999f) ? 2 : 3;

			// RenderSurface takes the height before the width.
			mRenderView = new RenderSurface(this, ScreenSizeHeight, ScreenSizeWidth, openGLVersion);
			mRenderViewReady = true;
		}

		// The ad SDK is initialized once per process; BannerAdInitDone stays true for later
		// activity instances.
		if(!BannerAdInitDone) {
			BannerAdInitDone = true;

			if (MyAdSourceNo==1)
			{ AudienceNetworkAds.initialize(this); } else {
				MobileAds.initialize(this, new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus) {
					}
				});
			}
		}

		// Has to be set before SendDataFilesToNativeProgram, which builds every internal path from
		// it.
		InternalDataFolder = getFilesDir().toString();

		SendDataFilesToNativeProgram();

		// The rest of setup waits on this window: onActivityResult runs InitilizeRoutines only
		// when it returns result code 1.
		Intent intent1 = new Intent(this, permissionwindow.class); intent1.putExtra("key", 1);
		ChildWindowFinished = false;
		startActivityForResult(intent1, INTRO_WINDOW_REQUEST_CODE);

		// Registers the notification-button receiver; onDestroy unregisters it.
		initBttonReceiver();
	}

	/**
	 * Builds the screen after permission is granted: a root layout with the banner at the top, a
	 * second layout below it with the render surface, and the hidden search box. It then runs
	 * InitilizeApp, registers the native callback, initializes the native program once and loads
	 * the banner ad.
	 */
	void InitilizeRoutines() {
		linLayout = new RelativeLayout(MyAppContext);
		RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		setContentView(linLayout, lParams1);
		//---------------------------------
		RelativeLayout.LayoutParams lpBannerAd = new RelativeLayout.LayoutParams(
				ScreenSizeWidth,
				ScreenBannerAdHeight);
		// The banner sits at the top of the root layout, in a strip ScreenBannerAdHeight tall.
		lpBannerAd.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpBannerAd.topMargin =  0;

		if (MyAdSourceNo==1)
		{
			//Ads
			FacebookAdView = new AdView(MyAppContext, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

			//Map the ad view to the top of the screen
			FacebookAdView.setTop (0);
			FacebookAdView.setLayoutParams(lpBannerAd);
			linLayout.addView(FacebookAdView); //Define ad and add it to the layout
		}
		else
		{
			googleAdmobAdView = new com.google.android.gms.ads.AdView(audioeditor.this);
			googleAdmobAdView.setTop (0);
			googleAdmobAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			googleAdmobAdView.setAdUnitId(AD_UNIT_ID);
			googleAdmobAdView.setLayoutParams(lpBannerAd);
			linLayout.addView(googleAdmobAdView);
		}
		//---------------------------------------
		// We will bring our Surfaceview below the ad
		linLayout2 = new RelativeLayout(MyAppContext);
		RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lParams2.height = ScreenSizeHeight;
		lParams2.width = ScreenSizeWidth;
		// Offsets the surface container by the banner height, so the two strips do not overlap.
		lParams2.topMargin =  ScreenBannerAdHeight;
		linLayout2.setLayoutParams(lParams2);
		linLayout.addView(linLayout2);
		//---------------------------------------
		RelativeLayout.LayoutParams myParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		myParam.leftMargin = 0;
		myParam.topMargin =  0;
		mRenderView.setLayoutParams(myParam);

		// InitilizeApp creates the engine, so it runs before SetCallBackToMain and
		// initilizeNativeProgram.
		InitilizeApp();

		SetCallBackToMain(0);

		// mRenderView is static and survives activity recreation. Adding a view that already has a
		// parent throws IllegalStateException, so it is first taken out of the old layout.
		if(mRenderView.getParent() != null) {
			((ViewGroup) mRenderView.getParent()).removeView(mRenderView);
		}
		linLayout2.addView(mRenderView);


		// Initilize Text BOX
		MyEditTextView = new EditText(this);
		// Example: at a width of 1080 the box is 756 wide with a left margin of 162; at a height
		// of 1728 its top margin is 518.
		int BoxSizeX = (ScreenSizeWidth*7)/10;
		RelativeLayout.LayoutParams layoutParamsET;
		int BoxMarginTop =  (ScreenSizeHeight*30)/100;
		int BoxMarginLeft = (ScreenSizeWidth*15)/100;

		layoutParamsET = new RelativeLayout.LayoutParams(BoxSizeX, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsET.leftMargin = BoxMarginLeft;
		layoutParamsET.topMargin =  BoxMarginTop;
		linLayout2.addView(MyEditTextView,layoutParamsET);

		MyEditTextView.setSingleLine(true);
		MyEditTextView.setBackgroundColor(Color.WHITE);
		MyEditTextView.setPadding(20, 10, 5, 10);
		MyEditTextView.setHint("Search");
		MyEditTextView.bringToFront();
		MyEditTextView.setImeOptions(EditorInfo.IME_ACTION_NONE);
		// The box stays hidden until the engine asks for action 10.
		MyEditTextView.setVisibility(View.INVISIBLE);
		MyEditTextView.setOnClickListener(handleMyEditTextViewTouched);
		MyEditTextView.addTextChangedListener(handleDynamicTextKeyPadTouch);
		MyEditTextView.setOnEditorActionListener(handleDynamicTextEnterKeyTouch);
		//---------------------------------

		MyWindowCreated = true;
		//---------------------------------

		if(!initilizeNativeDone) {
			// initilizeNativeDone is static, so the native program is initialized once per process
			// with the first measured sizes.
			initilizeNativeDone = true;
			initilizeNativeProgram(ScreenSizeWidth, ScreenSizeHeight);
		}
		//----------------------------------
		if (MyAdSourceNo==1) {
			AdListener listener = new AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
				}

				@Override
				public void onAdLoaded(Ad ad) {
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}
			};
			AdView.AdViewLoadConfig loadAdConfig = FacebookAdView.buildLoadAdConfig()
					.withAdListener(listener)
					.build();
			FacebookAdView.loadAd(loadAdConfig);
		} else {
			googleAdmobAdRequest = new AdRequest.Builder().build();
    		googleAdmobAdView.loadAd(googleAdmobAdRequest);
		}

	}

	/**
	 * Reached when the permission window returns anything other than 1; the activity closes.
	 */
	void NoPermissionRoutines() {
		finish();
	}

	/**
	 * The permission window's result is compared with the literal 1, not Activity.RESULT_OK (-1),
	 * so only a window that returns 1 leads on to InitilizeRoutines.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == READ_REQUEST_CODE)  {FileOpenDialogReturn(resultCode, data);}

		if (requestCode == INTRO_WINDOW_REQUEST_CODE) {
			ChildWindowFinished = true;

			if (resultCode == 1)
			{
				InitilizeRoutines();
			} else {
				NoPermissionRoutines();
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	/**
	 * Pauses the Google banner and the render view, and stops polling: the timer is cancelled and
	 * AppIsStopped makes the handler skip its reschedule.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//--------------------------------------
		if(MyAdSourceNo != 1)
		{
			if (googleAdmobAdView != null) {
				googleAdmobAdView.pause();
				BannerAdPaused = 1;
			}
		}
		//---------------------------------------
		if(MyWindowCreated) mRenderView.onPause();

		if(MyWindowCreated)
		{
			GeneralActionTimer.cancel();
			AppIsStopped = true;
			mRenderView.AppStopped();
		}
	}

	/**
	 * Restarts polling and the render view through MakeMyWindowVisible, then resumes the Google
	 * banner if it exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//-----------------------------------------

		MakeMyWindowVisible();

		// Ads
		if(MyAdSourceNo != 1)
		{
			if (googleAdmobAdView != null) {
				googleAdmobAdView.resume();
				BannerAdPaused = 0;
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Destroys the Audience Network banner, stops ServiceClass and unregisters the button receiver
	 * before the superclass teardown.
	 */
	@Override
	protected void onDestroy() {

		if(MyAdSourceNo==1)
		{
			if(FacebookAdView!=null) {
				FacebookAdView.destroy();
			}
		}

        Intent serviceIntent = new Intent(this, ServiceClass.class);
        stopService(serviceIntent);

		unregisterReceiver(bReceiver);

		super.onDestroy();
	}

	/**
	 * The native side decides what Back does: 0 means it handled the press, 1 ends the app, and
	 * any other value moves the task to the background.
	 */
	@Override public void onBackPressed ()
	{
		int BackPressResult = 0;

		BackPressResult =  sendBackButtonPressEvent();

		if (BackPressResult == 0) { return; }

		else if (BackPressResult == 1)
		{
			finish(); linLayout.removeAllViews();
			GeneralActionTimer.purge();
			finishAffinity();
			// Ends the process, so every static flag starts fresh on the next launch.
			System.exit(0);
		}

		else { moveTaskToBack(true); }

	}

	/**
	 * Restarts the polling chain with a new Timer whose first tick comes after 100 ms.
	 * AppIsStopped is cleared at the same point, so the handler goes on rescheduling.
	 */
	private void MakeMyWindowVisible() {
		if (MyWindowCreated) {
			GeneralActionTimer = new Timer();
			GeneralActionTimer.schedule(new GeneralActionTimerTaskClass(), 100L);
			AppIsStopped = false;
			mRenderView.onResume();
			mRenderView.AppStarted();
		}
	}

	/**
	 * Sets FilePath as the default ringtone (1), notification sound (2) or alarm (3) and returns
	 * 1; any failure returns 0. On Android 6.0 and later without write-settings permission it
	 * opens that settings screen and returns 0, and the caller then skips openAudioFileMp3.
	 */
	public int SetRingTone(int WhichSound, String FilePath, String FileTitle) {
		int AndroidVer = android.os.Build.VERSION.SDK_INT;
		if (AndroidVer >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
			Toast.makeText(getApplicationContext(), "Allow Write System Setting", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			intent.setData(Uri.parse("package:" + MyAppContext.getPackageName()));
			startActivity(intent);
			return 0;
		}
		File soundFile = new File(FilePath);
		if (!soundFile.exists()) { return 0; }

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, "SoundStudio Audio " + FileTitle);
		values.put(MediaStore.MediaColumns.SIZE, soundFile.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.ARTIST, "SoundStudio");
		if (WhichSound == 1) {
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
		}
		int RingtoneType;
		// WhichSound 2 selects the notification type, and every other value starts as the ringtone
		// type. Example: for 3 this gives TYPE_RINGTONE first, and the next block changes it to
		// TYPE_ALARM.
		if (WhichSound == 2) {
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			RingtoneType = RingtoneManager.TYPE_NOTIFICATION;
		} else {
			RingtoneType = RingtoneManager.TYPE_RINGTONE;
		}
		if (WhichSound == 3) {
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			RingtoneType = RingtoneManager.TYPE_ALARM;
		}
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// The file is registered in MediaStore first, and the new entry's URI then becomes the
		// system default for the chosen type.
		Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
		Uri newUri = MyAppContext.getContentResolver().insert(contentUri, values);
		RingtoneManager.setActualDefaultRingtoneUri(MyAppContext, RingtoneType, newUri);

		if (WhichSound == 1) { Toast.makeText(getApplicationContext(), "Ringtone is set", Toast.LENGTH_LONG).show(); }
		if (WhichSound == 2) { Toast.makeText(getApplicationContext(), "Notification is set", Toast.LENGTH_LONG).show(); }
		if (WhichSound == 3) { Toast.makeText(getApplicationContext(), "Alarm is set", Toast.LENGTH_LONG).show(); }
		return 1;
	}

	/**
	 * Opens a share chooser for the file at SaveMp3FileNm and clears OpenAudioFileForWhom.
	 */
	public void ShareAudioFile(String FilePath, String FileTitle) {
		OpenAudioFileForWhom = 0;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SaveMp3FileNm)));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created using SoundStudio");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/developer?id=SoundStudio");
		shareIntent.setType("audio/*");
		startActivity(Intent.createChooser(shareIntent, "Share Audio!"));
	}

	public void VisitWebsite(String WebUrl) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		browserIntent.setData(Uri.parse(WebUrl));
		startActivity(browserIntent);
	}

	// Save/Load File Actions ----/
	public static native void openAudioFileMp3(String Path, int LoadFileFor);
	public static native void openAudioFileWav(String Path);
	public static native void saveAudioFileMp3(String Path);
	public static native void saveAudioFileWav(String Path);
	public static void showUI() { }
	public static native void sendAudioFileList(int Count, String[] FilePaths, String[] FileTitles, String[] Artists, String[] Composers, String[] Albums, String[] Years, int[] Duration, int[] DateAdded, int LoadFileFor);

	/**
	 * Shows and clears the search box, then hides the soft keyboard; the keyboard appears only
	 * when the user taps the box.
	 */
	protected void showTextViewAndKeyboard(){  MyEditTextView.setVisibility(View.VISIBLE); MyEditTextView.bringToFront();  MyEditTextView.setText(""); ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MyEditTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  }
	/**
	 * Hides the keyboard and the box, empties the box and clears AudioActionWait.
	 */
	protected void hideTextViewAndKeyboard(){ InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(MyEditTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); MyEditTextView.setVisibility(View.INVISIBLE); MyEditTextView.setText(""); AudioActionWait = false; }

	/**
	 * A tap on the box brings up the soft keyboard and keeps the box above the render surface.
	 */
	private View.OnClickListener handleMyEditTextViewTouched = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
			imm.showSoftInput(MyEditTextView, InputMethodManager.SHOW_IMPLICIT);
			MyEditTextView.bringToFront();
		}
	};

	/**
	 * After each edit the full text and its length go to the engine with state 10.
	 */
	private TextWatcher handleDynamicTextKeyPadTouch  = new TextWatcher() { @Override public void afterTextChanged(Editable s) {   String tt = s.toString(); int SearchTextLength = tt.length(); EnterTextBoxTextChanged(tt, SearchTextLength, 10);}
		@Override public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override public void  onTextChanged(CharSequence s, int start, int before, int count) { }
	};

	/**
	 * Hides the keyboard for any of the listed editor actions and always returns true, so the
	 * action is consumed.
	 */
	private TextView.OnEditorActionListener handleDynamicTextEnterKeyTouch = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_ACTION_PREVIOUS || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MyEditTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			return true;
		}
	};

	/**
	 * Created when the class is initialized, on that thread's Looper; message 300 clears
	 * userInputWait.
	 */
	public static Handler userInputWaitHandler =new Handler() { @Override public void  handleMessage(Message msg) { if(msg.what == 300) { userInputWait = false; } } };
	/**
	 * Retries until sendEmptyMessage returns true, so message 300 is queued before the method
	 * returns; it can be called from any thread.
	 */
	public static void clearUserInputWait() { while(!userInputWaitHandler.sendEmptyMessage(300)) {}}

	/**
	 * Handles one polling tick: it reads an action code from the engine and carries it out, then
	 * schedules the next tick. The handler is created with the activity, so it runs on that
	 * thread's Looper. Codes 1001 to 1999 request the music list; 2 to 14 are single actions; any
	 * other code does nothing.
	 */
	final Handler GeneralActionHandler =new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			int ActionNeededState = getAudioActionNeededState();
			// Example: code 1003 sends the music list with MusicFilesListFor 3.
			if (ActionNeededState>1000 && ActionNeededState< 2000){
				sendAudioFileListToNative(ActionNeededState-1000);}
			else {
				switch (ActionNeededState) {
					// Opens the system file picker; FileOpenDialogReturn finishes the action.
					case 2: OpenAudioFileForWhom = ActionNeededState; AudioActionWait = true; FileOpenDialogShow(); break;
					case 3: {
						OpenAudioFileForWhom = ActionNeededState; AudioActionWait = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(audioeditor.this);
						builder.setTitle("Save file Name"); builder.setMessage("Enter a new File Name to Save");
						final EditText input = new EditText(audioeditor.this);
						input.setInputType(InputType.TYPE_CLASS_TEXT); builder.setView(input);
						// Example: the title "song" becomes JalnoLorSaveFolderName + "/song.mp3",
						// while "Song.MP3" is kept as typed. The path and code 3 are then passed
						// to openAudioFileMp3.
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { SaveMp3FileTitle = input.getText().toString(); SaveMp3FileNm = JalnoLorSaveFolderName +  "/"  + SaveMp3FileTitle;
								if (!SaveMp3FileNm.toLowerCase().endsWith(".mp3")) { SaveMp3FileNm = SaveMp3FileNm + ".mp3"; } openAudioFileMp3(SaveMp3FileNm, OpenAudioFileForWhom);
								AudioActionWait = false; OpenAudioFileForWhom = 0; } });
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  @Override public void onClick(DialogInterface dialog, int which) {dialog.cancel(); AudioActionWait = false; OpenAudioFileForWhom = 0;} });
						AlertDialog alert = builder.create();
						// The keyboard is requested once the dialog is on screen, so the input
						// field can take focus.
						alert.setOnShowListener(new DialogInterface.OnShowListener() { @Override public void onShow(DialogInterface arg0) { InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT); } });
						alert.show(); break; }
					case 4:
					case 5:
					case 6: {
						OpenAudioFileForWhom = ActionNeededState; AudioActionWait = true;
						// 1 = Ringtone; 2 = Notification; 3 = Alarm
						final int WhichSound = ActionNeededState - 3;
						runOnUiThread(new Runnable() { @Override public void run() {
							// openAudioFileMp3 runs only after SetRingTone returns 1; the wait
							// state is cleared either way.
							if (SetRingTone(WhichSound, SaveMp3FileNm, SaveMp3FileTitle) == 1) { openAudioFileMp3(SaveMp3FileNm, OpenAudioFileForWhom); }
							AudioActionWait = false; OpenAudioFileForWhom = 0; } });
						break; }
			// Shares the last saved file.
			case 7: { ShareAudioFile(SaveMp3FileNm, SaveMp3FileTitle); }; break;
			case 8: VisitWebsite("http://soundstudio.example"); break;
			case 9: VisitWebsite("http://soundstudio.example/contact1908"); break;
				// Codes 10 and 11 show and hide the search box.
				case 10: {AudioActionWait = true; showTextViewAndKeyboard(); }; break;
				case 11: {AudioActionWait = false; hideTextViewAndKeyboard(); }; break;

				case 12: {AudioActionWait = true;
					// Code 12 shows the notification with the play button and releases audio
					// focus, unless focus is already lost (-1).
					ShowNotification(1);
					if (audioFocusStatus != -1) {AudioFocusRelease(); } };
				break;

				case 13: {AudioActionWait = true;
					// Code 13 shows the pause button and requests audio focus, unless it is
					// already held (1).
					ShowNotification(0);
					if (audioFocusStatus != 1) {AudioFocusGain();}};
				break; // Gaining AudioFocus

				// Code 14 removes the player notification.
				case 14: {AudioActionWait = true; NotificationHide();  break; }
				default: break;
} // Switch End
			}
		// The next tick is scheduled only after this one is handled, so ticks never overlap, and
		// the chain ends once onPause sets AppIsStopped.
		if(AppIsStopped==false) { GeneralActionTimer.schedule(new GeneralActionTimerTaskClass(), 100L); }
		return false;
	} // handleMessage(Message msg) End

});
	//CallBacks
	public native void SetCallBackToMain(int State);
	public static native void createEngine();
	public static native void initilizeNativeProgram(int ScreenSizeWidth, int ScreenSizeHeight);
	public static native void EnterTextBoxTextChanged(String TextBoxStr, int TextChangedLen, int State);
	public static native void setInternalCacheFolderAndVersion(String CacheFolderPath, String SettingsFolderPath, String VersionStr, int InternalCacheFolderVersionChanged, int AndroidVer);
	public static native void loadScreenImageToMemory(Bitmap bitmap, int imgloop);
	/**
	 * Its return value drives onBackPressed: 0, 1 or any other value.
	 */
	public static native int sendBackButtonPressEvent();
	/**
	 * Returns the action code that GeneralActionHandler handles on each tick; codes 1001 to 1999
	 * carry an offset of 1000.
	 */
	public static native int getAudioActionNeededState();
	public static native void audioShutDown();
	public static native void loadRawDataToMemory(byte[] data, int length, int index, String fileNm);
	public static native int readFoldersInNative(String FMFolderPath, String FileToBeMovedPath);
	public static native int notificationTouch(int ButtonId);

    public int showUI2 (){
		return (505);}

	/**
	 * Sends the device's MP3 music files to the engine as parallel arrays. Arrays are sized to
	 * every row of the is_music query, but only paths ending in .mp3 are stored, and count becomes
	 * the fill index. Example: 10 rows with 7 MP3s give arrays of length 10, with count 7 and the
	 * last three slots null.
	 */
	public void sendAudioFileListToNative(int MusicFilesListFor) {
		int count;
		String[] FilePath;
		String[] FileDetails;
		String[] Artist;
		String[] Composer;
		String[]  Album;
		String[]  Year;
		int[] Duration;
		int[] DateAdded;

		Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor musicCursor = MyAppContext.getContentResolver().query(musicUri, null, "is_music != 0", null, null);
		if(musicCursor!=null) {
			count = musicCursor.getCount();
			FilePath = new String[count];
			FileDetails = new String[count];
			Artist = new String[count];
			Composer = new String[count];
			Album = new String[count];
			Year = new String[count];
			Duration = new int[count];
			DateAdded = new int[count];
			String PathStr;
			long DateAddedTmp = 0;
			if (musicCursor.moveToFirst()) {
				// count is reused from here on as the next slot to fill.
				count = 0;
				do {
					PathStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					// The extension test ignores case, so ".MP3" also passes.
					if (PathStr.toLowerCase().endsWith(".mp3")) {
						FilePath[count] = PathStr;
						String title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
						String tmpStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
						// Title order: TITLE, then DISPLAY_NAME, then an empty string.
						if (tmpStr == null) {
							if (title == null) {
								FileDetails[count] = "";
							} else {
								FileDetails[count] = title;
							}
						} else {
							FileDetails[count] = tmpStr;
						}
						tmpStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						if (tmpStr == null) {
							Artist[count] = "";
						} else {
							Artist[count] = tmpStr;
						}
						tmpStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.COMPOSER));
						if (tmpStr == null) {
							Composer[count] = "";
						} else {
							Composer[count] = tmpStr;
						}
						tmpStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
						if (tmpStr == null) {
							Album[count] = "";
						} else {
							Album[count] = tmpStr;
						}
						tmpStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
						if (tmpStr == null) {
							Year[count] = "";
						} else if (tmpStr.length() == 4) {
							Year[count] = tmpStr;
						} else {
							Year[count] = "";
						}
						// A missing column gives 1; a null, empty or lower value is raised to 1,
						// so every duration sent is at least 1.
						if (musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION) == -1) {
							Duration[count] = 1;
						} else {
							tmpStr = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
							if (tmpStr == null) {
								Duration[count] = 0;
							} else {
								if (tmpStr.length() > 0) {
									Duration[count] = Integer.valueOf(tmpStr);
								} else {
									Duration[count] = 0;
								}
							}
							if (Duration[count] < 1) {
								Duration[count] = 1;
							}
						}
						tmpStr = (musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED) == -1) ? "0" : musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

						if (tmpStr == null) {
							DateAddedTmp = 0;
						} else {
							if (tmpStr.length() > 0) {
								DateAddedTmp = Long.valueOf(tmpStr);
							} else {
								DateAddedTmp = 0;
							}
						}

						// DATE_ADDED is in seconds and is stored in minutes, so it fits in an int:
						// 600 seconds become 10.
						DateAdded[count] = (int) (DateAddedTmp / 60L);
						count++;

					}
				} while (musicCursor.moveToNext());
			}
			musicCursor.close();
			sendAudioFileList(count, FilePath, FileDetails, Artist, Composer, Album, Year, Duration, DateAdded, MusicFilesListFor);
		} else {
			// With no cursor the engine still gets a reply, with count 0 and null arrays.
			sendAudioFileList(0, null, null, null, null, null, null, null, null, MusicFilesListFor);
		}
	}

	/**
	 * The picked file returns through onActivityResult with READ_REQUEST_CODE.
	 */
	public void FileOpenDialogShow() { //Allow user to pick a file
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT); intent.addCategory(Intent.CATEGORY_OPENABLE); intent.setType("audio/mpeg"); startActivityForResult(intent, READ_REQUEST_CODE); }

	/**
	 * Copies the picked document to a local file and passes its path to openAudioFileMp3 with the
	 * stored action code. The wait state is cleared even when the picker is cancelled or the copy
	 * fails.
	 */
	public void FileOpenDialogReturn(int resultCode, Intent data){
		String MusicFilePath;

		if (resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			try {
				MusicFilePath = copyAndGetLocalPath(uri);
				openAudioFileMp3(MusicFilePath,OpenAudioFileForWhom);
			} catch (IOException e) { e.printStackTrace(); Toast.makeText(getApplicationContext(), "Failed to open the audio file", Toast.LENGTH_LONG).show(); }
		}
	AudioActionWait = false; OpenAudioFileForWhom = 0;
    }

	/**
	 * Looks up a file path in two queries. It takes the document row's first column, keeps what
	 * follows the last ':' as an id ("audio:42" gives "42"), then reads DATA for that _id from the
	 * MediaStore audio table.
	 */
	public String getAbsolutePath2( Uri uri1){
		Cursor cursor = getContentResolver().query(uri1, null, null, null, null); cursor.moveToFirst(); String   wholeID = cursor.getString(0);  String id = wholeID .substring(wholeID.lastIndexOf(":") + 1); cursor.close();
		Cursor cursor2 = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_id = ? ",
				new String[]{id}, null); cursor2.moveToFirst(); int column_index = cursor2.getColumnIndex(MediaStore.Audio.Media.DATA); String result = cursor2.getString(column_index);
		cursor2.close();
		return result;
		}
	/**
	 * Copies the document in 512 KiB chunks to the fixed file curMp3File in the app's files folder
	 * and returns that path; each new pick overwrites the last copy.
	 */
	public String copyAndGetLocalPath(Uri uri1) throws IOException {
		StringBuilder stringBuilder = new StringBuilder(); InputStream inputStream = getContentResolver().openInputStream(uri1); int len = inputStream.available();  String BaseFolder = InternalDataFolder + File.separator;
		String dst = BaseFolder + "curMp3File";
		File dstFile = new File(dst); if(dstFile.exists()) dstFile.delete(); OutputStream outputStream = new FileOutputStream(dst); int Buf_Size = 512*1024; byte[] bytesIn = new byte[Buf_Size];
		int read = 0; try { while ((read = inputStream.read(bytesIn)) > 0) {            outputStream.write(bytesIn,0, read);  } }
		finally { inputStream.close(); outputStream.close(); }
		return dst;
	}

	/**
	 * Static, so native initialization and data loading each run once per process.
	 */
	static boolean initilizeNativeDone = false;
	static boolean SendDataFilesDone = false;

	/**
	 * Reports Java heap use and native heap use in whole MiB: 50331648 bytes show as 48.
	 */
	public static String MemorySizeStr() {
    	return   " - Mem* " + String.valueOf(getUsedMemorySize()/1024L/1024L) + "+"  + String.valueOf(getImageMemorySize()/1024L/1024L);
	}

	/**
	 * Returns -1 if reading the runtime figures throws.
	 */
	public static long getUsedMemorySize() {
		long freeSize = 0L; long totalSize = 0L; long usedSize = -1L;
		try { Runtime info = Runtime.getRuntime(); freeSize = info.freeMemory(); totalSize = info.totalMemory(); usedSize = totalSize - freeSize; }
		catch (Exception e) { e.printStackTrace(); }
		return usedSize; }
	public static long getImageMemorySize()
	{
		long freeSize = Debug.getNativeHeapFreeSize();
		long totalSize = Debug.getNativeHeapSize();
		long usedSize = totalSize - freeSize;
		return usedSize;
	}

	AudioFocusRequest audioFocusRequest;
	AudioManager audioManager;
	AudioManager.OnAudioFocusChangeListener afChangeListener;
	int audioManagerReady = 0;
	/**
	 * 1 after focus is requested or regained, -1 after any loss, and 0 after release.
	 */
	int audioFocusStatus = 0;
	/**
	 * Every kind of loss, ducking included, marks focus lost, sends button 2 to the engine and
	 * shows the play button. A gain sends button 1 and shows the pause button.
	 */
	public void AudioFocusChange(int FocusChange){
		if(FocusChange ==AudioManager.AUDIOFOCUS_LOSS)
		{audioFocusStatus = -1;
			notificationTouch(2);
			ShowNotification(1);
		}
		else if (FocusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			audioFocusStatus = -1;
			notificationTouch(2);
			ShowNotification(1);
		}
		else if (FocusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			// Ducking is handled like a pause
			audioFocusStatus = -1;
			notificationTouch(2);
			ShowNotification(1);
		}
		else if(FocusChange ==AudioManager.AUDIOFOCUS_GAIN) {
			audioFocusStatus = 1;
			notificationTouch(1);
			ShowNotification(0);
		}
	}
	/**
	 * Creates the AudioManager on first use. Below Android 8.0 it requests focus with the shared
	 * listener. On 8.0 and later it builds a new AudioFocusRequest and stores it, so
	 * AudioFocusRelease can abandon the same request. audioFocusStatus is set to 1 before the
	 * request is made.
	 */
	private void AudioFocusGain() {
		if (audioManagerReady == 0) {CreateAudioManager();}
		audioFocusStatus = 1;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(new AudioAttributes.Builder() .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() { @Override public void onAudioFocusChange(int focusChange) { AudioFocusChange(focusChange); } }).build();
			audioManager.requestAudioFocus(audioFocusRequest); }
		else { audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN); }
	}
	/**
	 * Uses the request or listener stored by the last AudioFocusGain.
	 */
	private void AudioFocusRelease(){
		audioFocusStatus = 0;
		if (audioManagerReady == 0) { CreateAudioManager(); }
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			audioManager.abandonAudioFocusRequest(audioFocusRequest);
		} else {
			audioManager.abandonAudioFocus(afChangeListener);
		}
	}
	private void CreateAudioManager(){
		audioManager = (AudioManager) MyAppContext.getSystemService(Context.AUDIO_SERVICE);
		afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int AudioFocusChangeCalled){
				AudioFocusChange(AudioFocusChangeCalled);
			}
		}; audioManagerReady = 1;
	}
	//----------
	private static int NotificationInitilized = 0; private static RemoteViews mRemoteViews;
	/**
	 * Builds the ongoing player notification: a low-importance channel on Android 8.0 and later,
	 * plus a custom layout with play, pause, previous, next and close buttons. Each button sends a
	 * broadcast carrying its ButtonId, and a tap on the body reopens this activity.
	 * NotificationInitilized stops ShowNotification from running the setup again.
	 */
	public void InitilizeNotification(Context context) {
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String CHANNEL_ID = "";
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The user-visible name of the channel.
				CharSequence name = "SoundStudio Player";
				int importance = NotificationManager.IMPORTANCE_LOW;
				NotificationChannel mChannel = new NotificationChannel("Channel0", name, importance);
				manager.createNotificationChannel(mChannel);
				CHANNEL_ID = "Channel0";

			}

//Instantiate a Builder Object.
			builder = new NotificationCompat.Builder(context, CHANNEL_ID);

//Creating RemoteViews Object.
			mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
			mRemoteViews.setViewVisibility(R.id.imgplay, View.VISIBLE);
			mRemoteViews.setViewVisibility(R.id.imgpause, View.INVISIBLE);
			mRemoteViews.setViewVisibility(R.id.imgprevious, View.VISIBLE);
			mRemoteViews.setViewVisibility(R.id.imgnext, View.VISIBLE);

			Intent intent = new Intent(context, audioeditor.class);

			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// SINGLE_TOP keeps a new instance from being created when this activity is already on
			// top.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			builder.setAutoCancel(false);
			builder.setSmallIcon(R.drawable.notify_icon);
			builder.setTicker("FMPlayer");
			builder.setContentTitle("SoundStudio Player");
			builder.setOngoing(true);

//Add action for button 1
			Intent buttonIntent = new Intent("JalnoLorFxPlayerIntentAction");
			buttonIntent.putExtra("ButtonId", 1);    //BUTTON_PLAY = 1
			// All five broadcasts share one action, so each PendingIntent uses its ButtonId as the
			// request code; otherwise FLAG_UPDATE_CURRENT would fold them into one, and the last
			// extra would win.
			PendingIntent button1PendingIntent = PendingIntent.getBroadcast(context, 1, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.imgplay, button1PendingIntent);

//Add action for button 2
			buttonIntent.putExtra("ButtonId", 2);    //BUTTON_PAUSE = 2
			PendingIntent button2PendingIntent = PendingIntent.getBroadcast(context, 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.imgpause, button2PendingIntent);

//Add action for button 3
			buttonIntent.putExtra("ButtonId", 3);    //BUTTON_PREVIOUS = 3
			PendingIntent button3PendingIntent = PendingIntent.getBroadcast(context, 3, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.imgprevious, button3PendingIntent);

//Add action for button 4
			buttonIntent.putExtra("ButtonId", 4);  //  BUTTON_NEXT = 4
			PendingIntent button4PendingIntent = PendingIntent.getBroadcast(context, 4, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.imgnext, button4PendingIntent);

//Add action for button 5
			buttonIntent.putExtra("ButtonId", 6);   //BUTTON_CLOSE = 6
			PendingIntent button5PendingIntent = PendingIntent.getBroadcast(context, 6, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.imgclose, button5PendingIntent);

// Assign the customized RemoteViews Layout to the notification.
			builder.setContent(mRemoteViews);
//For opening Main App
			PendingIntent pendingIntent = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(pendingIntent);
			// Setup happens once per process because NotificationInitilized is static. The
			// notification uses NOTIFICATION_ID, so each notify replaces the previous one.
			NotificationInitilized = 1; manager.notify(NOTIFICATION_ID, builder.build());
		}
		/**
		 * Removes the player notification if the manager was ever set up.
		 */
		public  void NotificationHide(){
			if(manager != null) {
				manager.cancel(NOTIFICATION_ID);
			}
		}
	/**
	 * 0 means playing: the pause button shows. Any other value shows the play button. The
	 * notification is set up on first use and then re-posted under the same id.
	 */
	public  void ShowNotification(int PauseToPlay){
			if(NotificationInitilized == 0) {InitilizeNotification(MyAppContext);}
			if(PauseToPlay == 0) {
				mRemoteViews.setViewVisibility(R.id.imgplay, View.INVISIBLE);
				mRemoteViews.setViewVisibility(R.id.imgpause, View.VISIBLE);
				manager.notify(NOTIFICATION_ID, builder.build());
			} else {
				mRemoteViews.setViewVisibility(R.id.imgplay, View.VISIBLE);
				mRemoteViews.setViewVisibility(R.id.imgpause, View.INVISIBLE);
				manager.notify(NOTIFICATION_ID, builder.build());
			}
		}
	//----------
	public void ShowNotification2(int NotificationId){
        mNotifyManager = (NotificationManager) MyAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android Version 8.0 and later
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { createChannel(mNotifyManager); }
        mBuilder = new NotificationCompat.Builder(MyAppContext, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setColor(ContextCompat.getColor(MyAppContext, R.color.colorNotification))
                .setContentTitle("SoundStudio Player") .setContentText("SoundStudio Effects Player");
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
	public  void NotificationHide2(){
        if(mNotifyManager != null) { mNotifyManager.cancel(NOTIFICATION_ID); }
    }

    private static final String NOTIFICATION_CHANNEL_ID = "FMPlayer";
    /**
     * ShowNotification uses the same id, so either notification replaces the other.
     */
    private static final int NOTIFICATION_ID = 0;

    /**
     * Creating a channel with an existing id has no effect, so repeated calls are harmless.
     */
    private void createChannel(NotificationManager notificationManager) {
        String name = "SoundStudio Player";
        int importance = NotificationManager.IMPORTANCE_DEFAULT; NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        notificationManager.createNotificationChannel(mChannel);
    }
//----------
public class ButtonBroadcastReceiver extends BroadcastReceiver {
    /**
     * Sends every ButtonId to the engine first, 0 when the extra is missing. It then swaps the
     * notification's play/pause icons and sets the matching ServiceClass flag for buttons 1, 2 and
     * 6.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("JalnoLorFxPlayerIntentAction")) {
int	ButtonId = intent.getIntExtra("ButtonId", 0);
			notificationTouch(ButtonId);
			switch (ButtonId)
			{
				case 1: ShowNotification(0); ServiceClass.PlayPressHandledInMain = 1; break;
				case 2: ShowNotification(1); ServiceClass.PausePressHandledInMain = 1; break;
				case 6: ServiceClass.HidePressSeenInMain = 1; break;
				default:	break;
			}
        }
    }
}
	/**
	 * Registers the receiver for the notification buttons' action; onDestroy unregisters it.
	 */
	public void initBttonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("JalnoLorFxPlayerIntentAction");
		registerReceiver(bReceiver, filter);
	}

	/**
	 * Runs on the Timer's thread and only posts a message, so the real work happens on the
	 * handler's Looper.
	 */
	class GeneralActionTimerTaskClass extends TimerTask {
		@Override
		public void run() {
			GeneralActionHandler.sendEmptyMessage(0);
		}
	}


	static boolean userInputWait;
	/**
	 * True between onPause and the next MakeMyWindowVisible; GeneralActionHandler reads it to stop
	 * rescheduling.
	 */
	public static boolean AppIsStopped;


}
