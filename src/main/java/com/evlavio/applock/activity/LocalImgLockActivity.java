/*
 * Shows a full-screen pattern lock for this app, with a blurred copy of the app icon as the
 * background. A finished pattern is turned into a string and compared with the value stored under
 * "lock_key". A match sets result code 6000 and closes the screen. A mismatch, or a pattern
 * shorter than four cells, shows the wrong state and then clears the grid after 500 ms through
 * resetState. Wrong patterns are counted, and reaching the stored limit may bind a camera preview
 * into cameraLayout. The camera helper is restored in onResume and released in onPause and on back
 * press, and the overflow menu starts the lost-password flow.
 */
package com.evlavio.applock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.quickaction.ActionItem;
import com.melnovio.clean.utils.ImageLoader;
import com.evlavio.applock.util.AppInfoLoader;
import com.melnovio.clean.utils.BitmapUtils;
import com.evlavio.applock.util.BlurUtils;
import com.evlavio.applock.util.DisplayUtils;
import com.evlavio.applock.util.PrefsHelper;
import com.evlavio.applock.carema.CameraHelper;
import com.evlavio.applock.mode.AppLockAppInfo;
import com.evlavio.applock.view.LockPatternView;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.List;

public class LocalImgLockActivity extends BaseActivity implements LockPatternView.OnPatternListener {
    private static final String TAG = "SetupImgActivity";

    private View rootView;
    private LockPatternView patternView;
    private TextView tipsText;
    private FrameLayout cameraLayout;

    private boolean isProcessing = false;
    /**
     * Wrong patterns since the last camera step. It is set to zero in initViews and again each
     * time it reaches the stored limit.
     */
    private int errorCount = 0;

    /**
     * 手势点
     */
    private List<LockPatternView.PatternCell> firstPattern;

    /**
     * Every assignment shown sets STATE_INITIAL, and resetState does work only for that value.
     */
    private int state;

    //更多对话框
    private QuickActionPopup moreMenu;

    /**
     * Possible values for state. In resetState any value other than STATE_INITIAL falls to the
     * default branch and does nothing.
     */
    private static final int STATE_INITIAL = 1;
    private static final int STATE_ENTERING = 2;
    private static final int STATE_WRONG = 3;
    private static final int STATE_LOCKED = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is built without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.applock_layout_unlock_img);

        rootView = findViewById(R.id.root_layout);

        initBanner();

        loadBlurredIcon();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reuses the blurred bitmap cached under the package name when there is one. Otherwise it
     * copies the icon onto a new bitmap of the same size and config, then scales and blurs it at
     * radius 25 twice, passing 80F and then 280F to scaleBitmap. The result is cached under the
     * same key so later opens skip this work.
     */
    private void loadBlurredIcon() {
        final ImageView iv_bluer_big = (ImageView) findViewById(R.id.iv_app_icon_bluer_big);
        AppLockAppInfo appLockAppInfo = AppInfoLoader.loadAppInfo(context, getPackageName());

        Bitmap icon = BitmapUtils.drawableToBitmap(context, appLockAppInfo.icon);
        Bitmap bigBlurBitmap = ImageLoader.getInstance(context).getBitmap(getPackageName());

        if (bigBlurBitmap == null) {
            // 证明缓存的图片过期了/清除了, 需要重新生成
            Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
            // An identity Matrix with a default Paint draws the icon with no transform, giving an
            // exact copy at the same size.
            new Canvas(bitmap).drawBitmap(icon, new Matrix(), new Paint());

            Bitmap smallBlurBitmap = BlurUtils.blur(BitmapUtils.scaleBitmap(bitmap, context, bitmap.getWidth(), bitmap.getWidth(), 80F), context, 25F);
            bigBlurBitmap = BlurUtils.blur(BitmapUtils.scaleBitmap(smallBlurBitmap, context, smallBlurBitmap.getWidth(), smallBlurBitmap.getWidth(), 280F), context, 25F);

            ImageLoader.getInstance(context).putBitmap(getPackageName(), bigBlurBitmap);
        }

        int screenHeight = DisplayUtils.getScreenHeight(context);

        // The image is a square whose side is nine tenths of the screen height. The division runs
        // first, so it truncates: a height of 1925 gives 192 * 9 = 1728 rather than 1732.
        int width = screenHeight / 10 * 9;
        ViewGroup.LayoutParams layoutParams = iv_bluer_big.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        iv_bluer_big.setLayoutParams(layoutParams);

        iv_bluer_big.setImageBitmap(bigBlurBitmap);
    }


    /**
     * Makes the shared banner transparent, hides its left button and shows the more button.
     * Tapping more opens a popup with a single lost-password item.
     */
    private void initBanner() {
        View banner_more = findViewById(R.id.banner_more);
        banner_more.setVisibility(View.VISIBLE);

        View rootViewLayout = findViewById(R.id.banner_layout);
        findViewById(R.id.banner_left).setVisibility(View.GONE);
        rootViewLayout.setBackgroundColor(getResources().getColor(R.color.applock_transparent));

        //更多对话框
        moreMenu = new QuickActionPopup(banner_more);

        ActionItem homeItem = new ActionItem();
        homeItem.setTitle(getString(R.string.applock_lost_pws));
        homeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, LostPswInputEmailActivity.class);
                // Request code 100 is used, but onActivityResult here only calls super, so nothing
                // returned from that flow changes this screen.
                startActivityForResult(intent, 100);

                moreMenu.dismiss();
            }
        });

        moreMenu.addAction(homeItem);

        // Any dismissal, whether from the item or from outside, puts the window alpha back to
        // fully opaque.
        moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });

        banner_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreMenu.show();
            }
        });
    }

    //设置屏幕透明度
    public void setWindowAlpha(float alpha) {
        // The alpha applies to the whole window; 1 means fully opaque.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground starts from a cleared, enabled grid. The camera helper is
        // restored to pair with the release in onPause.
        state = STATE_INITIAL;
        resetState();

        CameraHelper.getInstance(context).restoreCamera();


    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraHelper.getInstance(context).releaseCamera();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The camera is released as in onPause. No result is set, so the caller receives the
        // default cancelled result.
        CameraHelper.getInstance(context).releaseCamera();
        finish();
    }

    @Override
    public void initViews() {
        // Puts the pattern view in unlock mode with this activity as its listener, hides the ad
        // container and clears the grid. These views must be found here before resetState runs,
        // since it uses tipsText and patternView.
        errorCount = 0;
        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setIsUnLock(true);
        patternView.setOnPatternListener(this);
        tipsText = (TextView) findViewById(R.id.tv_progress_setuptips);

        cameraLayout = (FrameLayout) findViewById(R.id.fl_camera);

        View ll_ad = findViewById(R.id.ll_ad);
        ll_ad.setVisibility(View.GONE);

        state = STATE_INITIAL;
        resetState();

    }


    private void updateState(int state) {
    }

    /**
     * Always restores the white tip color first. For STATE_INITIAL it also drops the remembered
     * pattern, then clears and re-enables the grid.
     */
    private void resetState() {
        tipsText.setTextColor(context.getResources().getColor(R.color.applock_white));

        switch (state) {

            case STATE_INITIAL:
                firstPattern = null;
                isProcessing = false;
                patternView.clearPattern();
                patternView.enableInput();
                updateState(state);
                break;

            default:
                break;

        }
    }

    @Override
    public void onPatternStart() {
        Log.d(TAG, "onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        Log.d(TAG, "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
        Log.d(TAG, "onPatternCellAdded");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        Log.d(TAG, "onPatternDetected");

        // A pattern with fewer than four cells is rejected before any comparison and is not
        // counted as a wrong attempt. It shows the wrong display for 500 ms before the grid is
        // reset.
        if (pattern.size() < 4) {
            tipsText.setTextColor(context.getResources().getColor(R.color.applock_erro_pw_tips_color));
            tipsText.setText(R.string.applock_lockpattern_recording_incorrect_too_short);

            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    patternView.clearPattern();
                    patternView.enableInput();
                    state = STATE_INITIAL;
                    resetState();
                    isProcessing = false;
                }
            }, 500L);
            return;
        }

        // resetState sets firstPattern back to null, so each finished pattern after a reset is
        // compared against the stored key.
        if (firstPattern == null) {
            firstPattern = new ArrayList<LockPatternView.PatternCell>(pattern);

            // The stored "lock_key" must have been written by the same patternToString conversion
            // for the strings to be equal.
            String first = LockPatternView.patternToString(firstPattern);
            String dst_pws = PrefsHelper.getString(context, "lock_key");
            if (first.equals(dst_pws)) {
                // 解密成功
                Intent intent = new Intent();
                // Result code 6000 tells the caller the pattern matched.
                setResult(6000, intent);
                finish();

            } else {
                // 解密失败


                errorCount++;
                // The limit defaults to 2. Because the test is equality and the count restarts at
                // zero on each hit, with the default the camera step runs on the 2nd, 4th and 6th
                // wrong pattern, and so on.
                int input_psw_erro_count = PrefsHelper.getInt(context, "input_psw_erro_count", 2);
                if (errorCount == input_psw_erro_count) {
                    errorCount = 0;
                    // 达到错误次数, 打开摄像头

                    boolean isOpen = PrefsHelper.getBoolean(context, "is_open_camara");
                    // A preview is bound into cameraLayout only when the stored camera option is
                    // on.
                    if (isOpen) {


                        CameraHelper.getInstance(context).bindPreview(this, cameraLayout);
                    }

                }


                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                tipsText.setTextColor(context.getResources().getColor(R.color.applock_erro_pw_tips_color));

                // After 500 ms the grid is cleared and enabled, and resetState sets firstPattern
                // to null, ready for the next attempt.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        patternView.clearPattern();
                        patternView.enableInput();
                        state = STATE_INITIAL;
                        resetState();
                        isProcessing = false;
                    }
                }, 500L);
            }

        }

    }


}
