/*
 * Shows a full-screen splash and then opens MainUI, either when a stay time read from preferences
 * runs out (5000 ms by default) or when the user taps skip. A splash image saved in preferences as
 * JSON replaces the layout's image, but only while its end time is still in the future and its
 * file exists in the download folder.
 */
package com.zalvazo.mall.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.zalvazo.mall.R;
import com.zalvazo.mall.ui.base.BaseUI;
import com.zalvazo.mall.util.FileUtils;
import com.zalvazo.mall.util.SharedPreferencesUtil;
import com.zalvazo.mall.util.StringUtils;
import com.zalvazo.mall.util.TaskExecutor;

import java.io.File;

public class WelcomeUI extends BaseUI {

	ImageView welcomeImg;

	Button skipBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which Android enforces by
		// throwing, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 安卓4.4及以上才设置状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setStatusBarUpperAPI21();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setStatusBarUpperAPI19();
		}

		setContentView(R.layout.activity_welcome);
		initViews();
		initEvents();
		fillContent();

		String staytimeStr = SharedPreferencesUtil
				.getString("RESOURCE_APP_SPLASH_TIME", "5000");
		long staytime = 5000L;
		// A stored value that is not a number keeps the 5000 ms default; for example "3000" gives
		// a three-second splash.
		if (StringUtils.isNotBlank(staytimeStr)) {
			try {
				staytime = Long.parseLong(staytimeStr);
			} catch (Exception e) {
			}
		}

		TaskExecutor.scheduleTaskOnUiThread(staytime, new Runnable() {

			@Override
			public void run() {
				// a skip (or back) has already ended this screen
				if (WelcomeUI.this.isFinishing())
					return;
				startActivity(new Intent(WelcomeUI.this, MainUI.class));
				WelcomeUI.this.finish();
			}
		});

	}

	public void initViews() {
		welcomeImg = (ImageView) findViewById(R.id.welcome_img);
		skipBtn = (Button) findViewById(R.id.skip_button);
	}

	public void initEvents() {
		if (skipBtn != null) {
			skipBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(WelcomeUI.this, MainUI.class));
					WelcomeUI.this.finish();
				}
			});
		}
	}

	public void fillContent() {
		String content = SharedPreferencesUtil.getString(
				"RESOURCE_APP_SPLASH", "");

		if (StringUtils.isNotBlank(content)) {
			try {
				JSONObject obj = JSONObject.parseObject(content);
				String image = obj.getString("image");
				// A missing endtime reads as 0, so the check below fails and the layout's image
				// stays.
				long endtime = obj.getLongValue("endtime");

				if (endtime > System.currentTimeMillis()) {

					String guidePath = FileUtils
							.getPath(FileUtils.FolderType.DOWNLOAD);
					// The image name from the JSON is used as a file name inside the download
					// folder.
					File file = new File(guidePath + "/" + image);
					if (file.exists()) {
						Bitmap bmp = BitmapFactory.decodeFile(guidePath + "/"
								+ image);
						welcomeImg.setImageBitmap(bmp);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
