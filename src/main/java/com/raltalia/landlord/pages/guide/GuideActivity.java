/*
 * Shows a swipeable run of full-screen guide images with a row of dot indicators, and clears the
 * "isFirst" preference so that StartActivity skips this screen on later launches. inflaterView
 * turns each drawable into one page view held in mViewList, which the inner adapter serves by
 * position and which also sets how many dots are drawn. A page-change listener moves the
 * highlighted dot to the selected page. Tapping the image on the last page waits one second,
 * starts DownloadService, opens either the login screen or TabHostActivity depending on whether a
 * user is loaded, then finishes this activity.
 */
package com.raltalia.landlord.pages.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.service.DownloadService;
import com.raltalia.landlord.utils.BMUtils;
import com.raltalia.landlord.utils.IntentUtils;
import com.raltalia.landlord.utils.WHUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {
	
	/****
	 * 延迟一秒
	 */
	private static final int SPLASH_DISPLAY_LENGTH = 1000;

	private ViewPager guide_pager;
	
	private List<View> mViewList = new ArrayList<View>();
	
	MyPagerAdapter myPagerAdapter;

	private LinearLayout mNumLayout;
	
	TextView mPreSelectedTV;
	
	int displayHeight;
	
	LayoutInflater mLayoutInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page);
		
		int[] displayWH=WHUtils.getDisplayWH(GuideActivity.this);
		
		// displayHeight must be set before inflaterView runs, because each page's enter button is
		// placed from it.
		displayHeight=displayWH[1];
		
		SharedPreferences pref=LandlordApplication.getSharedPreferences();
		SharedPreferences.Editor editor=pref.edit(); 
		// The flag is cleared as soon as the guide opens, not when it is completed, so leaving
		// part way through still stops the guide from showing again.
		editor.putBoolean("isFirst", false); 
		editor.commit();
		
		// inflaterView uses this inflater, so it has to be assigned first.
		mLayoutInflater=getLayoutInflater();
		
		guide_pager = (ViewPager) findViewById(R.id.guide_pager);

		
		mNumLayout=(LinearLayout)findViewById(R.id.mNumLayout);
		
		// Each drawable becomes one page in this order, so four ids give four pages and four dots.
		int resIDArray[]=new int[]{R.drawable.bg_guide_one,R.drawable.bg_guide_two,R.drawable.bg_guide_threed,R.drawable.bg_guide_four};
		
		inflaterView(resIDArray);
		
		myPagerAdapter = new MyPagerAdapter();
		guide_pager.setAdapter(myPagerAdapter);
		BitmapFactory.decodeResource(getResources(), R.drawable.radio);
		for(int i=0;i<mViewList.size();i++)
		{
			TextView textView=new TextView(this);
			// Each dot is a fixed 15 by 15 pixel view.
			ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(15, 15);
			textView.setLayoutParams(layoutParams);
			textView.setPadding(0, 0, 5, 0);
			// The pager opens on page 0, so the first dot starts highlighted and is recorded as
			// the current one.
			if(i==0)
			{
				textView.setBackgroundResource(R.drawable.radio_sel);
				mPreSelectedTV=textView;			
			}
			else
			{
				textView.setBackgroundResource(R.drawable.radio);
			}
			mNumLayout.addView(textView);
		}
		
		guide_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				

			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				

			}
			
			@Override
			public void onPageSelected(int arg0) {
				if(mPreSelectedTV!=null)
				{
					mPreSelectedTV.setBackgroundResource(R.drawable.radio);
				}
				// Dots are added in the same order as the pages, so the selected page index is
				// also the child index of its dot.
				TextView currentText=(TextView) mNumLayout.getChildAt(arg0);
				currentText.setBackgroundResource(R.drawable.radio_sel);
				mPreSelectedTV=currentText;
			}
		});
	}
	
	private void inflaterView(int[] resIDArray)
	{
		for(int i=0;i<resIDArray.length;i++)
		{
			View view = mLayoutInflater.inflate(R.layout.guide_page_item,null);
			ImageView iv_guide=(ImageView)view.findViewById(R.id.iv_guide);
			
			RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Puts the button's top two thirds of the way down the screen, e.g. a 1920 pixel tall
			// display gives a 1280 pixel margin.
			lp1.setMargins( 0,displayHeight*2/3, 0, 0);
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			Button btn_enter = (Button) view.findViewById(R.id.btn_enter);
			btn_enter.setLayoutParams(lp1);
			iv_guide.setBackgroundDrawable(new BitmapDrawable(BMUtils.readBitmap(GuideActivity.this ,resIDArray[i])));
			// Only the last page hides its enter button and makes the image itself the way to
			// leave the guide.
			if(i==resIDArray.length-1)
			{
				btn_enter.setVisibility(View.INVISIBLE);
				iv_guide.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removing the listener first stops repeated taps during the one-second
						// delay from queuing several launches.
						v.setOnClickListener(null);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent downloadService = new Intent(GuideActivity.this,DownloadService.class);
								startService(downloadService);
								
								// 获取到用户信息,没有跳登陆界面
								if (LandlordApplication.getInstance().getUserManager().getUser() == null)
								{
									IntentUtils.showLoginActivity(GuideActivity.this);
								}
								else
								{
									Intent intent = new Intent(GuideActivity.this, TabHostActivity.class);// 跳转到主页面
									startActivity(intent);// 跳转到主Activity
								}
								// Finishing removes the guide from the back stack, so Back does
								// not return to it.
								GuideActivity.this.finish();
							}
						}, SPLASH_DISPLAY_LENGTH);
					}
				});
			}
			
			mViewList.add(view);
			
		}
	}
	
	/**
	 * Serves the pre-built views from mViewList instead of creating pages, so page count and
	 * content are fixed once onCreate has run.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewList.get(position), 0);
			return mViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
