/*
 * Builds one lazily created, process-wide Apache HttpClient. The client knows only the plain http
 * scheme on port 80, and it plans every route through the JVM's default ProxySelector, so proxy
 * system properties decide whether requests go direct or through a proxy.
 */
package com.melrovio;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * One thread-safe client shared by every DownloadTask. Routes follow ProxySelector.getDefault(),
 * so the http.proxyHost and http.proxyPort properties send requests through a proxy.
 */
public class CustomHttpClient {
	/**
	 * Null until the first call; after that every caller gets this same instance.
	 */
	private static DefaultHttpClient mClient;
	
	/**
	 * Synchronized so that two concurrent first calls cannot each build a separate client.
	 */
	public static synchronized HttpClient getHttpClient(){
		if(mClient==null){
			HttpParams params=new BasicHttpParams();
			SchemeRegistry registry=new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			mClient=new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
			mClient.setRoutePlanner(new ProxySelectorRoutePlanner(registry, ProxySelector.getDefault()));
		}
		return mClient;
	}
}
