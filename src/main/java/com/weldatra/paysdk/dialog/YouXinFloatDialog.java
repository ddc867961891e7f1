/*
 * Shows a small draggable floating button in a dialog window that is not focusable and not
 * touch-modal, pinned to the left or right screen edge. After a short idle time the button fades
 * and slides partly off-screen. onCreate builds the view, starts a background icon download, wires
 * the touch listener and positions the window; startTimer then drives the fade through handler.
 * The touch listener and handler share params, windowSize, timeCount and touchesSinceHide. The
 * first tap since touchesSinceHide was last reset only brings the button back; a later tap opens
 * MCPersonalInfoActivity when a user id is set.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.weldatra.paysdk.activity.MCPersonalInfoActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.makchiu.LogoInitializer;
import com.weldatra.paysdk.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class YouXinFloatDialog extends Dialog {

	private View view;
	private Activity activity;

	/**
	 * Counts ACTION_DOWN events since the hide animation last reset it to 0. Below 2, a press
	 * plays the slide-back-in animation; at 2 or more, a tap may open the personal info screen.
	 */
	private int touchesSinceHide = 0;
	/**
	 * Display width and height in pixels, filled in onCreate; half the width decides which edge
	 * the button belongs to.
	 */
	private Point windowSize = new Point();

	private ImageView floatButton;

	private WindowManager.LayoutParams params;

	/**
	 * Ticks left before the button hides; startTimer sets it to 20 and each handler tick lowers it
	 * by one.
	 */
	private int timeCount = 8;

	private float initialTouchX;
	private float initialTouchY;
	private Timer timer;
	private String accessToken = "";
	/**
	 * 1 places the button on the left edge; any other value places it on the right.
	 */
	private int jh_x;
	/**
	 * Fraction of display height, e.g. 0.5 on a 1920 px tall display gives params.y 960.
	 */
	private float jh_y;
	/**
	 * Gap between the window y in params and the view's on-screen y, measured on each press and
	 * subtracted while dragging.
	 */
	private int offsetY = 0;

	// 请求结果Code
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAIL = -1;

	// 网络图片地址
	private String path;
	/**
	 * Written by the download thread and read by uihandler; may be null if decoding fails, which
	 * uihandler checks.
	 */
	private Bitmap bitmap;
	private HttpURLConnection conn;

	public YouXinFloatDialog(Activity activity, int x, float y) {
		super(
				activity,
				activity.getResources()
						.getIdentifier(
								"YouXin_Dialog",
								"style",
								activity.getPackageName()));
		this.activity = activity;
		this.jh_x = x;
		this.jh_y = y;
	}

	/**
	 * Replaces any running timer with one that, after 1.5 s, posts arg1 0 to handler every 50 ms.
	 * Starting from 20, the 19th tick (about 2.4 s in) brings timeCount to 1, which hides the
	 * button and stops the timer.
	 */
	private void startTimer() {

		if (null != timer) {

			timer.cancel();
			timer = null;
		}

		timer = new Timer();
		timeCount = 20;

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.arg1 = 0;
				handler.sendMessage(message);
			}
		}, 1500, 50);
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN);

		view = LayoutInflater.from(activity).inflate(
				activity.getResources().getIdentifier("youxin_float_dialog",
						"layout", activity.getPackageName()), null);

		setContentView(view);

		// Must follow setContentView, because addFloatIcon finds floatButton through the dialog's
		// content.
		addFloatIcon(view);

		floatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		floatButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch stops the countdown so the button cannot fade or hide while handled;
				// ACTION_UP starts it again.
				if (null != timer) {
					timer.cancel();
					timer = null;
				}

				floatButton.getBackground().setAlpha(200);

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					touchesSinceHide++;

					// Only the first press since the last hide plays the slide-in, reversing the
					// 40 px left or width-minus-30 px right offset the hide animation left in
					// place.
					if (touchesSinceHide < 2) {
						if (params.x <= windowSize.x / 2) {
							AnimationSet animationSet2 = new AnimationSet(true);
							TranslateAnimation translate2 = new TranslateAnimation(
									-40, 0, 0, 0);
							animationSet2.setDuration(100);// 动画的执行时间
							animationSet2.addAnimation(translate2);
							animationSet2.setFillAfter(true);
							view.startAnimation(animationSet2);

						} else {
							AnimationSet animationSet2 = new AnimationSet(true);
							TranslateAnimation translate2 = new TranslateAnimation(
									view.getWidth() - 30, 0, 0, 0);
							animationSet2.setDuration(100);// 动画的执行时间
							animationSet2.addAnimation(translate2);
							animationSet2.setFillAfter(true);
							view.startAnimation(animationSet2);
						}
					}

					int[] view_coordinates = new int[2];
					view.getLocationOnScreen(view_coordinates);
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();

					offsetY = Math.abs(params.y - view_coordinates[1]);
					break;

				case MotionEvent.ACTION_UP:
					// Snaps to the nearer edge: on a 1080 px wide display, a release at params.x
					// 500 goes to 0 and one at 600 goes to 1080.
					if (params.x <= windowSize.x / 2) {
						params.x = 0;
						getWindow().setAttributes(params);

					} else {

						params.x = windowSize.x;
						getWindow().setAttributes(params);
					}

					// 每次移动都会重新启动计时器
					timeCount = 20;
					startTimer();

					// A release within 10 px of the press on both axes counts as a tap, not a
					// drag.
					if (Math.abs(event.getRawX() - initialTouchX) < 10
							&& Math.abs(event.getRawY() - initialTouchY) < 10) {
						Log.i("youxin", "button no移动");
						if (TextUtils.isEmpty(PersonalCenterModel.getInstance()
								.getUserId())) {
							ToastUtil
									.show(activity,
											activity.getResources()
													.getString(
															activity.getResources()
																	.getIdentifier(
																			"youxin_not_login",
																			"string",
																			activity.getPackageName())));
							// Without a user id the tap only shows a toast; breaking here skips
							// return true, so the listener returns false for this release.
							break;
						}
						// touchesSinceHide reaches 2 only when the button was already shown before
						// this press, so tapping a tucked-away button just reveals it.
						if (touchesSinceHide >= 2) {

							Intent intent = new Intent();
							intent.setClass(activity,
									MCPersonalInfoActivity.class);
							activity.startActivity(intent);
							Log.i("youxin",
									"绑定过手机号，1222手机号是："
											+ PersonalCenterModel.getInstance().channelAndGame
													.getPhoneNumber());
							activity.overridePendingTransition(0, 0);
						}
					} else {
						Log.i("youxin", "button已移动");
					}
					return true;

				case MotionEvent.ACTION_MOVE:

					// Centres the window on the finger horizontally. Vertically, offsetY corrects
					// for the offset between window coordinates and screen coordinates.
					params.x = ((int) event.getRawX())
							- view.getWidth()
							/ 2;
					// Example: raw point (500, 800), a 100×100 view and offsetY 0 give params
					// (450, 750).
					params.y = ((int) event.getRawY()) - view.getHeight() / 2
							- offsetY;

					getWindow().setAttributes(params);
					break;

				default:
					break;
				}
				return false;
			}
		});

		setCancelable(false);

		// params and windowSize are filled only here, after the listeners are attached; the
		// listeners read them only when touches arrive.
		Window window = getWindow();
		params = window.getAttributes();
		params.format = PixelFormat.RGBA_8888;
		// Touches outside the button pass through to the activity underneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.gravity = Gravity.LEFT | Gravity.TOP;

		Display display = window.getWindowManager().getDefaultDisplay();
		windowSize.x = display.getWidth();
		windowSize.y = display.getHeight();

		Log.d("youxin", "windowSize.x = " + windowSize.x);
		Log.d("youxin", "windowSize.y = " + windowSize.y);

		if (jh_x == 1) {
			params.x = 0;
		} else {
			params.x = windowSize.x;
		}
		params.y = (int) (windowSize.y * jh_y);

		window.setAttributes(params);

		startTimer();
	}

	/**
	 * Runs the download on a new thread so the network call stays off the thread running onCreate;
	 * the outcome returns through uihandler.
	 */
	private void addFloatIcon(View view) {

		floatButton = (ImageView) findViewById(activity.getResources()
				.getIdentifier("youxin_floatButton", "id",
						activity.getPackageName()));

		// 连接网络开启新线程连接网络
		new Thread(new Runnable() {

			@Override
			public void run() {
				getBitmap();
			}
		}).start();

	}

	/**
	 * LOAD_SUCCESS shows the downloaded bitmap; LOAD_FAIL switches to the mch_float_ico_h
	 * drawable.
	 */
	Handler uihandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				if (null != floatButton && null != bitmap) {

					floatButton.setImageBitmap(bitmap);
				}

				Log.i("youxin", "在线icon设置成功");

				break;

			case LOAD_FAIL:

				Log.i("youxin", "在线icon设置失败");

				floatButton.setImageResource(activity.getResources()
						.getIdentifier("mch_float_ico_h", "drawable",
								activity.getPackageName()));
				break;
			}

		}
	};

	/**
	 * path is set only when the icon address is non-empty. A malformed URL sends LOAD_FAIL; an
	 * IOException or a non-200 response sends no message, so the layout's own image stays.
	 */
	private void getBitmap() {
		InputStream is = null;
		// 如果连接地址不为空，使用该地址
		if (!LogoInitializer.getInstance().getIconAddress().equals("")) {
			path = LogoInitializer.getInstance().getIconAddress();

			Log.i("youxin", "path===" + path);
		}
		URL url;
		try {
			url = new URL(path);

			Log.i("youxin", "downloadIconUrl===" + url);
			// 建立http连接
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 获得数据
				is = conn.getInputStream();
				// 将流转换为bitmap
				bitmap = BitmapFactory.decodeStream(is);
				// updata UI
				uihandler.sendEmptyMessage(LOAD_SUCCESS);
			}

		} catch (MalformedURLException e) {
			uihandler.sendEmptyMessage(LOAD_FAIL);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed only when it was opened; the connection is always let go.
			if (conn != null && is != null)
				try {
					// 关闭流
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Handles timer ticks on the thread that created the dialog, so the view changes happen here
	 * rather than on the Timer thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (0 == msg.arg1) {
				if (timeCount > 0) {

					Log.d("youxin", "timeCount = " + timeCount);

					timeCount--;

					// Alpha falls by 7 per tick from 200: timeCount 19 gives 193, and timeCount 1
					// gives 200 - 7 * 19 = 67.
					floatButton.getBackground().setAlpha(
							200 - 7 * (20 - timeCount));

					if (timeCount == 1) {
						if (params.x <= windowSize.x / 2) {

							AnimationSet animationSet = new AnimationSet(true);
							TranslateAnimation translate = new TranslateAnimation(
									0, -40, 0, 0);
							animationSet.setDuration(500);// 动画的执行时间
							animationSet.addAnimation(translate);
							animationSet.setFillAfter(true);
							view.startAnimation(animationSet);

						} else if (params.x > windowSize.x / 2) {

							Log.d("youxin", "params.x 右" + view.getWidth());

							AnimationSet animationSet = new AnimationSet(true);
							TranslateAnimation translate = new TranslateAnimation(
									0, view.getWidth() - 30, 0, 0);
							animationSet.setDuration(500);// 动画的执行时间
							animationSet.addAnimation(translate);
							animationSet.setFillAfter(true);
							view.startAnimation(animationSet);
						}
						// Resetting the count makes the next press play the slide-in animation
						// again.
						touchesSinceHide = 0;

						timer.cancel();
						timer = null;
					}
				}

			}
		}
	};

}
