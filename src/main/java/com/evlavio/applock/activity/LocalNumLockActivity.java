/*
 * Shows a full-screen four-digit PIN lock over a blurred copy of this app's icon. Grid keys fill
 * four digit views in order, tracked by inputPosition. Once the fourth digit is in, a check runs
 * 100 ms later and compares the joined digits with the value stored under "lock_key_number". A
 * match returns result code 3000 and closes the screen. A mismatch turns the digits red and shakes
 * them, and only when that animation ends is the attempt counted, the camera possibly bound and
 * the digits cleared. The overflow menu starts the lost-password flow, and a result code of 1000
 * from it shows a reset-success toast.
 */
package com.evlavio.applock.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.quickaction.ActionItem;
import com.melnovio.clean.utils.ImageLoader;
import com.evlavio.applock.adapter.KeypadAdapter;
import com.evlavio.applock.util.AppInfoLoader;
import com.melnovio.clean.utils.BitmapUtils;
import com.evlavio.applock.util.BlurUtils;
import com.evlavio.applock.util.DisplayUtils;
import com.evlavio.applock.util.PrefsHelper;
import com.melnovio.clean.utils.ToastUtil;
import com.evlavio.applock.carema.CameraHelper;
import com.evlavio.applock.mode.AppLockAppInfo;
import com.evlavio.applock.mode.KeypadKey;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

public class LocalNumLockActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SetupNumberPsActivity";

    private GridView keypadGrid;
    private TextView digit1View;
    private TextView digit2View;
    private TextView digit3View;
    private TextView digit4View;
    private TextView tipsText;
    private FrameLayout cameraLayout;

    private String pin = "";
    /**
     * The PIN check after the fourth digit runs only while this is 1, and onAttemptFailed sets it
     * back to 1.
     */
    private int inputReady = 1;
    /**
     * Index of the next digit view to fill, from 1 to 4; 5 means all four are filled. Digit keys
     * move it forward, backspace moves it back, and clearDigits resets it to 1.
     */
    private int inputPosition = 1;

    //更多对话框
    private QuickActionPopup moreMenu;

    /**
     * Holds the latest shake animation. While it is running, onItemClick ignores every key press.
     */
    private ObjectAnimator shakeAnimator;
    private LinearLayout digitsLayout;

    /**
     * Wrong PINs since the last camera step; it goes back to zero each time it reaches the stored
     * limit.
     */
    private int errorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.applock_layout_unlock_number);

        initBanner();

        loadBlurredIcon();

        errorCount = 0;
    }

    /**
     * Builds the background the same way as LocalImgLockActivity. It reuses the bitmap cached
     * under the package name, or else copies the icon, scales and blurs it twice at radius 25, and
     * caches the result.
     */
    private void loadBlurredIcon() {
        final ImageView iv_bluer_big = (ImageView) findViewById(R.id.iv_app_icon_bluer_big);
        AppLockAppInfo appLockAppInfo = AppInfoLoader.loadAppInfo(context, getPackageName());

        Bitmap icon = BitmapUtils.drawableToBitmap(context, appLockAppInfo.icon);
        Bitmap bigBlurBitmap = ImageLoader.getInstance(context).getBitmap(getPackageName());

        if (bigBlurBitmap == null) {
            // 证明缓存的图片过期了/清除了, 需要重新生成
            Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
            new Canvas(bitmap).drawBitmap(icon, new Matrix(), new Paint());

            Bitmap smallBlurBitmap = BlurUtils.blur(BitmapUtils.scaleBitmap(bitmap, context, bitmap.getWidth(), bitmap.getWidth(), 80F), context, 25F);
            bigBlurBitmap = BlurUtils.blur(BitmapUtils.scaleBitmap(smallBlurBitmap, context, smallBlurBitmap.getWidth(), smallBlurBitmap.getWidth(), 280F), context, 25F);

            ImageLoader.getInstance(context).putBitmap(getPackageName(), bigBlurBitmap);
        }

        int screenHeight = DisplayUtils.getScreenHeight(context);

        // Integer division runs first, so a screen height of 2340 gives a square side of 234 * 9 =
        // 2106.
        int width = screenHeight / 10 * 9;
        ViewGroup.LayoutParams layoutParams = iv_bluer_big.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        iv_bluer_big.setLayoutParams(layoutParams);

        iv_bluer_big.setImageBitmap(bigBlurBitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the code LostPswInputEmailActivity returns after a completed reset. Only that
        // code shows the toast, and this screen stays open so the user can enter the new PIN.
        if (resultCode == 1000) { // 密码重设成功了
            ToastUtil.showToastShort(context, getString(R.string.applock_lost_psw_reset_success));
        }
    }

    /**
     * Makes the banner transparent with only the more button visible. The more button opens a
     * popup holding a single lost-password item.
     */
    private void initBanner() {

        View banner_more = findViewById(R.id.banner_more);
        banner_more.setVisibility(View.VISIBLE);

        View rootViewLayout = findViewById(R.id.banner_layout);
        findViewById(R.id.banner_left).setVisibility(View.GONE);
        rootViewLayout.setBackgroundColor(getResources().getColor(R.color.applock_transparent));

        //更多对话框
        moreMenu = new QuickActionPopup(banner_more);

        ActionItem emailItem = new ActionItem();
        emailItem.setTitle(getString(R.string.applock_lost_pws));
        emailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LostPswInputEmailActivity.class);
                // Request code 100 is not checked on return; onActivityResult looks only at the
                // result code.
                startActivityForResult(intent, 100);
                moreMenu.dismiss();
            }
        });
        moreMenu.addAction(emailItem);

        moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // However the popup closes, the window goes back to full opacity.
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
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pairs with the release in onPause, so the camera helper is ready again each time the
        // screen returns.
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
        // The camera is released as in onPause. No result is set, so the caller sees the default
        // cancelled result.
        CameraHelper.getInstance(context).releaseCamera();
        finish();
    }


    @Override
    public void initViews() {
        keypadGrid = (GridView) findViewById(R.id.gv_input_number);
        digitsLayout = (LinearLayout) findViewById(R.id.ll_input_show_numer);

        View ll_ad = findViewById(R.id.ll_ad);
        ll_ad.setVisibility(View.GONE);
        cameraLayout = (FrameLayout) findViewById(R.id.fl_camera);

        digit1View = (TextView) findViewById(R.id.iv_number1);
        digit2View = (TextView) findViewById(R.id.iv_number2);
        digit3View = (TextView) findViewById(R.id.iv_number3);
        digit4View = (TextView) findViewById(R.id.iv_number4);


        tipsText = (TextView) findViewById(R.id.tv_progress_setuptips);


        ArrayList<KeypadKey> buildKeys = new KeypadKey().buildKeys();
        KeypadAdapter keypadAdapter = new KeypadAdapter(context, buildKeys, true);
        keypadGrid.setAdapter(keypadAdapter);
        keypadGrid.setOnItemClickListener(this);
    }

    /**
     * Joins the trimmed text of the four digit views in order; for example "1", "9", "0", "4"
     * gives "1904". A blank view adds nothing, so the result is shorter than four characters if
     * any view is empty.
     */
    private String getEnteredPin() {
        return digit1View.getText().toString().trim() +
                digit2View.getText().toString().trim() +
                digit3View.getText().toString().trim() +
                digit4View.getText().toString().trim();
    }

    /**
     * Empties all four views, gives them the default white background and points inputPosition
     * back at the first digit.
     */
    private void clearDigits() {
        digit1View.setText("");
        digit2View.setText("");
        digit3View.setText("");
        digit4View.setText("");

        digit1View.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
        digit2View.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
        digit3View.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
        digit4View.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);

        inputPosition = 1;
    }


    @Override
    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
        // Presses are dropped during the shake, so the wrong PIN cannot be edited before
        // onAttemptFailed clears it.
        if (shakeAnimator != null && shakeAnimator.isRunning()) {
            return;
        }

        // Positions 0 to 8 are digits 1 to 9, so position 4 gives "5". Position 10 is 0 and
        // position 11 is backspace. Position 9 matches no branch and does nothing.
        if (position < 9 || position == 10) {
            final String input = position == 10 ? "0" : String.valueOf(position + 1); // key 10 is "0"

            // Each digit goes into the view at inputPosition, covers it and advances the position.
            // At position 5 no branch matches, so extra digits are ignored until backspace or a
            // clear.
            if (inputPosition == 1) { // 输入第一个
                digit1View.setText(input);
                digit1View.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);

                inputPosition = 2;
            } else if (inputPosition == 2) { // 输入第二个
                digit2View.setText(input);
                inputPosition = 3;

                digit2View.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
            } else if (inputPosition == 3) { // 输入第三个
                inputPosition = 4;

                digit3View.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
                digit3View.setText(input);
            } else if (inputPosition == 4) { // 输入第四个
                inputPosition = 5;

                digit4View.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
                digit4View.setText(input);


                if (inputReady == 1) {
                    // The Handler is created on the UI thread, so the check runs there 100 ms
                    // later. It reads the digits at that moment through getEnteredPin.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String enteredPin = getEnteredPin();

                            String savedPin = PrefsHelper.getString(context, "lock_key_number");
                            if (enteredPin.equals(savedPin)) {
                                Intent intent = new Intent();
                                // Result code 3000 tells the caller the PIN matched.
                                setResult(3000, intent);
                                finish();
                            } else { // 验证失败, 密码错误
                                // The wrong attempt is not counted here; counting and clearing
                                // wait for the shake animation to end.
                                shakeDigits();
                            }

                        }
                    }, 100);
                }
            }
        }

        // Backspace empties the most recently filled view and moves inputPosition back by one. At
        // position 1 nothing is filled, so nothing changes.
        if (position == 11) {  // 退格键

            if (inputPosition == 5) {

                inputPosition = 4;

                digit4View.setText("");
                digit4View.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            } else if (inputPosition == 4) {

                digit3View.setText("");
                inputPosition = 3;

                digit3View.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            } else if (inputPosition == 3) {

                inputPosition = 2;

                digit2View.setText("");
                digit2View.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            } else if (inputPosition == 2) {

                inputPosition = 1;

                digit1View.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
                digit1View.setText("");
            }
        }

    }

    /**
     * Counts a wrong PIN against the stored limit, which defaults to 2. Equality with the limit
     * resets the count and, if the camera option is on, binds a preview into cameraLayout; with
     * the default this happens on the 2nd and 4th wrong PIN. The digits are then cleared for a new
     * attempt.
     */
    private void onAttemptFailed() {
        errorCount++;
        int input_psw_erro_count = PrefsHelper.getInt(context, "input_psw_erro_count", 2);
        if (errorCount == input_psw_erro_count) {
            errorCount = 0;
            // 达到错误次数, 打开摄像头

            boolean isOpen = PrefsHelper.getBoolean(context, "is_open_camara");
            if (isOpen) {
                CameraHelper.getInstance(context).bindPreview(this, cameraLayout);
            }

        }

        inputReady = 1;
        clearDigits();
    }

    /**
     * Turns all four digits red, cancels any earlier shake, then moves digitsLayout along
     * translationX through -5, 10 and -10. Each pass takes 80 ms and it repeats twice, making
     * three passes of about 240 ms in all.
     */
    private void shakeDigits() {
        digit1View.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        digit2View.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        digit3View.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        digit4View.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);

        if (shakeAnimator != null) {
            shakeAnimator.cancel();
        }

        shakeAnimator = ObjectAnimator.ofFloat(digitsLayout, "translationX", -5, 10, -10);
        shakeAnimator.setDuration(80);
        shakeAnimator.setRepeatCount(2);
        shakeAnimator.setRepeatMode(0);
        shakeAnimator.start();

        // onAttemptFailed runs from onAnimationEnd, so the counting and clearing happen only after
        // the shake, and the key lock in onItemClick covers that whole time.
        shakeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAttemptFailed();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

}
