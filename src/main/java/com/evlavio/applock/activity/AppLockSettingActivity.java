/*
 * Shows and edits the app lock settings kept in PrefsHelper: screen-off locking, image or number
 * lock method, the intruder-camera switch with its wrong-password count, the lock email and the
 * leave time. initViews binds the views, restores the screen-lock switch and error count, and
 * sends clicks to onClick. onResume reloads the email, camera switch, lock method and leave time
 * each time the page returns. onClick either flips a stored boolean and mirrors it on a checkbox,
 * or opens a setup activity or a dialog; setup results come back through onActivityResult, which
 * stores lock_method and checks exactly one of the two method boxes.
 */
package com.evlavio.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovio.clean.base.BaseActivity;
import com.evlavio.applock.dialog.ErrorCountDialog;
import com.evlavio.applock.dialog.LeftTimeDialog;
import com.evlavio.applock.util.BannerUtils;
import com.evlavio.applock.util.PrefsHelper;
import com.melnovio.clean.utils.ToastUtil;
import com.dravotor.xianxia.R;

public class AppLockSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The two lock-method boxes are kept exclusive: a lock_method of 0 checks the image box, any
	 * other value checks the number box.
	 */
	private CheckBox cb_img_lock,cb_num_lock;
	private RelativeLayout rl_setting_email,rl_setting_modifyps,rl_setting_img_lock,rl_setting_num_lock;
	private TextView tv_setting_email;

	private RelativeLayout rl_setting_screened_lock;
	private CheckBox cb_screened_lock_checked;

	/**
	 * Mirrors the stored is_open_camara flag, which also decides whether the error-count row is
	 * enabled.
	 */
	private CheckBox cb_ps_erro_checked;
	
	/**
	 *  when checkBox clicked,it affects under word color change 
	 */
	private TextView tv_setting_open_ps_erro_title,tv_setting_open_ps_erro_count_title,tv_ps_erro_count;
	private RelativeLayout rl_setting_ps_erro_lock,rl_setting_ps_erro_count_lock;

	/**
	 * Leave-time row: the text shows the stored choice and is hidden when the feature is off.
	 */
	private TextView tv_left_time;
	private RelativeLayout rl_setting_left_time;
	private CheckBox cb_left_time_checked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_activity_setting);
		BannerUtils.setBannerLeftButton(this, getString(R.string.applock_setting));
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1000 && data != null){
			boolean isSuccess = data.getBooleanExtra("isSuccess", false);
			if(isSuccess){
			ToastUtil.showToastShort(this.context, getString(R.string.applock_number_ps_set_success));
			PrefsHelper.putInt(context, "lock_method", 1);
			cb_img_lock.setChecked(false);
			cb_num_lock.setChecked(true);
			}
		} else if(resultCode == 2000 && data != null){
			PrefsHelper.putInt(context, "lock_method", 0);
			cb_img_lock.setChecked(true);
			cb_num_lock.setChecked(false);
		}
	}

	@Override
	public void initViews() {
		//显示或隐藏入侵报告的提示栏
		if(getIntent().getBooleanExtra("isErroPhoto", false)){
			findViewById(R.id.ll_setting_erro_photo_top).setVisibility(View.GONE);
		}else {
			findViewById(R.id.ll_setting_erro_photo_top).setVisibility(View.VISIBLE);
		}
		
		tv_setting_email = (TextView) findViewById(R.id.tv_setting_email);
		
		rl_setting_email = (RelativeLayout) findViewById(R.id.rl_setting_email);
		rl_setting_modifyps = (RelativeLayout) findViewById(R.id.rl_setting_modifyps);
		rl_setting_img_lock = (RelativeLayout) findViewById(R.id.rl_setting_img_lock);
		rl_setting_num_lock = (RelativeLayout) findViewById(R.id.rl_setting_num_lock);
		
		rl_setting_ps_erro_lock = (RelativeLayout) findViewById(R.id.rl_setting_ps_erro_lock);
		rl_setting_ps_erro_count_lock = (RelativeLayout) findViewById(R.id.rl_setting_ps_erro_count_lock);
		rl_setting_screened_lock = (RelativeLayout) findViewById(R.id.rl_setting_screened_lock);
		
		rl_setting_left_time = (RelativeLayout) findViewById(R.id.rl_setting_left_time);
		cb_left_time_checked = (CheckBox) findViewById(R.id.cb_left_time_checked);
		cb_screened_lock_checked = (CheckBox) findViewById(R.id.cb_screened_lock_checked);
		cb_img_lock = (CheckBox) findViewById(R.id.cb_img_lock_checked);
		cb_num_lock = (CheckBox) findViewById(R.id.cb_number_lock_checked);
		
		
		//各项的点击事件
		rl_setting_modifyps.setOnClickListener(this);
		rl_setting_email.setOnClickListener(this);
		cb_img_lock.setOnClickListener(this);
		cb_num_lock.setOnClickListener(this);
		rl_setting_img_lock.setOnClickListener(this);
		rl_setting_num_lock.setOnClickListener(this);
		
		rl_setting_screened_lock.setOnClickListener(this);
		cb_screened_lock_checked.setOnClickListener(this);
		
		rl_setting_left_time.setOnClickListener(this);
		cb_left_time_checked.setOnClickListener(this);
		
		// The screen-off lock counts as on when nothing has been stored yet.
		boolean isCheckedScreen = PrefsHelper.getBoolean(context, "screen_locked", true);
		cb_screened_lock_checked.setChecked(isCheckedScreen);
		
		cb_ps_erro_checked = (CheckBox) findViewById(R.id.cb_ps_erro_checked);
		tv_setting_open_ps_erro_count_title = (TextView) findViewById(R.id.tv_setting_open_ps_erro_count_title);
		tv_setting_open_ps_erro_title = (TextView) findViewById(R.id.tv_setting_open_ps_erro_title);
		tv_ps_erro_count = (TextView) findViewById(R.id.tv_ps_erro_count);
		tv_left_time = (TextView) findViewById(R.id.tv_left_time);
		//记录上次设置
		int erroCount = PrefsHelper.getInt(context, "input_psw_erro_count", 2);
		tv_ps_erro_count.setText(getString(R.string.applock_erro_count, erroCount));
		
	}
	
	/**
	 * control the color and enable state of controls
	 * @param isEnable
	 */
	private void updatePsErroItems(boolean isEnable) {
		if(isEnable){
			tv_setting_open_ps_erro_count_title.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));
			tv_setting_open_ps_erro_title.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));
			tv_ps_erro_count.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));
			rl_setting_ps_erro_count_lock.setEnabled(true);
			rl_setting_ps_erro_count_lock.setOnClickListener(this);
		} else {
			tv_setting_open_ps_erro_title.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));
			tv_setting_open_ps_erro_count_title.setTextColor(getResources().getColor(R.color.applock_secondary_textcolor));
			tv_ps_erro_count.setTextColor(getResources().getColor(R.color.applock_secondary_textcolor));
			rl_setting_ps_erro_count_lock.setEnabled(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String lockEmail = PrefsHelper.getString(context, "lock_pri_email");
		
		tv_setting_email.setText(getString(R.string.applock_setting_email_title)+lockEmail);
		
		//摄像头功能开关
		boolean isChecked = PrefsHelper.getBoolean(context, "is_open_camara");
		cb_ps_erro_checked.setChecked(isChecked);
		updatePsErroItems(isChecked);
		
		rl_setting_ps_erro_lock.setOnClickListener(this);
		cb_ps_erro_checked.setOnClickListener(this);
		
		if(0 == PrefsHelper.getInt(context, "lock_method")){
			cb_img_lock.setChecked(true);
			cb_num_lock.setChecked(false);
		} else {
			cb_img_lock.setChecked(false);
			cb_num_lock.setChecked(true);
		}
		
		refreshLeftTime();
		
	}
	
	/**
	 * Reads whether the leave-time feature is on (default true) and its stored label (default the
	 * 3-minute string). It runs from onResume and after the leave-time dialog closes, so the row
	 * matches storage.
	 */
	public void refreshLeftTime(){
		boolean isShowLeftTime = PrefsHelper.getBoolean(context,"app_lock_left_time_is_open",true);
		if(isShowLeftTime){
			tv_left_time.setText(PrefsHelper.getString(context,"app_lock_left_time_str",context.getString(R.string.applock_left_time_3m)));
			tv_left_time.setVisibility(View.VISIBLE);
			cb_left_time_checked.setChecked(true);
		}else {
			tv_left_time.setVisibility(View.GONE);
			cb_left_time_checked.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		PrefsHelper.getInt(context, "lock_method");
		switch (v.getId()) {
		
		case R.id.rl_setting_screened_lock:
		case R.id.cb_screened_lock_checked:			
			// Flips the stored value, not the box's own state, then sets the box to the new value.
			// For example, a stored true or unset value becomes false and the box is unchecked.
			if(!PrefsHelper.getBoolean(context, "screen_locked", true)){
				PrefsHelper.putBoolean(context, "screen_locked", true);
				cb_screened_lock_checked.setChecked(true);
			} else {
				PrefsHelper.putBoolean(context, "screen_locked", false);
				cb_screened_lock_checked.setChecked(false);
			}
			break;
			
		case R.id.rl_setting_ps_erro_lock:
		case R.id.cb_ps_erro_checked:
			// Same toggle for the intruder camera: the negated value is stored, shown on the box
			// and used to enable or disable the error-count row.
			boolean isChecked = PrefsHelper.getBoolean(context, "is_open_camara");
			PrefsHelper.putBoolean(context, "is_open_camara", !isChecked);
			cb_ps_erro_checked.setChecked(!isChecked);
			updatePsErroItems(!isChecked);
			break;
		case R.id.rl_setting_modifyps:
			// Opens the setup screen for the current method: 1 opens the number setup, any other
			// value opens the image setup with isModify. No result is requested, so lock_method
			// stays as it is.
			int loackMethod3 = PrefsHelper.getInt(context, "lock_method");
			if(1 == loackMethod3){
				Intent intent5 = new Intent(context, SetupNumberPsActivity.class);
				startActivity(intent5);
			} else {
				Intent intent5 = new Intent(context, SetupImgActivity.class);
				intent5.putExtra("isModify", true);
				startActivity(intent5);
			}
			break;
		
		case R.id.rl_setting_email:
			Intent intent = new Intent(context, SetupEmailActivity.class);
			intent.putExtra("isModify", true);
			startActivity(intent);
			break;
			
		case R.id.rl_setting_img_lock:
		case R.id.cb_img_lock_checked:
			// Picking the image method does not store lock_method yet. It is saved only when the
			// setup returns resultCode 2000; otherwise the next onResume resets the boxes.
			Intent intent2 = new Intent(context, SetupImgActivity.class);
			intent2.putExtra("isModify", true);
			startActivityForResult(intent2, 200);
			break;
			
		case R.id.rl_setting_num_lock:
		case R.id.cb_number_lock_checked:
			// The number method is stored only on resultCode 1000 with isSuccess true.
			Intent intent3 = new Intent(context, SetupNumberPsActivity.class);
			startActivityForResult(intent3, 100);
			break;
			
		case R.id.rl_setting_ps_erro_count_lock:
			// The chosen count is saved under the key read in initViews and shown at once; this
			// listener leaves onSelectionDone empty.
			ErrorCountDialog countDialog = new ErrorCountDialog(context);
			countDialog.setListener(new SelectionListener() {
				
				@Override
				public void onSelectionDone() {
					
				}
				
				@Override
				public void onErrorCountSelected(int count) {
					PrefsHelper.putInt(context, "input_psw_erro_count", count);
					tv_ps_erro_count.setText(getString(R.string.applock_erro_count, count));
					ToastUtil.showToastShort(context, getString(R.string.applock_start_reveal_intruders_success_tips));
				}
			});
			countDialog.show();
			break;
			
		case R.id.rl_setting_left_time:
		case R.id.cb_left_time_checked:
			// Only onSelectionDone is used: after the dialog closes, the row is redrawn from
			// storage, so it shows whatever the dialog saved.
			LeftTimeDialog leftTimeDialog  = new LeftTimeDialog(context,R.style.appLockDialog);
			leftTimeDialog.setListener(new SelectionListener() {
				
				@Override
				public void onSelectionDone() {
					refreshLeftTime();
				}
				
				@Override
				public void onErrorCountSelected(int count) {
					
				}
			});
			leftTimeDialog.show();
			break;
			
		default:
			break;
		}
		
	}
	
}
