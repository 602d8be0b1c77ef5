package com.melnovio.clean.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melnovio.clean.base.BaseFragmentActivity;
import com.melnovio.clean.fragment.WhiteListSystemFragment;
import com.melnovio.clean.fragment.WhiteListUserFragment;
import com.melnovio.clean.utils.BannerUtils;
import com.dravotor.xianxia.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

/**
 * Pager with two white-list tabs, user apps at index 0 and system apps at index 1. Tabs and pages
 * are kept in sync in both directions.
 */
public class ProcessWhiteListActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView tabOne;
	private TextView tabTwo;

	private ViewPager viewPager;
	private UnderlinePageIndicator underlineIndicator;
	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_whitelist);
		BannerUtils.setBannerTitleWithBack(activity, R.string.activity_process_whitelist);
	}

	@Override
	public void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabOne = (TextView) findViewById(R.id.tv_tab_1);
		tabTwo = (TextView) findViewById(R.id.tv_tab_2);
		tabOne.setOnClickListener(this);
		tabTwo.setOnClickListener(this);

		underlineIndicator = (UnderlinePageIndicator) findViewById(R.id.underline_indicator);
		fragments = new ArrayList<Fragment>();
		// The order here must match the indices used by selectTab and onClick.
		fragments.add(new WhiteListUserFragment());
		fragments.add(new WhiteListSystemFragment());
		FragmentAdapter mAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(0);
		// The initial tab is set by hand because the page listener is registered after
		// setCurrentItem.
		selectTab(0);
		underlineIndicator.setViewPager(viewPager);
		underlineIndicator.setFades(false);
		underlineIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
		underlineIndicator.setSelectedColor(0xFF49EDFD);
		// The listener goes on the indicator, since setViewPager makes the indicator the pager's
		// listener and forwards events on.
		underlineIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				selectTab(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Positions other than 0 or 1 leave both tabs unchanged.
	 */
	private void selectTab(int position) {
		switch (position) {
		case 0:
			tabOne.setSelected(true);
			tabTwo.setSelected(false);
			break;
		case 1:
			tabOne.setSelected(false);
			tabTwo.setSelected(true);
			break;

		}
	}

	public class FragmentAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;

		public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_tab_2:
			viewPager.setCurrentItem(1);
			break;
		}
	}
}
