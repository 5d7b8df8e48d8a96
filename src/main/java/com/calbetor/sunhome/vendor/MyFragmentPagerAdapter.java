/*
 * Feeds the main screen's ViewPager from a fixed list of fragments. A position maps straight to
 * the list index, and the page count is the list size.
 */
package com.calbetor.sunhome.vendor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 对activity中的ViewPager进行适配
 *
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter{
	ArrayList<Fragment> mListFragment;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		mListFragment = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mListFragment.get(position);
	}

	
	
	@Override
	public int getCount() {
		return mListFragment.size();
	}

}
