/*
 * Hosts a WsWebView that always opens the login page from Net.getLoginUrl() with the header panel
 * hidden; the "url" extra is only stored and returned by getUrl. It reuses the activity_child
 * layout but sets no click listeners and requests no permissions. It keeps ChildUI's title,
 * right-button and progress rules, and uploads gallery and camera images the same way, handing
 * each returned url to the page callback named in WsApplication. The static instance is set in
 * onCreate and is not cleared in onDestroy.
 */
package com.zalvazo.mall.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.mall.R;
import com.zalvazo.mall.WsApplication;
import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.base.BaseUI;
import com.zalvazo.mall.ui.web.WsWebView;
import com.zalvazo.mall.util.FileAccessor;
import com.zalvazo.mall.util.ImgUploadTask;
import com.zalvazo.mall.util.PickImgUtils;
import com.zalvazo.mall.util.StringUtils;
import com.zalvazo.mall.util.TLog;

import java.io.File;

public class LoginUI extends BaseUI {

    /**
     * Keeps pointing at the last LoginUI created, even after it is destroyed, until another one
     * replaces it.
     */
    private static LoginUI instance;

    String url="";
    public TextView titleTv;
    public WsWebView webView;
    public View topPanel;

    public static LoginUI getInstance() {
        return instance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child);
        // initViews must run before fillContent, which uses topPanel and webView without null
        // checks.
        initParams();
        instance = this;
        initViews();
        fillContent();
    }

    public void initParams() {
        url = getIntent().getStringExtra("url");
    }

    public String getUrl() {
        return url;
    }

    /**
     * The panel is hidden for every page, unlike ChildUI's list-based check. initViews already
     * started the same login url, so it is loaded twice.
     */
    public void fillContent() {
        //隐藏头部介绍
        topPanel.setVisibility(View.GONE);

        webView.loadUrl(Net.getLoginUrl());
    }

    public void setTitle(String title) {
        if (titleTv != null && title != null) {
            titleTv.setText(title);
        }
    }

    public static final String searchicon = "searchicon";

    /**
     * Same rules as ChildUI: "searchicon" shows the icon, other text shows the text button, and
     * null hides it. If rightImg is null, "searchicon" is shown as text.
     */
    public void setRightText(String title) {

        if (searchicon.equals(title) && rightImg != null) {
            rightImg.setVisibility(View.VISIBLE);
            rightImg.setImageResource(R.drawable.icon_header_search);
        } else if (rightTv != null) {

            if (title != null) {
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setText(title);
            } else {
                rightTv.setVisibility(View.GONE);
                rightTv.setText("");
            }
        }
    }

    public ProgressBar progressBar = null;
    public ImageView rightImg;
    public TextView rightTv;

    /**
     * Example: 50 shows the bar at 50, 95 only sets the value, and 100 hides it; visibility is
     * left alone from 90 to 99 and at 0 or 1.
     */
    public void updateProgress(int progress) {
        if (progressBar != null) {
            if (progress > 1 && progress < 90) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else if (progress > 99) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(progress);
            }
        }
    }

    public void initViews() {
        webView = (WsWebView) findViewById(R.id.main_webview);
        webView.loadUrl(Net.getLoginUrl());

        topPanel = findViewById(R.id.top_panel);
        titleTv = (TextView) findViewById(R.id.title_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        rightTv = (TextView) findViewById(R.id.right_tv);
        rightImg = (ImageView) findViewById(R.id.right_img);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only url is dropped; instance keeps referring to this activity.
        url = null;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            doPhoto(requestCode, data);
        }
    }

    /**
     * Code 0 uploads the bytes of a picked content Uri, code 1 uploads the file at
     * WsApplication.cameraPath, and other codes are ignored.
     */
    private void doPhoto(int requestCode, Intent data) {
        if (requestCode == 0) // 从SD卡中获取图像
        {
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
            } else {
                Uri photoUri = data.getData();

                if (photoUri != null) {
                    try {
                        byte[] bytes = PickImgUtils.getURIBytes(this.getContentResolver(), photoUri);
                        String requrl = WsApplication.uploadFileUrl;
                        String params = WsApplication.uploadParams;
                        final String uploadCallback = WsApplication.uploadCallback;
                        ImgUploadTask task = new ImgUploadTask(requrl, bytes, params) {
                            @Override
                            public void callback(String imgUrl) {
                                // Passes the uploaded image url to the page function whose name
                                // was captured when the task was built.
                                webView.callFunction(uploadCallback, imgUrl);
                            }
                        };
                        task.execute();
                    } catch (Exception e) {
                        // Read or upload start failures show the same error as a missing pick.
                        e.printStackTrace();
                        Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    }
                } else {
                    TLog.i("未找到图像!");
                }
            }
        } else if (requestCode == 1) {
            String path = WsApplication.cameraPath;
            // A blank camera path skips the upload entirely.
            if (StringUtils.isNotBlank(path)) {
                String requrl = WsApplication.uploadFileUrl;
                String params = WsApplication.uploadParams;
                final String uploadCallback = WsApplication.uploadCallback;
                ImgUploadTask task = new ImgUploadTask(requrl, new File(path), params) {
                    @Override
                    public void callback(String imgUrl) {
                        webView.callFunction(uploadCallback, imgUrl);
                        // Clearing the path stops a later code-1 result from uploading the same
                        // shot again.
                        WsApplication.cameraPath = "";
                    }
                };
                task.execute();
            }
        }
    }

    String mFilePath = "";

    private void handleTakePicture() {
        if (FileAccessor.isExistExternalStore()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = FileAccessor.getTakePicFilePath();
            if (file != null) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(WsApplication.getInstance(), WsApplication.getInstance().getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                if (uri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                mFilePath = file.getAbsolutePath();
            }
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 12);
        }
    }
}
