/*
 * Walks the user through drawing an unlock pattern twice and keeps the result. The step field
 * drives updateStep, and onPatternDetected runs when LockPatternView reports a finished drawing:
 * it records the first drawing in pattern, compares the second with it and moves the step on. A
 * drawing under four cells, or a mismatch, shows the wrong state and restarts at step one after
 * 500 ms. In modify mode a confirmed pattern is saved under "lock_key" and the activity returns
 * result 2000. Otherwise SetupEmailActivity is started with the pattern, and its result 10000 with
 * setSuccess closes this screen.
 */
package com.evlavio.applock.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovio.clean.base.BaseActivity;
import com.evlavio.applock.util.BannerUtils;
import com.evlavio.applock.util.PrefsHelper;
import com.melnovio.clean.utils.ToastUtil;
import com.evlavio.applock.view.LockPatternView;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:设置图案
 */


public class SetupImgActivity extends BaseActivity implements LockPatternView.PatternListener {

    private static final String TAG = "SetupImgActivity";
    /**
     * Set only when the second drawing equals the recorded one. STEP_FOUR checks it before handing
     * the pattern on, and every reset clears it.
     */
    private boolean patternConfirmed = false;
    private LockPatternView patternView;
    /**
     * First accepted drawing, or null while none is recorded. The null check is how
     * onPatternDetected tells a first drawing from a confirming one.
     */
    private List<LockPatternView.PatternCell> pattern;
    private ImageView stepIcon1, stepIcon2, stepIcon3;
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;
    private static final int STEP_THREE = 3;
    private static final int STEP_FOUR = 4;
    /**
     * Current stage. STEP_TWO is only passed through, because updateStep moves straight on to
     * STEP_THREE.
     */
    private int step;
    private boolean isModify; //是否是修改
    private TextView tipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller chooses modify mode through the "isModify" extra. It hides the modify views
        // in initViews, and a confirmed pattern is then saved directly instead of going on to the
        // email screen.
        isModify = getIntent().getBooleanExtra("isModify", false);
        setContentView(R.layout.applock_activity_lock_setup);
        findViewById(R.id.banner_layout).setVisibility(View.GONE);
        BannerUtils.setBannerLeftButton(this, R.string.applock_setup_lock_title);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        patternView.setIsUnLock(false);
        tipsText = (TextView) findViewById(R.id.tv_progress_setuptips);

        step = STEP_ONE;
        updateStep();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Any half-finished setup is dropped whenever the screen comes back, so the user starts
        // again with no recorded pattern.
        step = STEP_ONE;
        updateStep();
    }


    @Override
    public void initViews() {
        stepIcon1 = (ImageView) findViewById(R.id.iv_progress_setup1);
        stepIcon2 = (ImageView) findViewById(R.id.iv_progress_setup2);
        stepIcon3 = (ImageView) findViewById(R.id.iv_progress_setup3);
        if (isModify) {
            findViewById(R.id.view_modify).setVisibility(View.GONE);
            findViewById(R.id.ll_modify).setVisibility(View.GONE);
        }
    }

    /**
     * 接收设置邮箱那边返回的结果的
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. A result of 10000 with setSuccess
        // true means the email step finished, so setup is done and this screen closes.
        if (resultCode == 10000) {
            if (data != null) {
                boolean setSuccess = data.getBooleanExtra("setSuccess", false);
                if (setSuccess) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        boolean usageAccessGranted = isUsageAccessGranted();
                        if (!usageAccessGranted) {
                            // The usage-access guide is posted 500 ms later while finish() runs at
                            // once, so the guide opens after this screen has begun closing.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    startActivity(new Intent(context, YinDaoOpenTopActivity.class));
                                }
                            }, 500);

                        }
                    }

                    finish();
                }
            }
        }
    }

    /**
     * Asks AppOpsManager whether this app's own uid and package may read usage stats. Only
     * MODE_ALLOWED counts, so a default or denied mode, or an API level below 21, gives false.
     */
    private boolean isUsageAccessGranted() {
        if (Build.VERSION.SDK_INT >= 21) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(
                    Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //更新步骤xml
    private void updateStepIcons(int step) {
        // Step one marks only the first icon. Steps two and three both mark the first two, and the
        // third icon is never marked here.
        if (step == STEP_ONE) {
            stepIcon1.setImageResource(R.drawable.applock_step_checked_01);
            stepIcon2.setImageResource(R.drawable.applock_step_default_02);
            stepIcon3.setImageResource(R.drawable.applock_step_default_03);

        } else if (step == STEP_TWO) {
            stepIcon1.setImageResource(R.drawable.applock_step_checked_01);
            stepIcon2.setImageResource(R.drawable.applock_step_checked_02);
            stepIcon3.setImageResource(R.drawable.applock_step_default_03);
        } else if (step == STEP_THREE) {
            stepIcon1.setImageResource(R.drawable.applock_step_checked_01);
            stepIcon2.setImageResource(R.drawable.applock_step_checked_02);
            stepIcon3.setImageResource(R.drawable.applock_step_default_03);
        }
    }

    //更新步骤
    private void updateStep() {
        // Error paths turn the tip red, so each step change sets it back to white first.
        tipsText.setTextColor(context.getResources().getColor(R.color.applock_white));
        switch (step) {
            case STEP_ONE:
                // Clearing the recorded pattern here means every reset to step one discards the
                // first drawing too, not only the failed one.
                pattern = null;
                patternConfirmed = false;
                patternView.clearPattern();
                tipsText.setText(R.string.applock_set_app_img_unlock_tips);
                patternView.enableInput();
                updateStepIcons(STEP_ONE);
                break;

            case STEP_TWO:
                // Input is blocked while the tip changes. The recursive call with STEP_THREE then
                // clears the drawn cells and unblocks input for the confirming drawing.
                patternView.disableInput();
                tipsText.setText(getString(R.string.applock_again_draw_app_img_unlock_tips));
                step = STEP_THREE;
                updateStep();
                updateStepIcons(STEP_TWO);
                break;
            case STEP_THREE:
                patternView.clearPattern();
				patternView.enableInput();
                break;

            case STEP_FOUR:
                //进入下一个activity: 进入输入邮箱
                patternView.clearPattern();
                // The pattern string and the "isemail" flag go to SetupEmailActivity with request
                // code 1000; its answer comes back through onActivityResult.
                if (patternConfirmed) {
                    updateStepIcons(STEP_TWO);
					patternView.disableInput();
					Intent intent = new Intent(this.context, SetupEmailActivity.class);
					intent.putExtra("lock_key",
							LockPatternView.patternToString(pattern));
					intent.putExtra("isemail", true);
					startActivityForResult(intent, 1000);
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.enableInput();
                }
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
        // A drawing of fewer than four cells is too short. Even as the confirming drawing, a
        // three-cell pattern is rejected and the whole setup restarts.
        if (pattern.size() < 4) {
            tipsText.setTextColor(context.getResources().getColor(R.color.applock_erro_pw_tips_color));
            tipsText.setText(R.string.applock_lockpattern_recording_incorrect_too_short);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            // After 500 ms the wrong-state drawing is cleared and setup returns to step one, which
            // also drops the recorded pattern.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    patternView.clearPattern();
                    patternView.enableInput();
                    step = STEP_ONE;
                    updateStep();
                    patternConfirmed = false;
                }
            }, 500);
            return;
        }
        if (this.pattern == null) {
            // A new list is kept so the recorded pattern does not depend on the list passed in by
            // the view.
            this.pattern = new ArrayList<>(pattern);
            Log.d(TAG, "choosePattern recorded");
            step = STEP_TWO;
            updateStep();
        } else {
            Log.d(TAG, "choosePattern present");
            Log.d(TAG, "pattern received");
            // List equality compares cell by cell in order, so the same cells drawn in another
            // order do not confirm.
            if (this.pattern.equals(pattern)) {
                Log.d(TAG, "pattern confirmed");
                patternConfirmed = true;
                if (isModify) {
                    ToastUtil.showToastShort(this.context, getString(R.string.applock_lost_psw_reset_success));
                    // In modify mode the confirmed pattern replaces the stored "lock_key" at once,
                    // and the caller gets result 2000 with an empty intent.
                    PrefsHelper.putString(this.context, "lock_key", LockPatternView.patternToString(this.pattern));
                    setResult(2000, new Intent());
                    finish();
                } else {
                    step = STEP_FOUR;
                    updateStep();
                }
            } else {
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                tipsText.setText(R.string.applock_lock_pw_tow_diff_tips);
                tipsText.setTextColor(context.getResources().getColor(R.color.applock_erro_pw_tips_color));
                // A mismatch is shown for 500 ms, then setup restarts at step one and both
                // drawings must be made again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        patternView.clearPattern();
                        patternView.enableInput();
                        step = STEP_ONE;
                        updateStep();
                        patternConfirmed = false;
                    }
                }, 500);

            }
        }
    }
}
