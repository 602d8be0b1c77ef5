/*
 * Lists intruder photos saved as .data files in the app's external img folder, as a grid of square
 * thumbnails labelled with their time and marked New or Old. initViews asks ImageRecord whether
 * records exist, empties that list, hands it to PhotoAdapter and calls loadPhotos. A background
 * thread then decodes each file and posts it to the main thread, where the list is resorted and
 * the grid refreshed. Showing a photo in the grid renames its file with an old prefix, which is
 * how later loads tell new photos from seen ones. The banner menu opens settings or deletes the
 * listed files, and a tap opens the photo viewer.
 */
package com.evlavio.applock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.quickaction.ActionItem;
import com.evlavio.applock.util.BannerUtils;
import com.melnovio.clean.utils.BitmapUtils;
import com.evlavio.applock.util.DisplayUtils;
import android.media.ThumbnailUtils;
import com.evlavio.applock.mode.ImageRecord;
import com.dravotor.xianxia.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 *入侵记录的展示界面
 */
public class CamaraPsErroActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private GridView gv_erro_photo;
	private PhotoAdapter adapter;
	private FrameLayout fl_no_photo;
	private WindowManager windowManager;
	private int width,height;
	private QuickActionPopup popupWindow;
	private View bannerView;
	/**
	 * Created with the activity on the main thread, so runnables posted from the loader thread run
	 * there and may change the adapter.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_activity_camera_psw_erro);
		BannerUtils.setBannerLeftButton(this, getString(R.string.applock_app_camar_title_left));

	}

	/**
	 * Adapter over a list it shares with the activity: loadPhotos adds to it, and the delete
	 * action and the viewer read it.
	 */
	class PhotoAdapter extends BaseAdapter {

		private final ArrayList<ImageRecord> photos;

		public PhotoAdapter(ArrayList<ImageRecord> photos) {
			this.photos = photos;
		}
		
		public ArrayList<ImageRecord> getPhotos(){
			return photos;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			if (itemView == null) {
				itemView = View.inflate(context, R.layout.applock_item_photo_gridview, null);
			}
			ImageView imageview = (ImageView) itemView.findViewById(R.id.item_photo_iv);
			TextView tv_time = (TextView) itemView.findViewById(R.id.item_time_tv);

			ImageRecord record = photos.get(position);

			imageview.setImageBitmap(record.thumbnail);
			
			//修改文件名
			File oldfile = new File(record.path);
			String oldName = oldfile.getName();
			if (!oldName.contains("old")) {
				String newName = "old" + oldName;
				oldfile.renameTo(new File(oldfile.getParentFile()+"/" +newName));

				photos.get(position).path = oldfile.getParentFile()+"/" + newName;
			}
			
			if(record.fresh){
				tv_time.setTextColor(Color.RED);
				tv_time.setText(record.date+"(New)");
				
			} else {
				tv_time.setText(record.date+"(Old)");
				tv_time.setTextColor(context.getResources().getColor(R.color.applock_primary_textcolor_2));
			}
			return itemView;
		}
	}

	@Override
	public void initViews() {
		fl_no_photo = (FrameLayout) findViewById(R.id.fl_no_photo);
		gv_erro_photo = (GridView) findViewById(R.id.gv_erro_photo);

		// 图片的数据集合
		ArrayList<ImageRecord> photos = ImageRecord.getInstance().loadRecords(this.context, true);
		
		boolean hasPhoto = false;
		if (photos != null && photos.size() > 0) {
			fl_no_photo.setVisibility(View.GONE);
			gv_erro_photo.setVisibility(View.VISIBLE);
			photos.clear();
			
			adapter = new PhotoAdapter(photos);
			gv_erro_photo.setAdapter(adapter);
			
			hasPhoto = true;
			loadPhotos();
		} else {
			fl_no_photo.setVisibility(View.VISIBLE);
			gv_erro_photo.setVisibility(View.GONE);
		}
		gv_erro_photo.setOnItemClickListener(this);
		
		bannerView = findViewById(R.id.banner_more);
		// The menu is built before loading finishes, so its delete item depends on hasPhoto, not
		// on how many files loadPhotos reads.
		showPopupMenu(bannerView,hasPhoto);
		bannerView.setVisibility(View.VISIBLE);
		bannerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.show();
			}
		});

	}
	
	public void loadPhotos() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each thumbnail is a square one third of the screen width: the bitmap is decoded
				// scaled to that width, then center-cropped to width by width.
				int screenWidth = DisplayUtils.getScreenWidth(context);
				screenWidth = screenWidth / 3;
				int screenHeight = DisplayUtils.getScreenHeight(context);
				
				File file = context.getExternalFilesDir("img");
				if (!file.exists()) {
				} else {
					if (file.listFiles().length > 0) {
						File[] files = file.listFiles();
						for (int i = 0; i < files.length; i++) {
							File child = files[i];
							if (child.isFile() && child.getName().endsWith(".data")) {
								final ImageRecord record = new ImageRecord();
								
								record.path = child.getAbsolutePath();

								Bitmap bitmap = BitmapUtils.decodeScaledBitmap(record.path,screenWidth);
								
								record.thumbnail = ThumbnailUtils.extractThumbnail(bitmap,screenWidth,screenWidth);
								
								// The name without its extension must be a millisecond timestamp,
								// optionally after a three-letter old prefix. For example,
								// old12345.data gives old12345, then 12345 with fresh false, while
								// 12345.data stays fresh. Any other text makes parseLong throw on
								// this thread.
								String childName = record.path.substring(record.path.lastIndexOf("/")+1, record.path.lastIndexOf("."));;
								if(childName.contains("old")){
									record.fresh = false;
									
									childName= childName.substring(3);
								}else {
									record.fresh = true;
								}
								long time = Long.parseLong(childName);
								Date date = new Date(time);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								record.date = sdf.format(date);
								
								// Records are added one at a time on the main thread, and the
								// whole list is resorted after each add, so the grid fills in
								// order while loading.
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										adapter.getPhotos().add(record);
										Collections.sort(adapter.getPhotos(), photoComparator);
										adapter.notifyDataSetChanged();
									}
								});
							}
						}
					}
				}
				
			}
		}).start();
	}
	
	
	// New records first, then by date text in descending order
	private Comparator<ImageRecord> photoComparator = new Comparator() {

		@Override
		public int compare(Object o1, Object o2) {
			
			return compareRecords((ImageRecord)o1,(ImageRecord)o2);
		}
		
		// The date is compared as "yyyy/MM/dd HH:mm:ss" text, which sorts by time.
		public int compareRecords(ImageRecord o1,ImageRecord o2){
			// Fresh before old: a fresh o1 against an old o2 gives -1, and the reverse gives 1.
			// Two records of the same kind compare by date text, negated, so the later time comes
			// first.
			int retVal = 0;
			
			if(o1.fresh){
				if(!o2.fresh){
					retVal = -1;
				}else if(o1.fresh && o2.fresh){
					retVal = o1.date.compareTo(o2.date)*-1;
				}
				
			}else {
				if(o2.fresh){
					retVal = 1;
				}else if(!o1.fresh && !o2.fresh){
					retVal = o1.date.compareTo(o2.date)*-1;
				}
			}
			
			return retVal;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(adapter!=null){
			ArrayList<ImageRecord> photos = adapter.getPhotos();
			Intent intent = new Intent(context,ShowPhotoActivity.class);
			MyApplication.getInstance().setLockedApps(photos);
			intent.putExtra("currentIndex", position);
			startActivity(intent);
		}
	}
	
	/**
	 * Builds a new popup each time it is called; the delete item is added only when hasRecords is
	 * true.
	 */
	private void showPopupMenu(View anchor,boolean hasRecords) {
		popupWindow = new QuickActionPopup(anchor);
		
		ActionItem settingAction = new ActionItem();
		settingAction.setTitle(getString(R.string.applock_setting));
		settingAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AppLockSettingActivity.class);
				intent.putExtra("isErroPhoto", true);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		popupWindow.addAction(settingAction);
		
		if(hasRecords){
			ActionItem deleteAllAction = new ActionItem();
			deleteAllAction.setTitle(getString(R.string.applock_delete_all_photo));
			deleteAllAction.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletes the file of each listed record and shows the empty view; the adapter
					// list itself is not cleared. The menu is then rebuilt without the delete
					// item.
					if(adapter!=null && adapter.getPhotos()!=null && adapter.getPhotos().size()> 0){
						for(int i = 0;i<adapter.getPhotos().size();i++){
							File file = new File(adapter.getPhotos().get(i).path);
							file.delete();
						}
						fl_no_photo.setVisibility(View.VISIBLE);
						gv_erro_photo.setVisibility(View.GONE);
					}
					popupWindow.dismiss();
					showPopupMenu(bannerView,false);
				}
			});
			popupWindow.addAction(deleteAllAction);

		}

		// Puts the window opacity back to full when the menu closes.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}
	
	public void setWindowAlpha(float alpha){
		final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}
	
}
