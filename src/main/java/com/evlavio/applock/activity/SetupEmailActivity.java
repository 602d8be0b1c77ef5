/*
 * Collects and stores the recovery email under "lock_pri_email". When started with a "lock_key"
 * extra, it also saves that key as the pattern password, returns result 10000 with "setSuccess"
 * set to true and raises AppLockMainActivity.needReload. Without that extra it only updates the
 * email and closes. An "isModify" extra hides the setup title block.
 */
package com.evlavio.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnovio.clean.base.BaseActivity;
import com.evlavio.applock.util.BannerUtils;
import com.evlavio.applock.util.PrefsHelper;
import com.melnovio.clean.utils.ToastUtil;
import com.evlavio.applock.view.LockPatternView;
import com.dravotor.xianxia.R;

import java.util.List;
import java.util.regex.Pattern;

public class SetupEmailActivity extends BaseActivity {

    private static final String TAG = "SetupImgActivity";

    private LockPatternView patternView;

    private TextView emailInput;
    private boolean emailVerified = false;
    private String lockKey;
    private List<LockPatternView.PatternCell> cells;
    private int inputCount;
    private TextView finishButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // lockKey is null when the extra is absent, and that case is treated below as changing
        // only the email.
        lockKey = getIntent().getStringExtra("lock_key");

        setContentView(R.layout.applock_activity_setemail);

        findViewById(R.id.banner_layout).setVisibility(View.GONE);
        BannerUtils.setBannerLeftButton(this, R.string.applock_setup_lock_title);

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean isModify = intent.getBooleanExtra("isModify", false);
            // isModify defaults to false, so the title block stays visible unless the caller asks
            // to hide it.
            if (isModify) {
                View ll_email_setup_title = findViewById(R.id.ll_email_setup_title);
                ll_email_setup_title.setVisibility(View.GONE);
            }
        }

        emailInput = (TextView) findViewById(R.id.et_priv_email);
        finishButton = (TextView) findViewById(R.id.tv_setemail_finish);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailInput.getText().toString().trim();

                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showToastShort(context, getString(R.string.applock_email_is_uncorrect_tips));

                    return;
                }

                if (!isValidEmail(email)) {
                    ToastUtil.showToastShort(context, getString(R.string.applock_email_is_uncorrect_tips));

                } else {

                    // An empty or absent key means only the email changes, and no result is set
                    // for the caller.
                    if (TextUtils.isEmpty(lockKey)) { // 电子邮箱的修改

                        PrefsHelper.putString(context, "lock_pri_email", email);
                        ToastUtil.showToastShort(context, getString(R.string.applock_lock_modify_email_finish));

                        finish();
                    } else {  // 新邮箱的设置
                        PrefsHelper.putString(context, "lock_pri_email", email);
                        // The pattern key is saved only here, together with a valid email, so a
                        // new pattern is not stored until an address is accepted.
                        PrefsHelper.putString(context, "lock_key", lockKey); // 图片加密密码保存

                        Intent intent1 = new Intent();
                        intent1.putExtra("setSuccess", true);
                        setResult(10000, intent1);

                        // This static flag is raised for AppLockMainActivity alongside the success
                        // result.
                        AppLockMainActivity.needReload = true;
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Uses the same pattern as LostPswInputEmailActivity, so any address saved here also passes
     * the format check during recovery.
     */
    public boolean isValidEmail(String email) {
        if (email != null && !"".equals(email)) {
            Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
            return pattern.matcher(email).matches();

        }
        return false;
    }


}
