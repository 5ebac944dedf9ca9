/*
 * Feeds a ViewPager with pages drawn from a list of prebuilt views plus their titles. Each view is
 * added to the container when its page is created, removed when it is destroyed, and serves as its
 * own page key.
 */
package com.talmelor.antivirus.duplicatefiles;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ResultPagerAdapter extends PagerAdapter {
	
	private int count;
	private List<View> views;
	private List<String> titles;
	private ViewGroup parent;
	
	public ResultPagerAdapter(List<String> titles) {
		this.titles = titles;
	}
	
	public void setViews(List<View> views) {
		this.views = views;
        // A null list gives zero pages, so setViews must be called before the pager shows
        // anything.
        this.count = (this.views != null) ? (this.views.size()) : 0;
	}
	
	@Override
	  public void destroyItem(ViewGroup container, int position, Object object) { 
	    container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	 public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
	 
	@Override
	 public Object instantiateItem(ViewGroup container, int position) {
		 parent = container;
	     container.addView(views.get(position));     
	     return views.get(position);  
	 }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works here because instantiateItem returns the view itself.
		return view == object;
	}
}
