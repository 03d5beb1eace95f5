/*
 * Boot-time sync job that first handles any crash log stored in preferences and then makes sure
 * the current splash image is downloaded. The crash log is uploaded on a separate thread and also
 * written to a timestamped file in the error-log folder. Whichever of the two succeeds clears the
 * stored text. The splash check reads the JSON that UpdateService saves under RESOURCE_APP_SPLASH
 * and downloads its image only when no local file with that name exists.
 */
package com.zalvazo.mall.service;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.zalvazo.mall.net.HttpPostClient;
import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.util.FileUtils;
import com.zalvazo.mall.util.SharedPreferencesUtil;
import com.zalvazo.mall.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 开机联网同步线程
 * 
 */
public class BootSynRunnable implements Runnable {
	/**
	 * SimpleDateFormat is not thread-safe; this instance is used only inside uploadErrLog on the
	 * thread that calls run.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	BDLocation location;
	
	public void run() {
		this.uploadErrLog();
		this.checkSplash();
	}
	
	/**
	 * 检查闪屏页更新
	 */
	public void checkSplash() {
		String content = SharedPreferencesUtil.getString("RESOURCE_APP_SPLASH","");
		if(StringUtils.isNotBlank(content)){
			try{
				JSONObject obj = JSONObject.parseObject(content);
				String imgname = obj.getString("image");
				String localPath = FileUtils.getPath(FileUtils.FolderType.DOWNLOAD) + "/" + imgname;
				File file = new File(localPath);
				// An existing file with that name counts as current. The listener ignores every
				// outcome, so a failed download is simply attempted again the next time this runs.
				if(!file.exists()){
					HttpPostClient.download(imgname, new HttpPostClient.OnDownloadListener() {
						public void onDownloadSuccess(File file) {}
						public void onDownloading(int progress) {}
						public void onDownloadFailed(Exception e) {}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public void uploadErrLog() {
		// Read once and captured as final, so the upload thread and the file write both use the
		// same text.
		final String content = SharedPreferencesUtil.getString("CRASH_LOG_CONTENT","");
		if(StringUtils.isNotBlank(content)){
			// The upload sends the log read above: the local copy below clears the stored one,
			// possibly before this thread runs.
			new Thread(new Runnable() { public void run() {
				String url = Net.getHost() + "/app/uploadErrorLog.do";
				String userid = SharedPreferencesUtil.getString("USER_APP_TOKEN","");
				JSONObject obj = HttpPostClient.sendReqJson(url,new String[]{"deviceid","content"},userid,content);
				if(obj!=null&&"1".equals(obj.getString("type"))){
					// 更新成功，清空本地错误日志
					SharedPreferencesUtil.putString("CRASH_LOG_CONTENT","");
				}
			}}).start();
		}
		// 写出本地错误日志文件
		if(StringUtils.isNotBlank(content)&&FileUtils.isSdcardExist()){
			long timestamp = System.currentTimeMillis();
			String time = format.format(new Date());
			String userid = SharedPreferencesUtil.getString("USER_APP_TOKEN","");
			// With user token abc, the name is crash_abc_<formatted time>_<millis>.log; the
			// millisecond suffix keeps names distinct within the same second.
			String fileName = "crash_"+userid+"_"+time+"_"+timestamp+".log";
			try {
				String logpath = FileUtils.getPath(FileUtils.FolderType.ERROR_LOG);
				FileUtils.createDirFile(logpath);
				// The path is joined without a separator, so it relies on getPath returning a
				// folder ending in a slash.
				// If write throws, the stream is still closed and the stored log is kept.
				try (FileOutputStream fos = new FileOutputStream(logpath+fileName)) {
					fos.write(content.getBytes());
				}
				// 写出成功，清空本地错误日志
				SharedPreferencesUtil.putString("CRASH_LOG_CONTENT","");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 查找本地错误日志文件
		if(FileUtils.isSdcardExist()){
			String logpath = FileUtils.getPath(FileUtils.FolderType.ERROR_LOG);
			File logDir = new File(logpath);
			if(logDir.exists()){
				File[] files = logDir.listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						return pathname.getName().endsWith(".log");
					}
				});
				if(files!=null&&files.length>0){
					new Thread(new Runnable() { public void run() {
					}}).start();
				}
			}
		}
	}
	/**
	 * 删除错误日志文件
	 */
	public void deleteErrLog(File[] files) {
		// A null array and null entries are skipped, and a failed delete returns false, which is
		// ignored.
		if(files!=null){
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if(file!=null){
					file.delete();
				}
			}
		}
	}

	
}
