/*
 * Shows the details of an available update and, when the user asks, downloads the new APK with a
 * progress dialog and then hands it to the system installer. The Version object comes in the
 * starting intent. Download callbacks post their UI work through a Handler made on the main
 * thread, and after a successful install launch every activity of the app is finished.
 */
package com.zalvazo.mall.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.zalvazo.mall.R;
import com.zalvazo.mall.WsApplication;
import com.zalvazo.mall.net.HttpPostClient;
import com.zalvazo.mall.service.Version;
import com.zalvazo.mall.ui.base.BaseUI;
import com.zalvazo.mall.ui.base.IUi;
import com.zalvazo.mall.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewVersionUI extends BaseUI implements IUi {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_version);

		initParams();
		initViews();
		initEvents();
		fillContent();

		checkPermission();

	}

	TextView versionInfoTv;
	TextView versionNameTv;
	Version version;

	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

	public void checkPermission() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionStrs = new ArrayList<>();

			// 检测写sdcard权限
			int hasWriteSdcardPermission = ContextCompat
					.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasWriteSdcardPermission != PackageManager.PERMISSION_GRANTED) {
				permissionStrs.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			// 检测相机权限
			int hasCameraPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA);
			if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
				permissionStrs.add(Manifest.permission.CAMERA);
			}

			String[] stringArray = permissionStrs.toArray(new String[0]);

			// 如果缺少权限，申请相应权限
			if (permissionStrs.size() > 0) {
				requestPermissions(stringArray,
						REQUEST_CODE_ASK_PERMISSIONS);
			}

		}

	}

	public void initParams() {
		Intent intent = getIntent();
		// The starting intent must carry extras, since getExtras() returns null without them and
		// this line would throw; a missing "version" entry only leaves the text views unfilled.
		version = (Version) intent.getExtras().getSerializable("version");

		downloadManager = (DownloadManager) this
				.getSystemService(Context.DOWNLOAD_SERVICE);

	}

	public void fillContent() {
		// With no version, the text views keep whatever the layout sets; otherwise the version
		// name is shown after a fixed label.
		if (version != null) {
			versionInfoTv.setText(version.descript);
			versionNameTv.setText("版本号" + version.versionname);
		}
	}

	@Override
	public void initViews() {
		versionInfoTv = (TextView) findViewById(R.id.version_tv);
		versionNameTv = (TextView) findViewById(R.id.versionname_tv);
	}

	DownloadManager downloadManager = null;
	ProgressDialog pBar = null;
	boolean complete = false;

	final int DOWN_LOAD_TIMEOUT = 120000;

	/**
	 * Calls downloadApk directly, with nothing added.
	 */
	public void downloadUrl(final Version version) {

		downloadApk(version);

	}

	public void downloadApk(final Version version) {

		// A dialog that cannot be cancelled, with progress from 0 to 100, blocks the screen until
		// a callback dismisses it or the app finishes.
		pBar = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍候...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setMax(100);
		pBar.setCancelable(false);

		pBar.show();

		// Made on the main thread during the button click, so every runnable posted through it
		// runs on the main thread, whatever thread calls the listener.
		final Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, DOWN_LOAD_TIMEOUT);

		HttpPostClient.download(version.getDownloadurl(),
				new HttpPostClient.OnDownloadListener() {

					@Override
					public void onDownloadSuccess(final File file) {
						complete = true;

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showToastMsg("开始安装..");
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									Uri apkUri = FileProvider
											.getUriForFile(
													NewVersionUI.this
															.getApplicationContext(),
													"com.zalvazo.mall.fileProvider",
													file);
									intent.setDataAndType(
											apkUri,
											"application/vnd.android.package-archive");
								} else {
									Uri data = Uri.fromFile(file);
									intent.setDataAndType(
											data,
											"application/vnd.android.package-archive");
								}

								NewVersionUI.this.startActivity(intent);

								// Waits one second after the installer starts, then closes every
								// activity the application tracks, this one included.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										WsApplication.getInstance()
												.finishAll();
										NewVersionUI.this
												.finish();
									}
								}, 1000);

							}
						}, 500);

					}

					@Override
					public void onDownloading(final int progress) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Each progress value replaces the bar's value directly, so the
								// listener is expected to report 0 to 100 to match setMax(100).
								if (pBar != null) {
									pBar.setProgress(progress);
								}
							}
						});

					}

					@Override
					public void onDownloadFailed(final Exception e) {

						handler.post(new Runnable() {
							@Override
							public void run() {
								// Closes the progress dialog before the failure message and alert
								// appear, since otherwise it would stay on screen with no way to
								// cancel it.
								pBar.dismiss();
								showToastMsg("下载失败..:" + e.getMessage());

								AlertDialog dialog = new AlertDialog.Builder(
										NewVersionUI.this)
										.setCancelable(true)
										.setTitle("下载失败")
										.setMessage("网络异常，请稍后再试!")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												})
										.create();
								dialog.show();
							}
						});

					}
				});
	}

	@Override
	public void initEvents() {

		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewVersionUI.this.finish();
			}
		});

		findViewById(R.id.update_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The download starts only when a version was passed in and its url is not
						// blank; otherwise the tap does nothing.
						if (version != null
								&& StringUtils.isNotBlank(version.downloadurl)) {
							showToastMsg("开始下载!");
							downloadUrl(version);
						}
					}
				});

		// 拦截窗口背景的点击，不做处理
		getWindow().getDecorView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

	}

}
