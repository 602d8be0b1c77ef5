/*
 * Collects a four-digit numeric password twice from a keypad grid and stores it when both entries
 * match. onItemClick fills four digit boxes in turn, tracking the next box in currentSlot, and
 * getLockPatternString joins the box texts. After the first entry the digits are kept in
 * firstNumber and the boxes are cleared for step two. A matching second entry is saved under
 * "lock_key_number" and returned with result 1000 and isSuccess true. A mismatch locks input,
 * plays a two-part shake and then restarts at step one.
 */
package com.evlavio.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnovio.clean.base.BaseActivity;
import com.evlavio.applock.adapter.KeypadAdapter;
import com.evlavio.applock.mode.KeypadKey;
import com.evlavio.applock.util.PrefsHelper;
import com.dravotor.xianxia.R;

import java.util.ArrayList;


public class SetupNumberPsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SetupNumberPsActivity";
    private GridView gv_input_number;
    private LinearLayout ll_input_show_numer; //密码 显示框
    private TextView iv_number1;  //密码1 2 3 4
    private TextView iv_number2;
    private TextView iv_number3;
    private TextView iv_number4;

    /**
     * Empty until the first four digits are entered; the second entry is compared with it.
     */
    private String firstNumber = "";    //第一次输入的密码数字
    /**
     * While true, onItemClick ignores every key. It is set during the error shake and cleared by
     * resetState.
     */
    boolean inputLocked = false;
    /**
     * 1 while the password is entered the first time, 2 while it is being confirmed.
     */
    private int step = 1;
    /**
     * Box that the next digit goes into, from 1 to 4. It wraps back to 1 after the fourth digit.
     */
    private int currentSlot = 1;
    private TextView tipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_lock_number_setup);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {
        gv_input_number = (GridView) findViewById(R.id.gv_input_number);
        ll_input_show_numer = (LinearLayout) findViewById(R.id.ll_input_show_numer);
        iv_number1 = (TextView) findViewById(R.id.iv_number1);
        iv_number2 = (TextView) findViewById(R.id.iv_number2);
        iv_number3 = (TextView) findViewById(R.id.iv_number3);
        iv_number4 = (TextView) findViewById(R.id.iv_number4);
        tipsText = (TextView) findViewById(R.id.tv_progress_setuptips);
        tipsText.setText(R.string.applock_number_pw_setup1_tips);

        // The key order in the grid decides the digits in onItemClick: positions 0 to 8 are 1 to
        // 9, position 10 is 0 and position 11 is delete.
        ArrayList<KeypadKey> labels = new KeypadKey().buildKeys();
        KeypadAdapter keyPadAdapter = new KeypadAdapter(this.context, labels, false);
        gv_input_number.setAdapter(keyPadAdapter);
        gv_input_number.setOnItemClickListener(this);
    }

    //获取当前的密码
    private String getLockPatternString() {
        // Box texts are joined in order, so digits 4, 7, 0, 2 give "4702". An empty box adds
        // nothing and gives a shorter string.
        String f1 = iv_number1.getText().toString().trim();
        String f2 = iv_number2.getText().toString().trim();
        String f3 = iv_number3.getText().toString().trim();
        String f4 = iv_number4.getText().toString().trim();
        String currentPassword = f1 + f2 + f3 + f4;
        return currentPassword;
    }

    /**
     * Clears all four boxes and sends the next digit to box one. The tip depends on step, so
     * callers must set step first.
     */
    private void resetInput() {
        if (step == 1) {
            tipsText.setText(R.string.applock_number_pw_setup1_tips);
        } else {
            tipsText.setText(R.string.applock_number_pw_setup2_tips);
        }

        iv_number1.setText("");
        iv_number2.setText("");
        iv_number3.setText("");
        iv_number4.setText("");
        iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        currentSlot = 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击item
        if (!inputLocked) {
            // Position 9 matches neither this branch nor the delete key, so it does nothing here.
            if ((position < 9) || (position == 10)) { //输入密码

                // Position 10 maps to "0" and every other position to itself plus one, so position
                // 4 gives "5".
                String positionNumber = position == 10 ? "0" : String.valueOf(position + 1); // key 10 is "0"
                if (currentSlot == 1) {
                    iv_number1.setText(positionNumber);
                    iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_cover);
                    currentSlot = 2;
                } else if (currentSlot == 2) {
                    iv_number2.setText(positionNumber);
                    currentSlot = 3;
                    iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_cover);

                } else if (currentSlot == 3) {
                    currentSlot = 4;
                    iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_cover);
                    iv_number3.setText(positionNumber);

                } else if (currentSlot == 4) {
                    // The fourth digit completes an entry, so the slot wraps to 1 and step decides
                    // what happens to the entry.
                    currentSlot = 1;
                    iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_cover);
                    iv_number4.setText(positionNumber);

                    if (step == 1) {
                        //存储第一次的密码
                        final String number = getLockPatternString();
                        // The first entry is kept and the boxes are cleared after 100 ms, which
                        // leaves the fourth digit visible briefly.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                firstNumber = number;
                                step = 2;
                                resetInput();
                            }
                        }, 100);


                    } else {
                        String number = getLockPatternString();
                        // A matching second entry is stored and returned to the caller. Any other
                        // value, such as "1243" after "1234", starts the shake.
                        if (firstNumber.equals(number)) {
                            PrefsHelper.putString(context, "lock_key_number", number);
                            Intent intent = new Intent();
                            intent.putExtra("isSuccess", true);
                            setResult(1000, intent);
                            finish();
                        } else {
                            playErrorShake();
                        }

                    }


                }
            }
            if (position == 11) {//点击删除
                // currentSlot points one past the last filled box. After three digits it is 4, so
                // delete clears the third box; at slot 1 nothing is cleared.
                if (currentSlot == 5) {
                    currentSlot = 4;
                    iv_number4.setText("");
                    iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_default);
                } else if (currentSlot == 4) {
                    iv_number3.setText("");
                    currentSlot = 3;
                    iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_default);
                } else if (currentSlot == 3) {
                    currentSlot = 2;
                    iv_number2.setText("");
                    iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_default);
                } else if (currentSlot == 2) {
                    currentSlot = 1;
                    iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_default);
                    iv_number1.setText("");
                }
            }
        }


    }

    /**
     * Full restart: back to step one with empty boxes and keys enabled, so the first entry must be
     * typed again.
     */
    private void resetState() {
        step = 1;
        resetInput();
        inputLocked = false;
    }

    /**
     * Kept in a field so that a later shake can cancel a recovery animation that is still running.
     */
    private TranslateAnimation mRecoverAnimation;

    /**
     * Shakes the input row, then starts the setup over.
     */
    private void playErrorShake() {
        // Input stays locked for the whole animation, so no digits land in the boxes before the
        // reset.
        inputLocked = true;
        iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_default);

        if (mRecoverAnimation != null) {
            mRecoverAnimation.cancel();
        }
        // The first animation plays on the box row and, when it ends, the recovery animation runs.
        // Only when that ends does resetState unlock input.
        TranslateAnimation shake1 = (TranslateAnimation) AnimationUtils.loadAnimation(context,
                R.anim.applock_set_num_psw_erro1);
        mRecoverAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(context,
                R.anim.applock_set_num_psw_erro2);
        ll_input_show_numer.startAnimation(shake1);
        shake1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_input_show_numer.startAnimation(mRecoverAnimation);
                mRecoverAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetState();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }


}
