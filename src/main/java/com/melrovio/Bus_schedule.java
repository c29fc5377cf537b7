/*
 * Shows the departures for one stop, built from three parallel lists passed in by the launching
 * activity, and lets the user mark the stop as a favorite. onCreate reads the extras and restores
 * the star state from the "prefs" preferences with SetFavorite. fillInfo then adds a header row
 * for each run of equal route numbers, followed by one centered row per time. The toggle's state
 * reaches the preferences only in onPause, which saves it, drops its references and finishes the
 * activity, so leaving the screen closes it.
 */
package com.melrovio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class Bus_schedule extends Activity {
	private ArrayList<String> mTIMES = new ArrayList<String>();
	private ArrayList<String> mROUTES = new ArrayList<String>();
	private ArrayList<String> mROUTE_NAMES = new ArrayList<String>();
	private LinearLayout.LayoutParams lp_1,lp_2;
	private TextView tv;
	private LinearLayout ll;
	private float mTS;
	private ToggleButton mTB;
	private SharedPreferences myprefs;
	private Resources res;
	private Drawable md;
	private int mBUS;
	private boolean mWC;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.wait_please);
		res=getResources();
		md=res.getDrawable(R.drawable.star);
		tv=(TextView) findViewById(R.id.stop_number);
		mTS=tv.getTextSize();
		mTB=(ToggleButton) findViewById(R.id.stop_fav);
		mTB.setOnCheckedChangeListener(favoriteListener);
		myprefs=getSharedPreferences("prefs",MODE_PRIVATE);
		ll = (LinearLayout)findViewById(R.id.ll);
		// get ArrayLists
		mTIMES=getIntent().getExtras().getStringArrayList("mTIME");
		mROUTES=getIntent().getExtras().getStringArrayList("mROUTE");
		mROUTE_NAMES=getIntent().getExtras().getStringArrayList("mROUTE_NAMES");
		// "mBUS" arrives as the stop typed on the main screen, trimmed; MainActivity accepts only
		// four digits, so Integer.valueOf can parse it.
		mBUS=Integer.valueOf(getIntent().getExtras().getString("mBUS"));
		// favoriteListener is already registered, so the setChecked call inside SetFavorite also runs
		// it.
		SetFavorite();
		fillInfo();
	}
	/**
	 * i walks every entry and x marks where the current route's group starts. The inner loop adds
	 * times while the route equals the group's route, so only consecutive equal routes share a
	 * header. For example, routes [A, A, B] give header A with two times, then header B with one
	 * time.
	 */
	private void fillInfo(){
		int x=0;
		int i=0;
		
		tv.setText("Stop number: "+String.valueOf(mBUS));
		lp_1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_1.setMargins(10, 15, 0, 0);
		lp_2=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		while(i<mROUTES.size()){
		// Fill buses
		tv=new TextView(Bus_schedule.this);
		if(x<mROUTES.size()){
			tv.setText("Route Name:"+mROUTE_NAMES.get(x)+"; Route #: "+mROUTES.get(x)+" ");
		}
		else{
			tv.setText("Route #: "+mROUTES.get(x)+" ");
		}
		tv.setTextColor(Color.BLACK);
		ll.addView(tv,lp_1);
		
		// Fill times
		while(mROUTES.get(x).equals(mROUTES.get(i))){
			tv=new TextView(Bus_schedule.this);
			tv.setText(mTIMES.get(i));
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.addView(tv,lp_2);
			i++;
			// Stops the inner loop before get(i) would read one past the last entry.
			if(i==mROUTES.size()) break;
			}
		// Moves the group start to the first entry of the next route.
		x=i;
		}
	} 
	
	//listener to set button background

		CompoundButton.OnCheckedChangeListener favoriteListener= new CompoundButton.OnCheckedChangeListener(){
				// md is the one drawable shared with SetFavorite, so its alpha shows the state:
				// 255 when checked, 150 when not. This is only visual; the choice is stored in
				// onPause.
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
						{md.setAlpha(255);
						mTB.setBackgroundDrawable(md);	}
					else{
						md.setAlpha(150);}
					mTB.setBackgroundDrawable(md);
				}
			};
		/**
		 * A stop is a favorite when the preferences hold a key equal to its number, with the
		 * number itself as the value; -1 means absent. mWC keeps the state found on opening, so
		 * SaveFavorite can tell when an unchecked star needs removing.
		 */
		private void SetFavorite(){ 
			int x = myprefs.getInt(String.valueOf(mBUS),-1);
			if(x != -1){
				mWC=true;
				mTB.setChecked(true);
				md.setAlpha(255);
				mTB.setBackgroundDrawable(md);
			}
			else{
				mWC=false;
				mTB.setChecked(false);
				md.setAlpha(150);
				mTB.setBackgroundDrawable(md);
			}
		}
		private void SaveFavorite(){
				// Writes only when the star is checked now or was checked on opening. If it was
				// never a favorite and is still unchecked, nothing is written.
				if(mTB.isChecked() || mWC){
						SharedPreferences.Editor editor=myprefs.edit();
						if(mTB.isChecked()){
						editor.putInt(String.valueOf(mBUS),mBUS);
						editor.commit();}
						else {
							editor.remove(String.valueOf(mBUS));
							editor.commit();
						}
				}
			}
		@Override
		protected void onPause() {
			// Runs before myprefs and mTB are cleared below, since saving needs both.
			SaveFavorite();
			mTIMES=null;
			mROUTES=null;
			lp_1=null;
			lp_2=null;
			tv=null;
			ll=null;
			mTB=null;
			myprefs=null;
			res=null;
			md=null;
			finish();
			super.onPause();
		}
}
