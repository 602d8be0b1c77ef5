/*
 * Lets the user recover a lost lock by entering the recovery email. After an emptiness and format
 * check, the text must equal the address stored under "lock_pri_email". On a match, the stored
 * "lock_method" picks the next screen: SetupNumberPsActivity when it is 1, otherwise
 * SetupImgActivity with "isModify" set. When that screen returns 2000 or 1000, this screen returns
 * 1000 to its own caller and closes.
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

public class LostPswInputEmailActivity extends BaseActivity {

    private static final String TAG = "SetupImgActivity";

    private LockPatternView patternView;

    private TextView emailInput;
    private boolean emailVerified = false;
    private String savedKey;
    private List<LockPatternView.PatternCell> cells;
    private int inputCount;
    private TextView resetButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.applock_activity_lostpsw_inputemail);

        BannerUtils.setBannerLeftButton(this, R.string.applock_lost_pws);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both success codes from the setup screens become 1000, which is the code
        // LocalNumLockActivity checks before showing its reset toast.
        if (resultCode == 2000 || resultCode == 1000) {
            Intent intent = new Intent();
            setResult(1000, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initViews() {
        emailInput = (TextView) findViewById(R.id.et_priv_email);
        resetButton = (TextView) findViewById(R.id.tv_reset_pws);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailInput.getText().toString().trim();

                // Empty input and a badly formed address show the same tip.
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showToastShort(context, getString(R.string.applock_email_is_uncorrect_tips));

                    return;
                }

                if (!isValidEmail(email)) {
                    ToastUtil.showToastShort(context, getString(R.string.applock_email_is_uncorrect_tips));
                    return;
                }

                String savedEmail = PrefsHelper.getString(context, "lock_pri_email");
                // The comparison is exact and case-sensitive after trimming, so an address typed
                // with different letter case is refused.
                if (email.equals(savedEmail)) {
                    int lock_method = PrefsHelper.getInt(context, "lock_method");
                    // Only the value 1 opens the PIN setup; any other stored value opens the
                    // pattern setup.
                    if (lock_method == 1) { // 跳转到数字密码的界面
                        Intent intent = new Intent(context, SetupNumberPsActivity.class);
                        startActivityForResult(intent, 100);
                    } else {
                        Intent intent = new Intent(context, SetupImgActivity.class);
                        intent.putExtra("isModify", true);
                        startActivityForResult(intent, 200);
                    }

                } else {
                    ToastUtil.showToastShort(context, getString(R.string.applock_email_erro_not_reset_psw_tips));
                }
            }
        });
    }

    /**
     * Requires word characters, an @, and at least one dot-separated part after the @. Runs of
     * word characters may be joined by -, + or . before the @ and by - or . after it. For example,
     * a local part like a.b is accepted, while a domain with no dot is rejected.
     */
    public boolean isValidEmail(String email) {
        if (email != null && !"".equals(email)) {
            Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
            return pattern.matcher(email).matches();

        }
        return false;
    }


}
