/*
 * Hosts a WsWebView page whose address comes from the "url" intent extra, and publishes the live
 * activity through a static instance so other code can set its title, right-hand button and load
 * progress. onCreate reads the extra, publishes the instance, binds the views, wires the back and
 * right buttons, loads the page and then asks for storage and camera permissions. Gallery picks
 * and camera shots returning through onActivityResult are uploaded with ImgUploadTask using the
 * upload url, params and callback name held in WsApplication. The returned image url is handed to
 * that JavaScript callback in the page.
 */
package com.zalvazo.mall.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChildUI extends BaseUI {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
     * destroying an older ChildUI does not unpublish a newer one.
     */
    private static ChildUI instance;

    /**
     * Filled from the "url" extra and null if the extra is absent; fillContent calls url.contains,
     * so it needs a non-null value.
     */
    String url = "";
    public TextView titleTv;
    public ImageView rightImg;
    public TextView rightTv;
    public WsWebView webView;
    public View topPanel;

    /**
     * Request code attached to the runtime permission request made in checkPermission.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Returns null before any ChildUI is created and after the current one is destroyed, so
     * callers must check before use.
     */
    public static ChildUI getInstance() {

        return instance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child);
        // initParams must come before fillContent, which reads url, and initViews must come before
        // initEvent and fillContent, which dereference webView, topPanel and the right-hand views.
        initParams();
        instance = this;
        initViews();
        initEvent();
        fillContent();
        //申请系统权限
        checkPermission();
    }

    /**
     * Below API 23 permissions are granted at install time, so the whole check is skipped there.
     */
    public void checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionStrs = new ArrayList<>();
            int hasWriteSdcardPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A result other than PERMISSION_GRANTED means the permission is still missing;
            // only missing ones are requested, and nothing is requested when both are already
            // granted.
            if (hasWriteSdcardPermission != PackageManager.PERMISSION_GRANTED) {
                permissionStrs.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissionStrs.add(Manifest.permission.CAMERA);
            }

            // Passing a zero-length array lets toArray allocate a String array of exactly the
            // list's size.
            String[] stringArray = permissionStrs.toArray(new String[0]);
            if (permissionStrs.size() > 0) {
                requestPermissions(stringArray, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    public void initParams() {
        url = getIntent().getStringExtra("url");
    }

    public String getUrl() {
        return url;
    }

    /**
     * Both back views just finish the activity; the right-hand views are null-checked because
     * findViewById returns null when the layout lacks them.
     */
    public void initEvent() {
        findViewById(R.id.return_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.return_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        if (rightTv != null) {
            rightTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading a javascript: URL runs rightBtnClick inside the page currently
                    // shown, so the page decides what the right button does.
                    webView.loadUrl("javascript:rightBtnClick()");
                }
            });
        }
        if (rightImg != null) {
            rightImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same page function as the text button, so the icon and the text behave
                    // alike.
                    webView.loadUrl("javascript:rightBtnClick()");
                }
            });
        }
    }

    /**
     * Needs initViews to have run, since topPanel and webView are used without null checks.
     */
    public void fillContent() {

        boolean isWhiteUrl = false;

        // Any entry of Net.noTitleList that occurs as a substring of the url hides the title
        // bar; the first match ends the scan, so duplicate or overlapping entries have no further
        // effect.
        Iterator<String> iterator = Net.noTitleList.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            if (url.contains(item)) {
                isWhiteUrl = true;
                break;
            }
        }
        if (isWhiteUrl) {
            //没有头部
            topPanel.setVisibility(View.GONE);
        }

        // initViews already started Net.getLoginUrl(); this load replaces it with the requested
        // page.
        webView.loadUrl(url);
    }

    /**
     * A null title is ignored, so the previous text stays.
     */
    public void setTitle(String title) {
        if (titleTv != null && title != null) {
            titleTv.setText(title);
        }
    }

    /**
     * Sentinel value for setRightText that shows the search icon instead of text.
     */
    public static final String searchicon = "searchicon";

    /**
     * Example: "searchicon" shows the icon, "Save" shows the text "Save", and null hides the text
     * button. If rightImg is null, "searchicon" falls through and is shown as text. The icon is
     * never hidden again by later calls.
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

    /**
     * Example: 50 shows the bar at 50; 95 or 0 only sets the value and leaves visibility as it
     * was; 100 hides the bar. Values from 90 to 99 never change visibility.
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

    /**
     * The login page starts loading as soon as the WebView is bound, before the header views are
     * looked up.
     */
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
        // Only this activity's own url is dropped here; the static instance is handled separately
        // below.
        url = null;
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks never reach doPhoto.
        if (resultCode == RESULT_OK) {
            doPhoto(requestCode, data);
        }
    }

    /**
     * Request code 0 reads the picked content Uri into bytes and uploads them; code 1 uploads the
     * file at WsApplication.cameraPath; any other code is ignored. The upload url, params and
     * callback name are read from WsApplication when the result arrives.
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
                                // Runs with the url returned by ImgUploadTask and passes it to the
                                // page function named by uploadCallback, captured when the task
                                // was built.
                                webView.callFunction(uploadCallback, imgUrl);
                            }
                        };
                        task.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    }
                } else {
                    TLog.i("未找到图像!");
                }
            }
        } else if (requestCode == 1) {
            String path = WsApplication.cameraPath;
            // A blank camera path means there is no shot to upload, so nothing is sent.
            if (StringUtils.isNotBlank(path)) {
                String requrl = WsApplication.uploadFileUrl;
                String params = WsApplication.uploadParams;
                final String uploadCallback = WsApplication.uploadCallback;
                ImgUploadTask task = new ImgUploadTask(requrl, new File(path), params) {
                    @Override
                    public void callback(String imgUrl) {
                        webView.callFunction(uploadCallback, imgUrl);
                        // Resetting the path makes a later code-1 result with no new shot fail the
                        // isNotBlank check instead of re-uploading the old file.
                        WsApplication.cameraPath = "";
                    }
                };
                task.execute();
            }
        }
    }

    /**
     * Absolute path of the file handed to the camera app in handleTakePicture.
     */
    String mFilePath = "";

    /**
     * Does nothing when FileAccessor reports no external storage. The camera result comes back
     * through onActivityResult with request code 12.
     */
    private void handleTakePicture() {
        if (FileAccessor.isExistExternalStore()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The grant flags let the camera app read and write the output Uri it is given.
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
