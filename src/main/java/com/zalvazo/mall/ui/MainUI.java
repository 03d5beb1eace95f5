/*
 * Hosts the shop's main screen: four tab panels along the bottom switch between fragments that
 * share one container, and the activity also starts an update check and asks for storage and
 * camera permissions. onCreate must run initViews, initEvents and then fillContent, because only
 * fillContent creates the home fragment that the first tab's handler shows without a null check.
 * The other three fragments are created on their first tap and later only hidden and shown. Other
 * screens can reach the running activity through the static instance, and can switch tabs through
 * a new intent that carries an index and an optional url.
 */
package com.zalvazo.mall.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvazo.mall.R;
import com.zalvazo.mall.service.UpdateService;
import com.zalvazo.mall.ui.base.BaseFragment;
import com.zalvazo.mall.ui.base.BaseFragmentUI;
import com.zalvazo.mall.ui.fragment.HomeFragment;
import com.zalvazo.mall.ui.fragment.Tab2Fragment;
import com.zalvazo.mall.ui.fragment.Tab3Fragment;
import com.zalvazo.mall.ui.fragment.Tab4Fragment;
import com.zalvazo.mall.util.TLog;

import java.util.ArrayList;
import java.util.List;

public class MainUI extends BaseFragmentUI {

	/**
	 * True only between onResume and onPause, so other code can tell whether this screen is in the
	 * foreground.
	 */
	public static boolean isFront = false;
	/**
	 * Set in onCreate and never cleared here, so getInstance returns null until the first onCreate
	 * has run.
	 */
	public static MainUI instance = null;
	public WebView webview;

	TextView tab1Tv;
	TextView tab2Tv;
	TextView tab3Tv;
	TextView tab4Tv;

	ImageView tab1Img;
	ImageView tab2Img;
	ImageView tab3Img;
	ImageView tab4Img;

	BaseFragment fragmentHome;
	BaseFragment fragmentClassify;
	BaseFragment fragmentCart;
	BaseFragment fragmentMine;

	BaseFragment currentFragment;

	/**
	 * 1 to 4 for the highlighted tab, set only by setSelectItem(TextView). It stays 0 after
	 * fillContent, so a first request for index 1 still goes through.
	 */
	int currentIndex;

	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		TLog.i("MainUI create!!");
		instance = this;

		initViews();
		initEvents();

		fillContent();

		checkVersion();

		checkPermission();

	}

	/**
	 * Runs only on API 23 and higher, where permissions are granted at runtime; older versions
	 * skip it entirely.
	 */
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

			// Both missing permissions go into one request, so the user sees a single system
			// prompt with request code 123.
			String[] stringArray = permissionStrs.toArray(new String[0]);

			// 如果缺少权限，申请相应权限
			if (permissionStrs.size() > 0) {
				requestPermissions(stringArray,
						REQUEST_CODE_ASK_PERMISSIONS);
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TLog.i("MainUI onNewIntent!!");

		// A missing extra gives -1 and an index of 0 also fails the check, so neither changes the
		// tab; values above 4 pass here but setSelectItem ignores them.
		int index = intent.getIntExtra("index", -1);
		String url = intent.getStringExtra("url");

		if (index > 0) {
			setSelectItem(index, url);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		isFront = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFront = false;
	}

	public void checkVersion() {
		// The extra "checkversion" = "1" is what this start request passes to UpdateService.
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("checkversion", "1");
		startService(intent);
	}

	public void initViews() {

		tab1Tv = (TextView) findViewById(R.id.tab1_tv);
		tab2Tv = (TextView) findViewById(R.id.tab2_tv);
		tab3Tv = (TextView) findViewById(R.id.tab3_tv);
		tab4Tv = (TextView) findViewById(R.id.tab4_tv);

		tab1Img = (ImageView) findViewById(R.id.tab1_img);
		tab2Img = (ImageView) findViewById(R.id.tab2_img);
		tab3Img = (ImageView) findViewById(R.id.tab3_img);
		tab4Img = (ImageView) findViewById(R.id.tab4_img);

	}

	/**
	 * Hides every tab fragment created so far, so the caller can then show just one of them inside
	 * the same transaction.
	 */
	private void hideFragment(FragmentTransaction transaction) {

		int cnt = getSupportFragmentManager().getBackStackEntryCount();
		TLog.i("fragmentCnt :" + cnt);

		if (fragmentHome != null)
			transaction.hide(fragmentHome);
		if (fragmentClassify != null)
			transaction.hide(fragmentClassify);
		if (fragmentCart != null)
			transaction.hide(fragmentCart);
		if (fragmentMine != null)
			transaction.hide(fragmentMine);

	}

	/**
	 * Switches tabs by clicking the panel, so it runs the same handler as a user tap. The url
	 * travels as the panel's tag, and the click handler reads it back. For example, index 3 with
	 * url u tags tab3_panel with u, and the handler calls fragmentCart.fillContent(u). The tag
	 * stays on the panel, so later plain taps pass the same url again. Nothing happens if that tab
	 * is already current.
	 */
	public void setSelectItem(int index, String url) {
		if (currentIndex != index) {
			if (index == 1) {
				findViewById(R.id.tab1_panel).setTag(url);
				findViewById(R.id.tab1_panel).performClick();
			} else if (index == 2) {
				findViewById(R.id.tab2_panel).setTag(url);
				findViewById(R.id.tab2_panel).performClick();
			} else if (index == 3) {
				findViewById(R.id.tab3_panel).setTag(url);
				findViewById(R.id.tab3_panel).performClick();
			} else if (index == 4) {
				findViewById(R.id.tab4_panel).setTag(url);
				findViewById(R.id.tab4_panel).performClick();
			}
		}
	}

	/**
	 * Gives the chosen label the active colour and the other three black, then sets currentIndex
	 * and swaps each icon between its _sel and _nor drawable. A view that is not one of the four
	 * labels is recoloured, but the index and icons stay as they were.
	 */
	public void setSelectItem(TextView view) {

		if (view == null)
			return;

		tab1Tv.setTextColor(getResources().getColor(R.color.black));
		tab2Tv.setTextColor(getResources().getColor(R.color.black));
		tab3Tv.setTextColor(getResources().getColor(R.color.black));
		tab4Tv.setTextColor(getResources().getColor(R.color.black));

		view.setTextColor(getResources().getColor(R.color.tab_menu_active));

		if (tab1Tv == view) {
			currentIndex = 1;
			tab1Img.setImageResource(R.drawable.icon_home_sel);
			tab2Img.setImageResource(R.drawable.icon_classify_nor);
			tab3Img.setImageResource(R.drawable.icon_shopcart_nor);
			tab4Img.setImageResource(R.drawable.icon_user_nor);
		} else if (tab2Tv == view) {
			currentIndex = 2;
			tab1Img.setImageResource(R.drawable.icon_home_nor);
			tab2Img.setImageResource(R.drawable.icon_classify_sel);
			tab3Img.setImageResource(R.drawable.icon_shopcart_nor);
			tab4Img.setImageResource(R.drawable.icon_user_nor);
		} else if (tab3Tv == view) {
			currentIndex = 3;
			tab1Img.setImageResource(R.drawable.icon_home_nor);
			tab2Img.setImageResource(R.drawable.icon_classify_nor);
			tab3Img.setImageResource(R.drawable.icon_shopcart_sel);
			tab4Img.setImageResource(R.drawable.icon_user_nor);
		} else if (tab4Tv == view) {
			currentIndex = 4;
			tab1Img.setImageResource(R.drawable.icon_home_nor);
			tab2Img.setImageResource(R.drawable.icon_classify_nor);
			tab3Img.setImageResource(R.drawable.icon_shopcart_nor);
			tab4Img.setImageResource(R.drawable.icon_user_sel);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 tells the visible fragment to reload its content; results for any other
		// code are ignored here.
		if (requestCode == 11 && currentFragment != null) {
			currentFragment.fillContent();
		}

	}

	public void initEvents() {

		findViewById(R.id.tab1_panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// fragmentHome already exists from fillContent, so this tab only shows it. Its
				// content is filled before the commit, because the fragment is already attached.
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				hideFragment(transaction);
				transaction.show(fragmentHome);
				String url = (String) v.getTag();
				fragmentHome.fillContent(url);
				currentFragment = fragmentHome;
				transaction.commitAllowingStateLoss();
				setSelectItem(tab1Tv);
			}
		});

		findViewById(R.id.tab2_panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				hideFragment(transaction);
				// The first tap creates the fragment and adds it to the back stack; every later
				// tap only shows the instance kept in the field.
				if (fragmentClassify == null) {
					fragmentClassify = new Tab2Fragment();
					transaction.add(R.id.fragment_content_main, fragmentClassify);
					transaction.addToBackStack(null);
				} else {
					transaction.show(fragmentClassify);
				}
				currentFragment = fragmentClassify;
				transaction.commitAllowingStateLoss();
				// Runs the commit at once, so a fragment added just now is attached before
				// fillContent is called on it.
				getSupportFragmentManager().executePendingTransactions();
				String url = (String) v.getTag();
				fragmentClassify.fillContent(url);
				setSelectItem(tab2Tv);
			}
		});

		findViewById(R.id.tab3_panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				hideFragment(transaction);
				if (fragmentCart == null) {
					fragmentCart = new Tab3Fragment();
					transaction.add(R.id.fragment_content_main, fragmentCart);
					transaction.addToBackStack(null);
				} else {
					transaction.show(fragmentCart);
				}
				currentFragment = fragmentCart;
				transaction.commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
				String url = (String) v.getTag();
				fragmentCart.fillContent(url);
				setSelectItem(tab3Tv);
			}
		});

		findViewById(R.id.tab4_panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				hideFragment(transaction);
				if (fragmentMine == null) {
					fragmentMine = new Tab4Fragment();
					transaction.add(R.id.fragment_content_main, fragmentMine);
					transaction.addToBackStack(null);
				} else {
					transaction.show(fragmentMine);
				}
				currentFragment = fragmentMine;
				transaction.commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
				String url = (String) v.getTag();
				fragmentMine.fillContent(url);
				setSelectItem(tab4Tv);
			}
		});

	}

	/**
	 * Time of the last back press that showed the exit hint, in milliseconds.
	 */
	long pressTime = 0L;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 800 ms exit. For example, a press at 10,000 ms shows the
			// hint and stores the time; a press at 10,500 ms gives a gap of 500, so the activity
			// finishes and the process is killed.
			if (System.currentTimeMillis() - pressTime > 800) {
				pressTime = System.currentTimeMillis();
				showToastMsg("再按一次, 退出程序");
				return true;
			} else {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void fillContent() {

		// A count above zero means the fragment manager brought back fragments from an earlier
		// instance; they are cleared before a fresh home fragment is added, so tabs are not
		// stacked twice.
		int cnt = getSupportFragmentManager().getBackStackEntryCount();

		if (cnt == 0) {
			TLog.i("fragment正常!" + cnt);
		} else {

			// 回退栈中残留了旧的fragment，先清除
			FrameLayout view = (FrameLayout) findViewById(R.id.fragment_content_main);
			TLog.i("fragment异常!" + cnt + ",开始清除!" + view.getChildCount());
			view.removeAllViews();

			FragmentManager fm = getSupportFragmentManager();

			// Each pass pops the whole stack and runs it at once. Exceptions are printed and
			// skipped, so one failed pop does not stop the setup that follows.
			for (int i = 0; i < cnt; i++) {
				try {
					fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					fm.executePendingTransactions();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// The new home fragment becomes both the current fragment and the one that the first tab's
		// handler shows.
		currentFragment = fragmentHome = new HomeFragment();
		transaction.add(R.id.fragment_content_main, fragmentHome);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();

	}

	public static MainUI getInstance() {
		return instance;
	}

}
