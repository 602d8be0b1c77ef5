/*
 * Shows a swipeable pager of images from the list held by MyApplication, starting at the index
 * given in the "currentIndex" extra. initViews decodes every image up front into its own
 * ImageView, and the adapter only adds and removes these prebuilt views. The banner shows the page
 * number over the total and is updated by onPageSelected.
 */
package com.evlavio.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.base.BaseActivity;
import com.evlavio.applock.mode.ImageRecord;
import com.evlavio.applock.util.BannerUtils;
import com.melnovio.clean.utils.BitmapUtils;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

public class ShowPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private ImageView[] photoViews;
    private int currentIndex;
    private int total;
    private ArrayList<ImageRecord> photoList;
    private String currentPath;
    private int thumbWidth;
    private ImageView[] cachedViews;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_shwophoto);
    }


    @Override
    public void initViews() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Images are decoded for a third of the screen width, for example 360 px on a 1080 px
        // screen. If the scaled decode returns null, the file is decoded at full size.
        thumbWidth = width / 3;
        Intent intent = getIntent();
        photoList = MyApplication.getInstance().getLockedApps();
        currentIndex = intent.getIntExtra("currentIndex", 0);
        total = photoList.size();
        // Pages are counted from one, so index 2 of 5 shows "3/5".
        BannerUtils.setBannerLeftButton(this, (currentIndex + 1) + "/" + total);

        pager = (ViewPager) findViewById(R.id.viewPager);
        photoViews = new ImageView[photoList.size()];

        // One view per record is built here, so every decoded image stays attached to its view for
        // the whole life of the screen.
        for (int i = 0; i < photoViews.length; i++) {
            ImageView iv = new ImageView(this);
            photoViews[i] = iv;
            ImageRecord record = photoList.get(i);
            String path1 = record.path;
            Bitmap bitmap = BitmapUtils.decodeScaledBitmap(path1, thumbWidth);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(record.path);
            }
            iv.setImageBitmap(bitmap);

        }

        pager.setAdapter(new MyAdapter());
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(currentIndex);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the banner in step with swipes, again counting from one.
        BannerUtils.setBannerLeftButton(this, (arg0 + 1) + "/" + total);

    }


    //ViewPager适配器
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoViews.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself, so the page key and the view are compared
            // by identity.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(photoViews[position]);
        }

        /**
         * The views are reused from photoViews, so a page removed in destroyItem can be added back
         * later. For positions below the array length the modulo leaves the index unchanged.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(photoViews[position % photoViews.length], 0);
            return photoViews[position % photoViews.length];
        }
    }
}
