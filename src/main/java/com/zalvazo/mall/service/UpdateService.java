/*
 * Short-lived service started to check for app updates and sync resources. onStartCommand starts a
 * version-check thread when the intent's checkversion extra is "1", stops itself, and starts the
 * boot sync job. The check posts the installed version code to the version endpoint, and when the
 * server's code is higher it opens the new-version screen through the main-thread handler. It then
 * fetches the switch map, splash and whitelist data into preferences, which BootSynRunnable later
 * reads for the splash.
 */
package com.zalvazo.mall.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvazo.mall.net.HttpPostClient;
import com.zalvazo.mall.net.MyAsyncTask;
import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.NewVersionUI;
import com.zalvazo.mall.util.DeviceUtils;
import com.zalvazo.mall.util.SharedPreferencesUtil;
import com.zalvazo.mall.util.TLog;

import java.util.HashMap;

/**
 * 自动更新接口
 * 
 */
public class UpdateService extends Service implements Runnable {
	
	public UpdateService() {}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	String type;
	String msg;
	/**
	 * Created with the service on the main thread, so Runnables posted from the worker thread run
	 * on the UI thread.
	 */
	Handler handler = new Handler();

	public void onCreate() {
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		String flag =  intent.getStringExtra("checkversion");
		if("1".equals(flag))new Thread(this).start();
		// stopSelf ends only the service; the threads started here keep running after it.
		stopSelf();
		// 程序启动后台联网同步
        new Thread(new BootSynRunnable()).start();
        // The system does not restart the service if it kills the process.
        return Service.START_NOT_STICKY;
	}

	public void appResourceSyn(){
		String deviceid = DeviceUtils.getDeviceId();
		JSONObject obj = HttpPostClient.sendReqJson(Net.getHost() + "/common/resourceSyn.do",
				new String[] {"deviceid", "os"},deviceid,"1");
		// Success is judged by this.type, which run set from the version reply just before calling
		// this method.
		if(obj!=null&&"1".equals(this.type)){
			JSONObject result = obj.getJSONObject("data");
			// A reply without a data object stores nothing.
			if(result==null) return;
			JSONObject switchMap = result.getJSONObject("switchMap");
			JSONObject splash = result.getJSONObject("splash");
			JSONArray whiteListJson = result.getJSONArray("whitelist");
			
			if(switchMap!=null){
				SharedPreferencesUtil.putString("RESOURCE_APP_MAP",switchMap.toJSONString());
			}
			if(splash!=null){
				SharedPreferencesUtil.putString("RESOURCE_APP_SPLASH_TIME",splash.getString("time"));
				SharedPreferencesUtil.putString("RESOURCE_APP_SPLASH",splash.toJSONString());
			}
			if(whiteListJson!=null){
				SharedPreferencesUtil.putString("WHITEURL_LIST_JSON",whiteListJson.toJSONString());
			}
		}
	}
	
	/**
	 * 获取服务端APP包的版本信息，后台调用
	 */
	@Override
	public void run() {
		String url = Net.getHost() + "/common/version.do";
		HashMap<String, Object> mParams = new HashMap<String, Object>();
		int versionCode = DeviceUtils.getAppVersionCode(this);
		mParams.put("clientVersion", versionCode);
		mParams.put("clientOsType", "1");
		mParams.put("ostype", "1");
		JSONObject obj = HttpPostClient.sendReqJson(url, mParams);
		if(obj!=null){
			this.type  = obj.getString("type");
			this.msg   = obj.getString("msg");
			if("1".equals(this.type)){
				try {
					JSONObject data = obj.getJSONObject("data");
					final Version version = JSON.toJavaObject(data, Version.class);
					// For example, installed code 5 and server code 6 opens the screen, while a
					// null or equal server code does nothing.
					if(version.getVersioncode()!=null&&version.getVersioncode()>versionCode){
						TLog.i("调用自动更新接口,发现新版本:"+version.versionname);
						handler.post(new Runnable() { public void run() {
							Intent intent = new Intent(UpdateService.this, NewVersionUI.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Version is Serializable, which is what lets it be passed as an
							// intent extra.
							intent.putExtra("version", version);
							startActivity(intent);
						}});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs whether or not the version check succeeded, including when its reply was null.
		appResourceSyn();
	}
	
	/**
	 * Async-task form of the resource sync: doInBackground sends the request and setResult records
	 * the reply, then onPostExecute stores the same three preference entries on the UI thread.
	 */
	class ResoucesSynTask extends MyAsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if(isOk()){
				// isOk requires a reply with type "1"; its fields are inside its data object.
				JSONObject data = result.getJSONObject("data");
				if(data!=null){
					JSONObject switchMap = data.getJSONObject("switchMap");
					JSONObject splash = data.getJSONObject("splash");
					JSONArray whiteListJson = data.getJSONArray("whitelist");
					
					if(switchMap!=null){
						SharedPreferencesUtil.putString("RESOURCE_APP_MAP",switchMap.toJSONString());
					}
					if(splash!=null){
						SharedPreferencesUtil.putString("RESOURCE_APP_SPLASH_TIME",splash.getString("time"));
						SharedPreferencesUtil.putString("RESOURCE_APP_SPLASH",splash.toJSONString());
					}
					if(whiteListJson!=null){
						SharedPreferencesUtil.putString("WHITEURL_LIST_JSON",whiteListJson.toJSONString());
					}
				}
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String deviceid = DeviceUtils.getDeviceId();
			JSONObject obj = HttpPostClient.sendReqJson(Net.getHost() + "/common/resourceSyn.do",
					new String[] {"deviceid", "os"},deviceid,"1");
			// setResult ignores a null reply and leaves type null, so onPostExecute stores
			// nothing.
			setResult(obj);
			return null;
		}
	}
}
