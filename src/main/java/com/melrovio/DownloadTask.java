/*
 * Fetches one URL off the UI thread and signals the result with a broadcast. doInBackground runs a
 * GET through the shared client from CustomHttpClient with a 60-second socket timeout, reporting
 * progress in steps of 25 that show the activity's progress bar. The body is left in the field
 * mresponse, which the caller's receiver reads, because the broadcast carries no data.
 * onPostExecute then sends the "DOWNLOADING_FINISHED" action and hides the bar.
 */
package com.melrovio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DownloadTask extends AsyncTask<String,Integer,String>{
	private ProgressBar pb;
	private Context mContext;
	/**
	 * Must match the action MainActivity's receiver filters on.
	 */
	private final String MESSAGE= "DOWNLOADING_FINISHED";
	String mresponse;
	
	/**
	 * The context must be an Activity, because onProgressUpdate casts it to find the progress bar.
	 */
	DownloadTask(Context context){
		mContext=context;
	}
	@Override
	protected void onPreExecute(){
		
	}
	@Override
	protected String doInBackground(String... params) {
				return downloadEntity(params);
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		pb = (ProgressBar)((Activity)mContext).findViewById(R.id.progress);
		pb.setVisibility(View.VISIBLE);
		pb.setProgress(values[0]);
	}
	@Override
	protected void onPostExecute(String result) {
		// An IOException gives null, so no broadcast is sent and nothing is parsed; a message says
		// so instead.
		if(result!=null){
			Intent intent = new Intent(MESSAGE);
			mContext.sendBroadcast(intent);
		}
		else
			Toast.makeText(mContext, "No answer from the trip planner", Toast.LENGTH_LONG).show();
		pb.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * If the response has no entity, mresponse keeps its earlier value, which is null on a new
	 * task, and that value is returned.
	 */
	private String downloadEntity(String... params){
		HttpClient httpClient = CustomHttpClient.getHttpClient();
		
		try{
			HttpGet request = new HttpGet(params[0]);
			HttpParams httpParameters = new BasicHttpParams();
			// The 60000 ms limit applies to waiting for data on the socket. Network failures
			// surface as IOException and give null.
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			request.setParams(httpParameters);
			publishProgress(25);
			HttpResponse response = httpClient.execute(request);
			publishProgress(50);
			HttpEntity responseEntity = response.getEntity();
			publishProgress(75);
			if(responseEntity!=null)
				mresponse=EntityUtils.toString(responseEntity);
			publishProgress(100);
			return mresponse;
		}catch(IOException e){
			return null;
		}
	}
}
