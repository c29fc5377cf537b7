/*
 * The main screen collects a stop number, date and time, builds a query URL for the trip planner
 * service, downloads the page with DownloadTask and scans its HTML for route names, route numbers
 * and times. The confirm button validates the input and builds the URL. downloadEntity then starts
 * the task and registers mReceiver. The task's broadcast leads to getInfo, which fills three
 * parallel lists and either shows an error or starts Bus_schedule with them. Favorite stops saved
 * by Bus_schedule are read back in onResume for the autocomplete list and the favorites dialog.
 */
package com.melrovio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.ArrayList;

public class MainActivity extends Activity {
	private final String MESSAGE= "DOWNLOADING_FINISHED";
	private boolean mRR=false;
	private static IntentFilter mfilter;
	private Button mSPIN;
	private InputMethodManager mIMM;
	private AutoCompleteTextView et;
	private DatePicker dp;
	private Resources mRES;
	private DownloadTask dTask;
	private TimePicker tp;
	private AlertDialog.Builder mad;
	private String URI_Base="http://tripplanner.yrt.ca/hiwire?";
	private String URI_Date, URI_TimeHour, URI_TimeMinute, URI_Meridiem, URI_StopAbbr;
	/**
	 * These three table-cell openings differ only in width and mark the time, route and route-name
	 * columns. getInfo copies the text after each one up to the next '<'.
	 */
	private static final String mTIME =  "<td align=\"center\" width=\"90px\">";
	private static final String mROUTE = "<td align=\"center\" width=\"120px\">";
	private static final String mROUTE_NAME = "<td align=\"center\" width=\"393px\">";
	private ArrayList<String> mTIMES = new ArrayList<String>();
	private ArrayList<String> mROUTES = new ArrayList<String>();
	private ArrayList<String> mROUTES_NAMES = new ArrayList<String>();
	private int mPosition=0;
	private SharedPreferences myprefs;
	private LinearLayout favll;
	private ImageView mstar;
	private boolean hasFavorites;
	private ArrayAdapter<Integer> madapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mIMM= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mRES=getResources();
		myprefs=getSharedPreferences("prefs",MODE_PRIVATE);
		mstar=(ImageView) findViewById(R.id.star_favorite);
		favll= (LinearLayout)findViewById(R.id.favll);
		dp=(DatePicker)findViewById(R.id.dp);
		tp=(TimePicker)findViewById(R.id.tp);
		mSPIN=(Button)findViewById(R.id.spinner);
		et = (AutoCompleteTextView)findViewById(R.id.stopabbr);
		
		// set on key listeners
		et.setOnKeyListener(EditListener);
		
}
	@Override
	protected void onResume() {
		super.onResume();
		setAdapters();
		et.setSelected(false);
		mSPIN.setSelected(false);
	}
	
	/**
	 * Relies on the collection's "[a, b]" text form: it strips the brackets, splits on commas and
	 * parses each trimmed part. For example, values 1234 and 5678 give "[1234, 5678]", then "1234,
	 * 5678", then {1234, 5678}. With no favorites the text is "[]", so the autocomplete adapter is
	 * removed and hasFavorites turns false.
	 */
	protected void setAdapters(){
		String text=myprefs.getAll().values().toString();
		if(!(text.equals("[]"))){
			text=text.substring(1, text.length() - 1);
			String[] ms=text.split(",");
			Integer[] mi=new Integer[ms.length];
			for(int y=0;y<ms.length;y++){
					mi[y]=Integer.valueOf(ms[y].trim());
			}
			// there should be two adapters here, one for spinner, one for stopabbr
			ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this,android.R.layout.simple_dropdown_item_1line, mi);
			et.setAdapter(adapter);
			madapter = new ArrayAdapter<Integer>(this,android.R.layout.simple_spinner_dropdown_item, mi);
			hasFavorites=true;
		}else{
				et.setAdapter(null);
				hasFavorites=false;}
	}
	public void onClick(View v){
		// onClick that will be handling user intent
		switch(v.getId()){
			case R.id.confirm:
				// Only input that is exactly four digits after trimming is accepted.
				if(!(et.getText().toString().equals("") || !et.getText().toString().trim().matches("[0-9]{4}"))){
					// clear array
					clear();
					// make date
					URI_Date="Date=" + (dp.getMonth()+1) +"-"+ dp.getDayOfMonth()+"-"+ dp.getYear() + "&";
					// get time
					if(tp.getCurrentHour() <= 3 && tp.getCurrentMinute()<=55){
						// Early times, up to hour 3 with minutes at most 55, go out with
						// Meridiem=x and the hour unchanged. For example, 2:30 sends TimeHour=2. A
						// time such as 3:56 falls through to the morning case.
						URI_Meridiem="Meridiem=x&";
						URI_TimeHour="TimeHour="+tp.getCurrentHour()+"&";
						URI_TimeMinute="TimeMinute="+tp.getCurrentMinute()+"&";
					}
					else{
						// Before noon the hour is sent as is with Meridiem=a. At 12 it stays 12
						// with Meridiem=p.
						if(tp.getCurrentHour()<12){
							URI_Meridiem="Meridiem=a&";
							URI_TimeHour="TimeHour="+tp.getCurrentHour()+"&";
							URI_TimeMinute="TimeMinute="+tp.getCurrentMinute()+"&";
						}
						else if(tp.getCurrentHour()==12){
								URI_Meridiem="Meridiem=p&";
								URI_TimeHour="TimeHour="+tp.getCurrentHour()+"&";
								URI_TimeMinute="TimeMinute="+tp.getCurrentMinute()+"&";
							}
							else{
								// After noon, 12 is subtracted; for example, 15:20 sends
								// TimeHour=3, Meridiem=p.
								URI_Meridiem="Meridiem=p&";
								URI_TimeHour="TimeHour="+ String.valueOf(tp.getCurrentHour()-12) +"&";
								URI_TimeMinute="TimeMinute="+tp.getCurrentMinute()+"&";
							}
					}
					URI_StopAbbr=et.getText().toString().trim();
					// The date part uses getMonth()+1 because DatePicker months start at zero. The
					// fixed parameters follow the time fields, with the trimmed stop number placed
					// as StopAbbr.
					String result = URI_Base+URI_Date+URI_TimeHour+URI_TimeMinute+URI_Meridiem+
					".a=iNextBusFind&.s=&ShowTimes=1&NumStopTimes=5&GetSchedules=1&EndGeo=&StopAbbr="+
							URI_StopAbbr+"&.a=iNextBusFind";
					downloadEntity(result);
				}
				else
					et.setError(mRES.getString(R.string.enter_stop_number));
				break;
			// Picking a favorite only copies its number into the stop field; the user still
			// confirms to search.
			case R.id.spinner:
				if(hasFavorites){
					AlertDialog dialog=new AlertDialog.Builder(this)
							.setTitle("Favorite stops")
							.setSingleChoiceItems(madapter, -1, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									et.setText(String.valueOf(madapter.getItem(which)));
									dialog.dismiss();
								}})
							.create();
					dialog.show();
				}
				else{
		        	// This branch has no break, so it runs on into default, which only breaks.
		        	mad=new AlertDialog.Builder(this);
		        	mad.setCancelable(true);
		        	mad.setTitle("Error");
		        	mad.setMessage("You don't have any favorite stops");
		        	mad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which){}
		        	});
		        	mad.show();}
			default:
				break;
		}
	}

	/**
	 * Returns at once while an earlier task is still running, so only one download runs at a time.
	 * The receiver is registered only when mRR shows it is not.
	 */
	public void downloadEntity(String URL){
		
		if(dTask!=null){
			if(dTask.getStatus()!=AsyncTask.Status.FINISHED) return;}
		
		// call dTask that will return entity and send broadcast
		dTask=new DownloadTask(MainActivity.this);
		dTask.execute(URL);
		// register receiver
		mfilter = new IntentFilter(MESSAGE);
		// The receiver is registered on the base context, and onPause must unregister it on that
		// same context. mRR records that it is registered, so a later lookup does not register it
		// twice.
		if(!mRR)
			getBaseContext().registerReceiver(mReceiver, mfilter);
		mRR=true;
	}
	
	/**
	 * The broadcast holds no data, so the page body is read from the task's mresponse field.
	 */
	public BroadcastReceiver mReceiver= new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MESSAGE))
				{getInfo(dTask.mresponse);}
		}};

	/**
	 * Each pass finds the next route-name cell, then the first route cell and time cell after it.
	 * Every record therefore adds one entry to each list, keeping the three lists the same length
	 * and aligned by index. For example, a name cell holding "Main" adds "Main". The lists are not
	 * cleared here; the confirm path calls clear() before each query.
	 */
	private void getInfo(String base){
		String temp="";
		mPosition=0;
		while(base.indexOf(mROUTE_NAME,mPosition)!= -1){
				//getting name
				mPosition = base.indexOf(mROUTE_NAME,mPosition) + mROUTE_NAME.length();
				temp="";
				while(base.charAt(mPosition)!= '<'){
					temp+=base.charAt(mPosition);
					mPosition++;}
				mROUTES_NAMES.add(temp);
				// getting route
				mPosition = base.indexOf(mROUTE,mPosition) + mROUTE.length();
				temp="";
				while(base.charAt(mPosition)!= '<'){
					temp+=base.charAt(mPosition);
					mPosition++;}
				mROUTES.add(temp);
				// getting time
				mPosition = base.indexOf(mTIME,mPosition) + mTIME.length();
				temp="";
				while(base.charAt(mPosition)!= '<'){
					temp+=base.charAt(mPosition);
					mPosition++;}
				mTIMES.add(temp);
			}
		mPosition=0;
		//launch second activity
		if(mROUTES.isEmpty()){
			// show alert
			mad=new AlertDialog.Builder(this);
        	mad.setCancelable(true);
        	mad.setTitle("Error");
        	mad.setMessage("Please check your input");
        	mad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which){}
        	});
        	mad.show();
		}
		else{
			Intent i = new Intent(getBaseContext(), Bus_schedule.class);
			// Pass values
		    i.putExtra("mBUS", et.getText().toString().trim());
		    i.putStringArrayListExtra("mTIME", mTIMES);
		    i.putStringArrayListExtra("mROUTE", mROUTES);
		    i.putStringArrayListExtra("mROUTE_NAMES",mROUTES_NAMES);
		    startActivity(i);
		}
	}

	/**
	 * Empties the three lists so a new query does not append to the previous results.
	 */
	private void clear(){
		mTIMES.clear();
		mROUTES.clear();
		mROUTES_NAMES.clear();
	}

	/**
	 * Acts only on key down. Enter hides the keyboard when the field has text and shows an error
	 * otherwise. Enter is consumed by returning true, while other keys return false.
	 */
	private View.OnKeyListener EditListener = new View.OnKeyListener(){
			public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean status=false;
				if(event.getAction()== KeyEvent.ACTION_DOWN)
				switch(keyCode){
					case KeyEvent.KEYCODE_ENTER:
						if(et.getText().toString().length()>0)
							mIMM.hideSoftInputFromWindow(et.getWindowToken(), 0);
						else
							et.setError(mRES.getString(R.string.enter_stop_number));
					status = true;
				}
			return status;
			}};
			
	@Override
	protected void onPause() {
		// Unregisters on the base context used for registering, and resets mRR so the next
		// download registers again.
		if(mRR){
		getBaseContext().unregisterReceiver(mReceiver);
		mRR=false;}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops references to the task, views, lists and services once the activity is destroyed.
		dTask=null;
		mfilter=null;
		dp=null;
		tp=null;
		et=null;
		mRES=null;
		mTIMES=null;
		mROUTES=null;
		mROUTES_NAMES=null;
		myprefs=null;
		mIMM=null;
		EditListener=null;
		super.onDestroy();
	}
}
