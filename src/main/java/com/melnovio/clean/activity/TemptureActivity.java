/*
 * Runs a CPU cooling screen: it shows a measured temperature and a looping scan animation, lists
 * running apps by memory, kills the ones the user leaves ticked, then shows a result and, when one
 * has loaded, a native ad. ProcessScanThread reads running processes and services off the main
 * thread and posts to the handler: what 0 for each row and what 1 with the final sorted list. what
 * 4 follows 2 s later and either shows the recent-cool result or slides in the list. CleanThread
 * kills the selected processes and posts what 2, which may queue what 3 to swap in the ad. The
 * handler, the adapter list, selectedProcesses and the destroyed, adReady, adFailed and animating
 * flags are shared between the threads and the callbacks.
 */
package com.melnovio.clean.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollania.msdk.api.base.interaction.AdItem;
import com.sollania.msdk.api.base.interaction.AdListener;
import com.sollania.msdk.api.base.interaction.AdInteractionListener;
import com.melnovio.clean.MainCleanActivity;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.dialog.JunkFileDialog;
import com.melnovio.clean.dialog.JunkFileDialog.JunkDialogListener;
import com.melnovio.clean.model.ProcessInfo;
import com.melnovio.clean.model.WhiteProcess;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.CleanThrottle;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.ThermalSensor;
import com.melnovio.clean.utils.ToastUtils;
import com.melnovio.clean.view.ShineTextView;
import com.melnovio.clean.view.SizeTextView;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Screen activity; it is also the click listener for the clear button, which is routed through
 * onClick below.
 */
public class TemptureActivity extends BaseActivity implements
		OnClickListener {

	private ImageView scanImage;
	/**
	 * bgHeight and bgWidth are the measured size of the CPU background image; fillHeight is how
	 * many pixel rows of the blue overlay are visible from the bottom.
	 */
	private int bgHeight,bgWidth,fillHeight;
	private LinearLayout scanLayout;

	private View adLayout;
	/**
	 * adReady is set once the ad image load finishes, whether or not it succeeded; adFailed then
	 * tells the two cases apart.
	 */
	private boolean adReady;
	private boolean adFailed;
	private View	resultLayout;
	private ImageView adImage;
	private ImageView adIcon;
	private TextView adTitle;
	private TextView adContent;

	private ShineTextView adClickText;
	private View adSingleLayout;
	private ListView adListView;
	/**
	 * True while the ad slide-in is pending or running; onKeyDown swallows the back key during
	 * that time.
	 */
	private boolean animating;
	private LinearLayout admobContainer;
	private View mvContainer;
	com.sollania.msdk.api.base.interaction.AdController adLoader;
	private ListView processListView;
	/**
	 * Final ordered scan result, selected rows first; message 1 hands this same list instance to
	 * the adapter.
	 */
	private ArrayList<ProcessInfo> processes;
	private ProcessListAdapter adapter;
	/**
	 * Set in onDestroy; the scan loops and the delayed auto-clean check it so they stop once the
	 * screen is gone.
	 */
	private boolean destroyed;
	private Button clearButton;
	private TextView scanSizeText;
	private ProgressBar scanProgress;
	private LinearLayout scanContainer;
	private View resultContainer;
	private ImageView resultImage;
	private ImageView resultCheckImage;
	private SizeTextView resultSizeText;
	private TextView resultText;

	private CheckBox selectAllCheck;

	/**
	 * Processes queued for cleaning, matched by appName through isWhitelisted so each package is
	 * added at most once by the paths that check it.
	 */
	private ArrayList<ProcessInfo> selectedProcesses = new ArrayList<ProcessInfo>();
	/**
	 * True when launched with the from_notify extra; it triggers the automatic clean and makes
	 * finish open the main screen.
	 */
	private boolean fromNotify;
	private RelativeLayout bannerLayout;
	private RelativeLayout rootLayout;
	private FrameLayout frameLayout;
	private ImageView cpuBgImage;
	private ImageView cpuBgBlueImage;
	private ObjectAnimator scanAnimator;
	/**
	 * A no-arg Handler binds to the looper of the thread that creates it, here the main thread, so
	 * every case below may touch views. what codes: 0 row update, 1 scan done, 2 clean done, 3
	 * show ad, 4 reveal list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				
				// updateProcess replaces the row with the same appName or appends it, so a package
				// scanned twice updates one row instead of adding a duplicate.
				adapter.updateProcess((ProcessInfo)msg.obj);
				Bundle data = msg.getData();
				String name = data.getString("name");
				int max = data.getInt("max");
				int progress = data.getInt("progress");
				String memory= data.getString("memory");
				String unit = data.getString("unit");
				
				// max is running processes plus services, so the bar advances once per scanned
				// entry, e.g. 40 processes and 25 services give max 65.
				scanProgress.setMax(max);
				scanProgress.setProgress(progress);
				break;
			}
			case 1: {
				// From here the adapter and the activity share one list, so edits made through the
				// adapter are seen by the clear logic and vice versa.
				adapter.setProcesses((ArrayList<ProcessInfo>) msg.obj);
				clearButton.setEnabled(true);
				// Fills the bar even if the loops skipped their final entries.
				scanProgress.setProgress(scanProgress.getMax());
				
				selectAllCheck.setEnabled(true);
				
				updateSelectAllState(adapter.getProcesses());
				// Installed only after the scan finishes, so the select-all box cannot act on a
				// half-built list.
				selectAllCheck.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// syncSelectAll first sets the box and every row from the current counts;
						// the loop then copies the box state to every row and adjusts
						// selectedProcesses to match.
						syncSelectAll();
						boolean selectAll = selectAllCheck.isChecked();
						
						ArrayList<ProcessInfo> processes = adapter.getProcesses();
						
						for(int i=0;i<processes.size();i++) {
							processes.get(i).systemApp = selectAll;
							ProcessInfo process = processes.get(i);
							
							if(selectAll) {
								// Adds only rows whose whitelisted flag is false and whose appName
								// is not queued yet, so repeated taps do not add duplicates.
								if(!process.whitelisted && !isWhitelisted(process.appName)) {
									selectedProcesses.add(process);
								}
								
							} else {
								// Removes a row only if its appName is present in the queue,
								// mirroring the add branch above.
								if(!process.whitelisted && isWhitelisted(process.appName)) {
									selectedProcesses.remove(process);
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
				
				// Gives the scan result 2 s on screen before what 4 decides which panel to show.
				handler.sendEmptyMessageDelayed(4, 2000);
				break;
			}
			case 2: {
				// Stops the endless rotation started by startRotation and swaps in the finished
				// circle with the check mark.
				resultImage.clearAnimation();
				resultImage.setImageResource(R.drawable.clean_result_cricle);
				resultCheckImage.setVisibility(View.VISIBLE);
				resultText.setVisibility(View.VISIBLE);
				// The ad is only shown once an image has actually loaded; otherwise the result
				// panel simply stays.
				if (!adFailed && adReady) {
					animating = true;
					handler.sendEmptyMessageDelayed(3, 2000);
				}
				break;
			}
			case 3: {
				// Slides the ad panel up over 350 ms with deceleration, replacing the result
				// panel.
				Animation inAnimation= AnimationUtils.loadAnimation(
						context, R.anim.in_from_bottom); 
					inAnimation.setDuration(350);
					inAnimation.setInterpolator(new DecelerateInterpolator());
					inAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {

						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {

						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// Clearing the flag here lets the back key work again once the ad is
							// fully shown.
							animating = false;
						}
					});
					resultLayout.setVisibility(View.GONE);
					adLayout.setVisibility(View.VISIBLE);
					adLayout.startAnimation(inAnimation);
				break;
			}
			case 4: {
				
				// 5*60*1000 is 300000 ms; a cool run recorded within the last five minutes skips
				// the list and shows the "just cooled" result instead.
				long lastCoolTime = SharedPrefs.getLong2(TemptureActivity.this, "last_tempture_cool_time");
				if(System.currentTimeMillis()-lastCoolTime<5*60*1000) {
					showCoolResult();
					if (!adFailed && adReady) {
						animating = true;
						handler.sendEmptyMessageDelayed(3, 2000);
					}
					break;
				}
				
				// The scan list slides up from the bottom; when it lands the banner appears, the
				// background turns blue and the animated CPU area is hidden.
				scanContainer.setVisibility(View.VISIBLE);
				Animation inAnimation= AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha); 
				inAnimation.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						bannerLayout.setVisibility(View.VISIBLE);
						rootLayout.setBackgroundColor(getResources().getColor(R.color.blue_bg));
						scanLayout.setVisibility(View.INVISIBLE);
					}
				});
				scanContainer.startAnimation(inAnimation);
				
				// Launched from a notification with no recent cool: the manual controls are hidden
				// and cleaning starts on its own after 2.5 s.
				if(fromNotify && (System.currentTimeMillis()-SharedPrefs.getLong2(TemptureActivity.this, "last_tempture_cool_time")>5*60*1000)) {
					clearButton.setVisibility(View.GONE);
					selectAllCheck.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// The 2.5 s delay can outlive the activity, so the run is dropped once
							// onDestroy has set the flag.
							if (destroyed) {
								return;
							}
							CleanThread cleanThread = new CleanThread();
							cleanThread.startCleaning();
							Analytics.logEvent(context,  Analytics.pageTemperatureCool, Analytics.clickAction,  "CPU降温清理");
						}
					}, 2500);
					
					
				}
				
				
				break;
			}
			default:
				break;
			}
		};
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cpu_tempture);
		BannerUtils.setBannerTitleWithBack(this, R.string.activity_cpu_manager);
		Analytics.logEvent(context, Analytics.pageTemperatureCool, Analytics.showAction, "CPU降温");
		
		// Read once here; finish uses it again to decide where to go next.
		fromNotify = getIntent().getBooleanExtra("from_notify", false);
		
		// Records when this screen was last opened, under a key separate from the cool time.
		SharedPrefs.putLong2(this, "last_show_tempture_notification", System.currentTimeMillis());
		
	}
	
	/**
	 * Redraws the blue overlay so it covers only the part of the CPU image below the scan line.
	 * fillHeight = bgHeight - translationY, minus 2 when above 20, clamped to 1..bgHeight; e.g.
	 * bgHeight 200 and translationY 50 give 150, then 148. The minimum of 1 is needed because
	 * Bitmap.createBitmap rejects a zero height.
	 */
	private void applyFill(float translationY){
		fillHeight = (int) (bgHeight-translationY);
		if(fillHeight>20) {
			fillHeight = fillHeight - 2;
		}
		if(fillHeight>bgHeight) {
			fillHeight = bgHeight;
		} else if(fillHeight<=0) {
			fillHeight = 1;
		}
		
        // Decoded again on every animation frame; the crop below requires this bitmap to be at
        // least bgWidth by bgHeight or createBitmap throws.
        Bitmap fg = BitmapFactory.decodeResource(this.getResources(), R.drawable.cpu_bg_blue);
        // Takes the bottom fillHeight rows of the blue image.
        Bitmap fg1 = Bitmap.createBitmap(fg, 0, bgHeight-fillHeight, bgWidth, fillHeight);
        
        Bitmap resultBitmap = Bitmap.createBitmap(bgWidth, bgHeight,
                Config.ARGB_8888);
        Canvas c = new Canvas(resultBitmap);
        // Draws those rows at the same vertical offset on a transparent full-size bitmap, so the
        // blue lines up with the grey image under it.
        c.drawBitmap(fg1, 0, bgHeight-fillHeight, null);
        c.save(Canvas.ALL_SAVE_FLAG);
        c.restore();
        
        cpuBgBlueImage.setImageBitmap(resultBitmap);
        
	}
	
	/**
	 * Moves the scan image from 0 to bgHeight over 1.5 s and back, forever; each frame calls
	 * applyFill so the blue area follows the line. The animator is kept so onDestroy can cancel
	 * it.
	 */
	public void startScanAnimation() {
		ObjectAnimator anim = ObjectAnimator.ofFloat(scanImage, "translationY", 0, bgHeight).setDuration(1500);
        anim.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				applyFill(value);
			}
		});
        
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.start();
        scanAnimator = anim;
	}
	
	@Override
	public void initViews() {
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		scanLayout = (LinearLayout) findViewById(R.id.scan_layout);
		bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		bannerLayout.setVisibility(View.INVISIBLE);
		rootLayout.setBackgroundColor(Color.WHITE);
		cpuBgImage = (ImageView) findViewById(R.id.cpu_bg_iv);
		cpuBgBlueImage = (ImageView) findViewById(R.id.cpu_bg_blue);
		scanImage = (ImageView) findViewById(R.id.cpu_scan);
		
		
		// Measuring with UNSPECIFIED gives the image's natural size before layout runs, so
		// bgHeight is known before the animation starts.
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);    
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);   
        cpuBgImage.measure(w, h);   
        bgHeight = cpuBgImage.getMeasuredHeight();
        bgWidth = cpuBgImage.getMeasuredWidth();
        fillHeight = bgHeight;
        
        // Sizes the frame holding the image and its overlays to the image's own layout params so
        // the layers stay aligned.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cpuBgImage.getLayoutParams().width, cpuBgImage.getLayoutParams().height);  
        frameLayout.setLayoutParams(params);
        
		// Must come after bgHeight is set, since it is the animation's end value.
		startScanAnimation();
		
		selectAllCheck = (CheckBox) findViewById(R.id.cb_all_enable);
		
		clearButton = (Button) findViewById(R.id.btn_clear_process);
		// Stays disabled until message 1 delivers the full list.
		clearButton.setEnabled(false);
		clearButton.setOnClickListener(this);
		
		
		processListView = (ListView) findViewById(R.id.lv_process_manager);
		processes = new ArrayList<ProcessInfo>();
		// The adapter starts with its own empty list that message 0 fills row by row; message 1
		// later swaps it for the sorted list.
		adapter = new ProcessListAdapter(context, new ArrayList<ProcessInfo>());
		
		processListView.setAdapter(adapter);
		scanContainer = (LinearLayout) findViewById(R.id.ll_scan);
		resultContainer = findViewById(R.id.ll_result);
		resultImage = (ImageView) findViewById(R.id.iv_clean_result);
		resultCheckImage = (ImageView) findViewById(R.id.iv_clean_result_gou);
		resultSizeText = (SizeTextView) findViewById(R.id.tv_clean_result_1);
		resultText = (TextView) findViewById(R.id.tv_clean_result_2);
		
		scanSizeText = (TextView) findViewById(R.id.tv_scan_size);
		scanProgress = (ProgressBar) findViewById(R.id.pb_scan);
		
		// The scan thread posts to the handler, which uses adapter, scanProgress and clearButton,
		// so those are all assigned before the thread starts.
		new ProcessScanThread().start();
		initAdViews();
	}

	
	/**
	 * Shown instead of the list when a cool was done in the last five minutes: a finished result
	 * with the "cool_just" text and no size line.
	 */
	private void showCoolResult() {
		resultContainer.setVisibility(View.VISIBLE);
		resultSizeText.setVisibility(View.GONE);
		resultText.setText(R.string.cool_just);
		resultImage.setImageResource(R.drawable.cpu_cool_progress);
		resultImage.setImageResource(R.drawable.clean_result_cricle);
		resultCheckImage.setVisibility(View.VISIBLE);
		Animation inAnimation= AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha); 
		inAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			// Same landing step as the list reveal, but it hides the scan container because the
			// result replaces it.
			public void onAnimationEnd(Animation animation) {
				bannerLayout.setVisibility(View.VISIBLE);
				rootLayout.setBackgroundColor(getResources().getColor(R.color.blue_bg));
				scanContainer.setVisibility(View.INVISIBLE);
			}
		});
		resultContainer.startAnimation(inAnimation);
	}

	private void initAdViews() {
		resultLayout = findViewById(R.id.ll_result_layout);
		adLayout = findViewById(R.id.ll_ad);
		adSingleLayout = findViewById(R.id.ad_single_layout);
		adListView = (ListView) findViewById(R.id.lv_ad);
		adImage = (ImageView) findViewById(R.id.iv_image);
		adIcon = (ImageView) findViewById(R.id.iv_icon);
		adTitle = (TextView) findViewById(R.id.tv_title);
		adContent = (TextView) findViewById(R.id.tv_content);
		adClickText = (ShineTextView) findViewById(R.id.tv_click);
		
		// The current temperature is read once, in Fahrenheit, and shown as the scan figure.
		ThermalSensor thermal = new ThermalSensor(this);
		
	    int oldTemp = thermal.readFahrenheit();
	    scanSizeText.setText(String.valueOf(oldTemp));
		
		admobContainer = (LinearLayout) findViewById(R.id.admob_container);
		mvContainer = findViewById(R.id.mv_container);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	/**
	 * Sets the select-all box and every row from the current counts. Rows with systemApp false
	 * count as unselected; if all are unselected the box is ticked and all rows become selected,
	 * otherwise the box is cleared and all rows become unselected. E.g. 3 rows all false: box
	 * ticked, all three set true.
	 */
	private void syncSelectAll() {
		ArrayList<ProcessInfo> processes = adapter.getProcesses();
		int selectedCount = 0;
		int unSelectedCount = 0;
		for(ProcessInfo app : processes) {
			if(!app.systemApp){
				unSelectedCount++;
			} else {
				selectedCount++;
			}
				
		}
		
		// willSelectAll decides the loop below, so a mixed list always ends fully unselected.
		boolean willSelectAll = false;
		if(unSelectedCount==processes.size()) {
			selectAllCheck.setChecked(true);
			selectAllCheck.setSelected(false);
			willSelectAll = true;
		} else if(selectedCount==processes.size()) {
			selectAllCheck.setChecked(false);
			selectAllCheck.setSelected(false);
			willSelectAll = false;
		} else {
			selectAllCheck.setChecked(false);
			selectAllCheck.setSelected(false);
			willSelectAll = false;
		}
		
		for(ProcessInfo app : adapter.getProcesses()) {
			if(willSelectAll) {
				app.systemApp = true;
				
			} else {
				app.systemApp = false;
			}
				
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_clear_process: {
			findViewById(R.id.banner_more).setVisibility(View.GONE);
			// Disabled first so a second tap cannot start another clean; it is re-enabled only
			// when nothing was selected.
			clearButton.setEnabled(false);
			// Counts rows whose systemApp flag is true, which is what the adapter treats as
			// selected.
			if (adapter.getSelectedProcesses().size() > 0) {
				CleanThread cleanThread = new CleanThread();
				cleanThread.startCleaning();
			} else {
				clearButton.setEnabled(true);
				ToastUtils.showToastResource(context, R.string.not_select);
			}
			Analytics.logEvent(context, Analytics.pageTemperatureCool, Analytics.clickAction, "清理");
			break;
		}
		default:
			break;
		}
	}

	// 判断指定包名的进程是否已在待清理列表中
	private Boolean isWhitelisted(String packageName) {
		// Linear search by appName; packageName must be non-null because equals is called on it.
		Boolean whitelisted = false;
		for (int i = 0; i < selectedProcesses.size(); i++) {
			if (packageName.equals(selectedProcesses.get(i).appName)) {
				whitelisted = true;
				break;
			}
		}
		return whitelisted;
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (scanAnimator != null) {
			scanAnimator.cancel();
		}
	}
	
	
	/**
	 * Builds one ProcessInfo per package from running app processes, then running services, and
	 * posts progress for each. pids holds every pid already seen so a service in a process counted
	 * earlier is skipped.
	 */
	class ProcessScanThread extends Thread {
		private ArrayList<Integer> pids = new ArrayList<Integer>();
		@Override
		public void run() {
			super.run();
			ActivityManager am = (ActivityManager) getSystemService(
					Context.ACTIVITY_SERVICE);
			PackageManager pm = getPackageManager();
			List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			// At most 100 running services are returned.
			List<RunningServiceInfo> services = am.getRunningServices(100);
			ArrayList<ProcessInfo> checkedList = new ArrayList<ProcessInfo>();
			ArrayList<ProcessInfo> uncheckedList = new ArrayList<ProcessInfo>();
			@SuppressWarnings("unchecked")
			HashMap<String, ProcessInfo> processCache = new HashMap<String, ProcessInfo>();
			
			// Saved per-package choices; the parallel list of package names lets contains and
			// indexOf find a record by name.
			ArrayList<WhiteProcess> whiteProcesses = WhiteListManager.getInstance().getWhiteProcesses(context);
			ArrayList<String> whiteProcessesStrs = new ArrayList<String>();
			for(WhiteProcess wp:whiteProcesses) {
				whiteProcessesStrs.add(wp.packageName);
			}
			
			int max = processes.size()+services.size();
			long checkedMemory = 0;
			// Each loop also exits early when the activity has been destroyed.
			for (int i=0; i<processes.size() && !destroyed; i++) {
				RunningAppProcessInfo appInfo = processes.get(i);
				// Only the first package listed for a process is used to name it; processes with
				// no package are skipped.
				if(appInfo.pkgList==null || appInfo.pkgList.length==0) {
					continue;
				}
				String packageName = appInfo.pkgList[0];
				// The app's own process is never listed.
				if (packageName.equals(getPackageName())) {
					continue;
				}
				boolean checked = false;
				boolean whitelisted = false;
				ApplicationInfo app = null;
				try {
					app = pm.getApplicationInfo(packageName, 0);
					
					// whitelisted ends up true for non-system apps and for updated system apps,
					// and false for other system apps.
					if ((app.flags & ApplicationInfo.FLAG_SYSTEM) ==0 || ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
						// 等于 0 是用户应用
						whitelisted = true;
					}else {
						whitelisted = false;
					}
					
					// 白名单中有记录时以记录为准，否则系统应用默认勾选
					if(whitelisted) {
						if(whiteProcessesStrs.contains(packageName)){
							checked = whiteProcesses.get(whiteProcessesStrs.indexOf(packageName)).systemApp;
						} else {
							checked = false;
						}
					} else {
						if(whiteProcessesStrs.contains(packageName)){
							checked = whiteProcesses.get(whiteProcessesStrs.indexOf(packageName)).systemApp;
						} else {
							checked = true;
						}
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
					
				if(!pids.contains(appInfo.pid)) {
					pids.add(appInfo.pid);
				}
				
				if (app != null) {
					// A package with several processes is merged into one row: memory is summed
					// and each pid is kept for killing.
					ProcessInfo process = processCache.get(packageName);
					if (process != null) {
						process.whitelisted = whitelisted;
						// getTotalPss returns KB; multiplying by 1000 gives an approximate byte
						// count, e.g. 2048 KB becomes 2048000.
						long pss = getProcessPss(am, appInfo.pid)*1000L;
						if(process.systemApp) {
							checkedMemory += pss;
						}
						process.memorySize += pss;
						
						process.processName = FileSizeUtil.formatBytesWithUnit(process.memorySize);
						process.pids.add(appInfo.pid);
					} else if(CleanThrottle.isProcessCleanDue(context, packageName)) {
						process = new ProcessInfo();
						process.whitelisted = whitelisted;
						process.memorySize = getProcessPss(am, appInfo.pid)*1000L;
						// A process reporting zero PSS is dropped before any row or message is
						// made.
						if(process.memorySize==0) {
							continue;
						}
						process.appName = packageName;
						Drawable icon = app.loadIcon(pm);
						process.icon = icon;
						process.packageName = app.loadLabel(pm).toString();
						
						process.processName = FileSizeUtil.formatBytesWithUnit(process.memorySize);
						process.pids.add(appInfo.pid);
						// systemApp is the tick state, the inverse of checked. A user app with no
						// saved record gets checked false and so starts ticked; a plain system app
						// with no record starts unticked.
						process.systemApp = !checked;
						process.checked = checked;
						if(process.systemApp ) {
							checkedMemory += process.memorySize;
						}
					} 
					if(process!=null) {
						// formatBytesAuto is expected to return a number and a unit joined by
						// "##"; both parts are read.
						String[] size = FileSizeUtil.formatBytesAuto(checkedMemory).split("##");
						Bundle bundle = new Bundle();
						bundle.putInt("max", max);
						bundle.putInt("progress", i+1);
						bundle.putString("name", process.packageName);
						bundle.putString("memory", size[0]);
						bundle.putString("unit", size[1]);
						Message message = new Message();
						message.what = 0;
						message.setData(bundle);
						message.obj = process;
						handler.sendMessage(message);
						processCache.put(packageName, process);
					}
					
					
				}
			}
			// Services pass through the same rules as app processes, but only when their pid has
			// not been seen yet.
			for (int i=0; i<services.size() && !destroyed; i++) {
				RunningServiceInfo serviceInfo = services.get(i);
				if(serviceInfo.service==null) {
					continue;
				}
				String packageName = serviceInfo.service.getPackageName();
				if (!TextUtils.isEmpty(packageName) && !packageName.equals(getPackageName())) {
					if(pids.contains(serviceInfo.pid)) {
						continue;
					}else {
						pids.add(serviceInfo.pid);
					}
					ApplicationInfo app = null;
					boolean whitelisted = false;
					boolean checked = false;
					try {
						app = pm.getApplicationInfo(packageName, 0);
						if ((app.flags & ApplicationInfo.FLAG_SYSTEM) ==0 || ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
							// 等于 0 是用户应用
							whitelisted = true;
						}else {
							whitelisted = false;
						}
						if(whitelisted) {
							if(whiteProcessesStrs.contains(packageName)){
								checked = whiteProcesses.get(whiteProcessesStrs.indexOf(packageName)).systemApp;
							} else {
								checked = false;
							}
						} else {
							if(whiteProcessesStrs.contains(packageName)){
								checked = whiteProcesses.get(whiteProcessesStrs.indexOf(packageName)).systemApp;
							} else {
								checked = true;
							}
						}
					} catch (NameNotFoundException e) {
						e.printStackTrace();
						checked = false;
					}
					if (app != null) {
						ProcessInfo process = processCache.get(packageName);
						if (process != null) {
							process.whitelisted = whitelisted;
							long pss = getProcessPss(am, serviceInfo.pid)*1000L;
							if(process.systemApp) {
								checkedMemory += pss;
							}
							process.memorySize += pss;
							
							process.processName = FileSizeUtil.formatBytesWithUnit(process.memorySize);
							process.pids.add(serviceInfo.pid);
						} else if(CleanThrottle.isProcessCleanDue(context, packageName)) {
							process = new ProcessInfo();
							process.whitelisted = whitelisted;
							process.memorySize = getProcessPss(am, serviceInfo.pid)*1000L;
							if(process.memorySize==0) {
								continue;
							}
							process.appName = packageName;
							Drawable icon = app.loadIcon(pm);
							process.icon = icon;
							process.packageName = app.loadLabel(pm).toString();
							
							process.processName = FileSizeUtil.formatBytesWithUnit(process.memorySize);
							process.pids.add(serviceInfo.pid);
							process.systemApp = !checked;
							process.checked = checked;
							if(process.systemApp ) {
								checkedMemory += process.memorySize;
							}
						} 
						if(process!=null) {
							String[] size = FileSizeUtil.formatBytesAuto(checkedMemory).split("##");
							Bundle bundle = new Bundle();
							bundle.putInt("max", max);
							// Service progress continues after the process count, e.g. the first
							// service of a 40-process scan reports 41.
							bundle.putInt("progress", processes.size()+i+1);
							bundle.putString("name", process.packageName);
							bundle.putString("memory", size[0]);
							bundle.putString("unit", size[1]);
							Message message = new Message();
							message.what = 0;
							message.setData(bundle);
							message.obj = process;
							handler.sendMessage(message);
							processCache.put(packageName, process);
						}
					}
				}
			}
			
			// Ticked rows are queued for cleaning and split from unticked ones so the final list
			// shows the ticked rows first.
			Iterator<String> it = processCache.keySet().iterator();
			while(it.hasNext()) {
				ProcessInfo process = processCache.get(it.next());
				if(process.systemApp) {
					selectedProcesses.add(process);
				}
				if(process.systemApp) {
					checkedList.add(process);
				}else
					uncheckedList.add(process);
			}
			
			// Each half is ordered by ProcessInfo's natural ordering before the two are joined.
			Collections.sort(checkedList);
			Collections.sort(uncheckedList);
			
			TemptureActivity.this.processes.addAll(checkedList);
			TemptureActivity.this.processes.addAll(uncheckedList);
			
			// Final hand-off to the main thread, which enables the controls and installs the
			// select-all listener.
			Message message = new Message();
			message.what = 1;
			message.obj = TemptureActivity.this.processes;
			handler.sendMessage(message);
		}
		/**
		 * 返回指定进程的物理内存大小，单位：KB值， 通过该值可以计算某个进程的内存变化大小
		 * @param pid 进程的ID
		 * @return 返回进程的物理内存大小，单位KB值
		 */
		private int getProcessPss(ActivityManager am, int pid) {
			// One pid is passed, so the returned array has a single entry at index 0.
			Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[] { pid });
			return memInfo[0].getTotalPss();
		}
	}

	
	/**
	 * Shows three states: all unticked gives an unticked box, all ticked gives a ticked box, and a
	 * mix gives an unticked box marked selected. An empty list falls in the first case, since 0
	 * equals its size.
	 */
	private void updateSelectAllState(ArrayList<ProcessInfo> apps) {
		int selectedCount = 0;
		int unSelectedCount = 0;
		for(ProcessInfo app : apps) {
			if(app.systemApp) {
				selectedCount++;
			}else {
				unSelectedCount++;
			}
		}
		
		if(selectedCount==0 && unSelectedCount==apps.size()) {
			selectAllCheck.setChecked(false);
			selectAllCheck.setSelected(false);
		}else if(unSelectedCount==0 && selectedCount==apps.size()) {
			selectAllCheck.setChecked(true);
			selectAllCheck.setSelected(false);
		}else {
			selectAllCheck.setChecked(false);
			selectAllCheck.setSelected(true);
		}
	}
	
	/**
	 * Binds ProcessInfo rows; the list it holds is shared with the activity after message 1 and is
	 * edited in place by the row actions.
	 */
	class ProcessListAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<ProcessInfo> processes;
		private LayoutInflater inflater;
		private Drawable defaultIcon;
		private PackageManager packageManager;
		
		public ProcessListAdapter(Context context, ArrayList<ProcessInfo> processes) {
			this.context = context;
			this.processes = processes;
			this.inflater = LayoutInflater.from(context);
			defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
			packageManager = context.getPackageManager();
		}
		
		public ArrayList<ProcessInfo> getProcesses() {
			return processes;
		}

		@Override
		public int getCount() {
			return processes.size();
		}

		@Override
		public Object getItem(int i) {
			return processes.get(i);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused; a reused row's pending icon task is cancelled so its result cannot
			// land on the row's new item.
			ProcessViewHolder holder = null;
			if(convertView==null) {
				convertView = inflater.inflate(R.layout.item_process_manager, null);
				holder = new ProcessViewHolder();
				holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
				holder.sizeText = (TextView)convertView.findViewById(R.id.tv_size);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_enable);
				holder.iconView = (ImageView)convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ProcessViewHolder)convertView.getTag();
				if(holder.iconTask!=null) {
					holder.iconTask.cancel(true);
				}
			}
			final ProcessInfo info = processes.get(position);
			holder.nameText.setText(info.packageName);
			holder.sizeText.setText(info.processName);
			
			// A loaded icon is cached on the ProcessInfo, so later binds show it directly.
			if (info.icon != null) {
				holder.iconView.setImageDrawable(info.icon);
			} else {
				holder.iconView.setImageDrawable(defaultIcon);
				// With no cached icon the default shows at once and the real one loads off the
				// main thread, falling back to the default for an unknown package.
				holder.iconTask = new AsyncTask<ProcessViewHolder, Void, Drawable>(){

					private ProcessViewHolder holder;
					@Override
					protected Drawable doInBackground(ProcessViewHolder... params) {
						holder = params[0];
						Drawable icon;
						try {
							icon = packageManager.getApplicationIcon(info.appName);
							return icon;
						} catch (NameNotFoundException e) {
							e.printStackTrace();
							icon = defaultIcon;
						}
						return icon;
					}
					protected void onPostExecute(Drawable result) {
						applyIcon(result);
					};
					
					protected void applyIcon(Drawable result) {
						info.icon = result;
						holder.iconView.setImageDrawable(result);
					};
				}.execute(holder);
			}
			// The checkbox mirrors systemApp, the flag the clean uses to pick rows.
			holder.checkBox.setChecked(info.systemApp);
			holder.checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ticking saves 0 for the package, clears checked and queues it unless
					// whitelisted or already queued; unticking saves 1, sets checked and removes
					// it from the queue if present.
					info.systemApp = !info.systemApp;
					if (info.systemApp) {
						WhiteListManager.getInstance().setProcessEnabled(context, info, 0);
						info.checked = false;
						if(!info.whitelisted && !isWhitelisted(info.appName)) {
							selectedProcesses.add(info);
						}
						int selectedCount = 0;
						while(selectedCount<processes.size() && processes.get(selectedCount).systemApp) {
							selectedCount++;
						}
						
					} else {
						WhiteListManager.getInstance().setProcessEnabled(context, info, 1);
						info.checked = true;
						if(!info.whitelisted && isWhitelisted(info.appName)) {
							selectedProcesses.remove(info);
						}
						
					}
					// Keeps the select-all box in step after each single-row change.
					updateSelectAllState(getProcesses());
				}
			});
			
			// Tapping a row opens a dialog that can kill this process now or move it on or off the
			// saved list.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final JunkFileDialog dialog = new JunkFileDialog(context, new JunkDialogListener() {
						
						@Override
						public void onRightClick() {
							// Kills each recorded pid of the row, then asks the system to kill the
							// package's background processes, then shows the freed size and drops
							// the row.
							ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
							// Reads the row by the position captured when it was bound.
							ProcessInfo currentProcess = processes.get(position);
							for(Integer pid : currentProcess.pids) {
								Process.killProcess(pid);
							}
							am.killBackgroundProcesses(currentProcess.appName);
							
							ToastUtils.showToast(context, getString(R.string.clean_size, FileSizeUtil.formatBytesWithUnit(currentProcess.memorySize)));
							
							processes.remove(currentProcess);
							notifyDataSetChanged();
						}
						
						@Override
						public void onLeftClick() {
							
						}
					});
					
					dialog.showProcess(info);
					dialog.setContent(getString(R.string.process_file, info.processName, info.appName));
					dialog.setRightTextRes(R.string.dialog_btn_kill_process);
					// A row marked checked is offered removal from the saved list, which ticks it
					// again; otherwise it is offered adding, which unticks it.
					if(info.checked) {
						dialog.setExpandButton(R.string.process_remove_white, R.drawable.icon_pop_remove, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								WhiteListManager.getInstance().setProcessEnabled(context, info, 0);
								
								processes.get(position).systemApp = true;
								processes.get(position).checked = false;
								sortProcesses();
							}
						});
					}else {
						dialog.setExpandButton(R.string.process_add_white, R.drawable.icon_small_add, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								
								WhiteListManager.getInstance().setProcessEnabled(context, info, 1);
								
								processes.get(position).systemApp = false;
								processes.get(position).checked = true;
								sortProcesses();
								
							}
						});
					}
					dialog.setLeftTextRes(R.string.dialog_btn_cancel);
					dialog.show();
				}
				
				 
			});
			return convertView;
		}
		
		/**
		 * Rebuilds the list with unchecked rows first and checked rows last, each half sorted by
		 * ProcessInfo's natural order, in place so the shared list changes too.
		 */
		private void sortProcesses() {
			ArrayList<ProcessInfo> checkedList = new ArrayList<ProcessInfo>();
			ArrayList<ProcessInfo> uncheckedList = new ArrayList<ProcessInfo>();
			for(ProcessInfo process : processes) {
				if(process.checked) {
					checkedList.add(process);
				} else {
					uncheckedList.add(process);
				}
			}
			
			Collections.sort(checkedList);
			Collections.sort(uncheckedList);
			
			processes.clear();
			processes.addAll(uncheckedList);
			processes.addAll(checkedList);
			
			notifyDataSetChanged();
		}
		
		public void addProcess(ProcessInfo process) {
			processes.add(process);
			notifyDataSetChanged();
		}
		
		/**
		 * Matches by appName; with no match the process is appended.
		 */
		public void updateProcess(ProcessInfo process) {
			for(int i=0; i<processes.size(); i++) {
				if(processes.get(i).appName.equals(process.appName)) {
					processes.set(i, process);
					notifyDataSetChanged();
					return;
				}
			}
			processes.add(process);
			notifyDataSetChanged();
		}
		
		/**
		 * Replaces the reference rather than copying, so later changes to the passed list show up
		 * here.
		 */
		public void setProcesses(ArrayList<ProcessInfo> processes) {
			this.processes = processes;
			notifyDataSetChanged();
		}
		
		/**
		 * Returns a new list of ticked rows; changing it does not change the adapter.
		 */
		public ArrayList<ProcessInfo> getSelectedProcesses() {
			ArrayList<ProcessInfo> infos = new ArrayList<ProcessInfo>();
			for(ProcessInfo info : processes) {
				if(info.systemApp) {
					infos.add(info);
				}
			}
			return infos;
		}
		
		/**
		 * Holds one row's views plus the icon task still loading for it, so the task can be
		 * cancelled on reuse.
		 */
		private class ProcessViewHolder {
			private TextView nameText;
			private TextView sizeText;
			private CheckBox checkBox;
			private ImageView iconView;
			AsyncTask<ProcessViewHolder, Void, Drawable> iconTask;
		}
	}
	/**
	 * startCleaning runs on the main thread and slides in the result panel; the thread body starts
	 * only when that slide ends. A Thread can be started only once, so each instance serves one
	 * clean.
	 */
	class CleanThread extends Thread {
		public void startCleaning() {
			onResultShown();
			resultContainer.setVisibility(View.VISIBLE);
			Animation inAnimation= AnimationUtils.loadAnimation(
					context, R.anim.in_from_bottom_no_alpha); 
				inAnimation.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						// The rotation, the killing thread and the number count-up all start
						// together once the panel has landed.
						scanContainer.setVisibility(View.INVISIBLE);
						startRotation();
						start();
						startNumberAnimation();
						
						resultText.setVisibility(View.INVISIBLE);
					}
				});
			resultContainer.startAnimation(inAnimation);
			// Saved when the clean begins; what 4 compares against it to show the recent-cool
			// result for the next five minutes.
			SharedPrefs.putLong2(TemptureActivity.this, "last_tempture_cool_time", System.currentTimeMillis());
		}
		
		/**
		 * Counts the shown drop up to a random value over 3 s: 33 + nextInt(18) gives 33 to 50
		 * inclusive, e.g. nextInt returning 7 shows 40.
		 */
		private void startNumberAnimation() {
			final String degree = getResources().getString(R.string.cool_clean_f);
			Random random = new Random();
			final int result = 33 + random.nextInt(18);
			ValueAnimator animator = ValueAnimator.ofInt(result);
			animator.setDuration(3000);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					resultSizeText.setText(String.valueOf(value)+degree);
				}
			});
			animator.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// On end the final text is built from the cool_clean_2 string with the same
					// value.
					resultSizeText.setText(getResources().getString(R.string.cool_clean_2, result)+degree);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animator.start();
		}
		
		public void startRotation() {
			// 定义一个旋转动画，从角度0顺时针旋转到48000，旋转中心为正中心
			RotateAnimation rotate = new RotateAnimation(0, 48000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(150000);//动画的执行时间
			rotate.setRepeatCount(Animation.INFINITE);//动画重复执行的次数
			rotate.setInterpolator(new LinearInterpolator());//设置为线性旋转	
			rotate.setFillAfter(true);//旋转后停留在旋转结束的位置上
			resultImage.startAnimation(rotate);//开始播放动画
		}
		
		@Override
		public void run() {
			super.run();
			long startTime = System.currentTimeMillis();
			long checkedMemory = 0;
			ArrayList<ProcessInfo> processes = adapter.getSelectedProcesses();
			ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			for(ProcessInfo process : processes) {
				// The summed bytes travel as message 2's obj.
				checkedMemory += process.memorySize;
				for(Integer pid : process.pids) {
					Process.killProcess(pid);
				}
				am.killBackgroundProcesses(process.appName);
				
				CleanThrottle.recordProcessClean(context, process.appName);
			}
			
			{
				// Waits up to 30 × 200 ms, 6 s in all, for the ad to finish loading so it can be
				// shown after the result.
				int i = 0;
				while(i<30 && !adReady) {
					i++;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// The result is held until at least 3 s have passed since the clean began, e.g. 1.2 s
			// of work posts what 2 after 1800 ms; past 3 s the delay is 0.
			long duration = System.currentTimeMillis()-startTime;
			long delayCallback = duration>3000 ? 0 : 3000-duration;  //3秒钟后发送
			
			Message message = new Message();
			message.what = 2;
			message.obj = checkedMemory;
			handler.sendMessageDelayed(message, delayCallback);
		}
	}
	
	public void onResultShown() {
	}
	
	private void loadAd() {
		// Takes the ad controller and listens for ads; a native ad fills the ad panel, and a tap
		// on it logs the click and closes this screen.
		adLoader = com.sollania.msdk.api.base.AdManager.getInstance().getController();
		adLoader.setInteractionListener(new AdInteractionListener(){
			@Override
			public void onAdShown(AdItem adItem) {
				if(adItem != null && adItem instanceof com.sollania.msdk.api.base.interaction.NativeAd){
					// Hides the other ad container because the native ad panel will be used
					// instead.
					admobContainer.setVisibility(View.GONE);
					final com.sollania.msdk.api.base.interaction.NativeAd nativeAd = (com.sollania.msdk.api.base.interaction.NativeAd) adItem;
					nativeAd.setListener(new AdListener(){
						@Override
						public void onAdEvent(AdItem adItem) {
							Analytics.logEvent(context,  Analytics.pageTemperatureCool, Analytics.clickAction,  "广告");
							finish();
						}
					});
					nativeAd.bindView(adItem, adClickText);
					ImageLoader.display(context, adIcon, nativeAd.getIconUrl());
					
					ImageLoader.getInstance(context).load(nativeAd.getImageUrl(), new ImageLoader.ImageLoadCallback() {
						@Override
						public void onImageLoaded(Bitmap bmp, String url) {
							// adReady becomes true in both outcomes so CleanThread stops waiting;
							// adFailed keeps message 2 from swapping in an ad with no image.
							if (bmp == null) {
								adReady = true;
								adFailed = true;
							} else {
								Bitmap processed = BitmapUtils.processBitmap(context, bmp);
								adImage.setImageBitmap(processed);
								adTitle.setText(nativeAd.getTitle());
								adContent.setText(nativeAd.getDescription());
								adClickText.setText(nativeAd.getCallToAction());
								adReady = true;
								adFailed = false;
							}
						}
					});
					// Text is filled at once and filled again when the image arrives.
					adTitle.setText(nativeAd.getTitle());
					adContent.setText(nativeAd.getDescription());
					adClickText.setText(nativeAd.getCallToAction());
				}
			}
			@Override
			public void onAdResponse(com.sollania.msdk.api.base.common.AdData adError) {
				// An ad error is only logged; adReady stays false, so CleanThread waits its full 6
				// s.
				Logger.error(BaseActivity.currentActivityName, "call onAdError:" + adError.getMessage() + "  // " + adError.getCode());
			}
		});


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed while the ad slide-in is pending or running.
		if (keyCode == KeyEvent.KEYCODE_BACK && animating) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// When opened from a notification, closing this screen opens the main cleaning screen so
		// the user does not just leave the app.
		super.finish();
		if(fromNotify) {
			startActivity(new Intent(this, MainCleanActivity.class));
		}
	}
	
}
