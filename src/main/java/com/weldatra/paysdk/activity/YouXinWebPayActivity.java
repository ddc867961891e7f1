/*
 * Runs an in-app web payment: the order details arrive as intent extras, a create-order request is
 * posted, and its reply, handled by the shared Handler, carries the order number that is added to
 * the query string of the web pay page loaded in the WebView. The page can report its outcome
 * through the JavaScript bridge named android, and links with the alipay or weixin scheme are
 * handed to the installed app or lead to an install prompt. The close button and the back key both
 * post an order status check, and the Handler turns that reply into a callback code, a toast and
 * finishing the screen. The static activity and order number fields let the Handler and the
 * callbacks reach the current screen and order.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.process.CheckOrderStatusProcess;
import com.weldatra.paysdk.http.process.YouXinCreateOrderProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class YouXinWebPayActivity extends Activity {
	private WebView youxin_function_webView;// webview对象
	private Button youxin_function_bt_close;// 关闭button
	private JSONObject payResult;
	/**
	 * Set in onCreate and used by the Handler and the WebView callbacks, so it always points at
	 * the most recently created instance of this screen.
	 */
	private static Activity activity;
	private String user_id;
	private String price;
	private String title;
	private String body;
	private String game_id;
	private String game_appid;
	private String extend;
	private String sdk_version;
	private String server_id;
	private String server_name;
	private String game_player_id;
	private String game_player_name;
	private String product_id;
	/**
	 * Filled by Handler message 112 before toWebPay reads it as pay_order_id.
	 */
	private static String youxinOrderNumber;
	/**
	 * Set from the code field of the JSON the page sends to payResult, and reset to false on each
	 * onCreate.
	 */
	private boolean youxin_paySuccess;
	/**
	 * Built in the field initializer on the main thread, so its messages run on the main thread;
	 * the request process classes post to it with the codes handled below.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Status check reports failure: the SDK callback gets "2" before the screen closes.
			case 0: {
				// 支付状态查询，失败
				MCApiFactory.getMCApi().getPck().callback("2");
				Log.i("youxin", "支付状态，失败==0");
				Toast.makeText(
						activity,
						activity.getResources().getString(
								activity.getResources().getIdentifier("string_pay_fail", "string",
										activity.getPackageName())), Toast.LENGTH_LONG).show();
				activity.finish();
				break;
			}
			// Status check reports success: the SDK callback gets "0", which is the reverse of the
			// failure code above.
			case 1: {
				// 支付状态查询，成功
				MCApiFactory.getMCApi().getPck().callback("0");
				Log.i("youxin", "支付状态，成功==1");
				Toast.makeText(
						activity,
						activity.getResources().getString(
								activity.getResources().getIdentifier("string_pay_success", "string",
										activity.getPackageName())), Toast.LENGTH_LONG).show();
				activity.finish();
				break;
			}
			// Create-order reply: msg.obj holds the order number, which must be stored before
			// toWebPay builds the page URL from it.
			case 112: {
				// 下单成功，订单号
				youxinOrderNumber = msg.obj.toString();
				Log.i("youxin", "youxinOrderNumber==" + youxinOrderNumber);
				toWebPay();
				break;
			}
			// Create-order failure only shows the message text and leaves the screen open, so the
			// user can still close it with the button or back key.
			case 113: {
				// 下单失败
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
			}
		};
	};

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		YouXinWebPayActivity.activity = this;
		Log.i("youxin", "YouXinWebPayActivity onCreate");
		setContentView(MCHInflaterUtils.getLayout(this, "youxin_webpay_new"));
		// Every payment field is read from the extras as a String; a missing key yields null,
		// which is then passed on as is to the request and the page URL.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		user_id = bundle.getString("user_id");
		price = bundle.getString("price");
		title = bundle.getString("title");
		body = bundle.getString("body");
		game_id = bundle.getString("game_id");
		game_appid = bundle.getString("game_appid");
		extend = bundle.getString("extend");
		sdk_version = bundle.getString("sdk_version");
		server_id = bundle.getString("server_id");
		server_name = bundle.getString("server_name");
		game_player_id = bundle.getString("game_player_id");
		game_player_name = bundle.getString("game_player_name");
		product_id = bundle.getString("product_id");
		Log.d("youxin", "YouXinWebPayActivity user_id " + user_id);
		Log.d("youxin", "YouXinWebPayActivity price " + price);
		Log.d("youxin", "YouXinWebPayActivity title " + title);
		Log.d("youxin", "YouXinWebPayActivity body " + body);
		Log.d("youxin", "YouXinWebPayActivity game_id " + game_id);
		Log.d("youxin", "YouXinWebPayActivity game_appid " + game_appid);
		Log.d("youxin", "YouXinWebPayActivity extend " + extend);
		Log.d("youxin", "YouXinWebPayActivity sdk_version " + "1");
		Log.d("youxin", "YouXinWebPayActivity server_id " + server_id);
		Log.d("youxin", "YouXinWebPayActivity server_name " + server_name);
		Log.d("youxin", "YouXinWebPayActivity product_id " + product_id);
		Log.d("youxin", "YouXinWebPayActivity game_player_id " + game_player_id);
		Log.d("youxin", "YouXinWebPayActivity game_player_name " + game_player_name);
		// No page has reported a result yet, so the flag starts out false.
		youxin_paySuccess = false;
		youxin_function_bt_close = (Button) findViewById(idName("youxin_function_bt_close"));
		youxin_function_bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status check is keyed by the extend value from the caller, not by the order
				// number from the create-order reply; its reply comes back to the Handler as
				// message 0 or 1.
				CheckOrderStatusProcess checkOrderStatus = new CheckOrderStatusProcess();
				checkOrderStatus.setOrderNumber(extend);
				checkOrderStatus.post(myHandler, activity);
			}
		});
		youxin_function_webView = (WebView) findViewById(MCHInflaterUtils.getControl(this, "youxin_function_webview"));
		youxin_function_webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("youxin", "setWebViewClient onPageFinished");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("youxin", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
				if (url.startsWith("alipay")) {
					// A true result needs only some activity that accepts a VIEW intent for the
					// bare scheme, not this exact URL.
					if (checkAppInstalled(activity, "alipays://")) {
						Log.d("youxin","alipay installed");
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						YouXinWebPayActivity.this.startActivity(intent);
						return true;
					} else {
						Log.d("youxin","alipay not installed");
						// No handler for the scheme: a dialog offers to open the Alipay download
						// site in a browser, and returning true keeps the WebView from trying to
						// load a scheme it cannot show.
						new AlertDialog.Builder(activity)
				                .setMessage(activity.getResources().getString(activity.getResources().getIdentifier("youxin_install_alipay", "string",
										activity.getPackageName())))
				                .setPositiveButton(activity.getResources().getString(activity.getResources().getIdentifier("youxin_install_now", "string",
										activity.getPackageName())), new DialogInterface.OnClickListener() {

				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                    	Uri alipayUrl = Uri.parse("https://d.alipay.com");
			                            activity.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
				                    }
				                }).setNegativeButton(activity.getResources().getString(activity.getResources().getIdentifier("youxin_str_cancel", "string",
										activity.getPackageName())), null).show();
						return true;
					}
				}
				// Same handling as the alipay branch, with WeChat's scheme, message and download
				// site.
				if (url.startsWith("weixin")) {
					if (checkAppInstalled(activity, "weixin://")) {
						Log.d("youxin","weixin installed");
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						YouXinWebPayActivity.this.startActivity(intent);
						return true;
					} else {
						Log.d("youxin","weixin not installed");
						new AlertDialog.Builder(activity)
				                .setMessage(activity.getResources().getString(activity.getResources().getIdentifier("youxin_install_weixin", "string",
										activity.getPackageName())))
				                .setPositiveButton(activity.getResources().getString(activity.getResources().getIdentifier("youxin_install_now", "string",
										activity.getPackageName())), new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                    	Uri weixinUrl = Uri.parse("https://weixin.qq.com");
			                            activity.startActivity(new Intent(Intent.ACTION_VIEW, weixinUrl));
				                    }
				                }).setNegativeButton(activity.getResources().getString(activity.getResources().getIdentifier("youxin_str_cancel", "string",
										activity.getPackageName())), null).show();
						return true;
					}
				}
				// Any other URL gets the default handling, which returns false and lets the
				// WebView load the page itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		youxin_function_webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				Log.i("youxin", "setWebChromeClient onJsConfirm");
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
				Log.i("youxin", "setWebChromeClient onShowCustomView");
			}

			@Override
			public void onHideCustomView() {
				Log.i("youxin", "setWebChromeClient onHideCustomView");
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				Log.i("youxin", "setWebChromeClient onJsAlert");
				// Logs the alert and hands it to the default WebChromeClient handling.
				return super.onJsAlert(null, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		WebSettings webSetting = youxin_function_webView.getSettings();
		// JavaScript is needed for the pay page and for its calls to the android bridge registered
		// below.
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		// 扩大比例的缩放
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		// getDir creates each private app directory if it does not exist yet, so the cache,
		// database and geolocation paths point at folders that are there.
		webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Exposes this activity's @JavascriptInterface methods, here payResult, to page scripts as
		// window.android.
		youxin_function_webView.addJavascriptInterface(this, "android");
		// Called last so the WebView is fully set up before the create-order reply (message 112)
		// loads the pay URL into it.
		youxinCreateOrder();
	}

	@JavascriptInterface
	public void payResult(final String result) {
		Log.d("youxin", "youxin payResult = " + result);
		YouXinWebPayActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				try {
					payResult = new JSONObject(result);
					if (payResult.optString("code").equals("0")) {
						youxin_paySuccess = true;
					} else {
						youxin_paySuccess = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 与服务器交互，获取订单号，去支付
	 */
	private void youxinCreateOrder() {
		// Builds the order request from the intent extras plus the channel id and device number,
		// with platform "1"; post sends the reply to myHandler as message 112 or 113.
		YouXinCreateOrderProcess youXinCreateOrder = new YouXinCreateOrderProcess();
		// 参数
		youXinCreateOrder.setGame_id(game_id);
		youXinCreateOrder.setGame_appid(game_appid);
		youXinCreateOrder.setPromote_id(ChannelAndGameInfo.getInstance().getChannelId());
		youXinCreateOrder.setUser_id(user_id);
		youXinCreateOrder.setPrice(price);
		youXinCreateOrder.setTitle(title);
		youXinCreateOrder.setBody(body);
		youXinCreateOrder.setExtend(extend);
		youXinCreateOrder.setGame_player_id(game_player_id);
		youXinCreateOrder.setGame_player_name(game_player_name);
		youXinCreateOrder.setServer_id(server_id);
		youXinCreateOrder.setServer_name(server_name);
		youXinCreateOrder.setSdk_platform("1");
		youXinCreateOrder.setProductid(product_id);
		youXinCreateOrder.setDevice(MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		youXinCreateOrder.post(myHandler, activity);
	}

	// 支付页面
	private void toWebPay() {
		// 封装请求参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("price", price);
		map.put("title", title);
		map.put("body", body);
		map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
		map.put("game_appid", ChannelAndGameInfo.getInstance().getGameAppId());
		map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
		map.put("extend", extend);
		map.put("pay_order_id", youxinOrderNumber);
		map.put("sdk_version", sdk_version);
		map.put("server_id", server_id);
		map.put("server_name", server_name);
		map.put("game_player_id", game_player_id);
		map.put("productid", product_id);
		map.put("game_player_name", game_player_name);
		map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		Log.i("youxin", "login device===" + MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
		// 参数封装
		final String param = RequestParamUtil.getRequestParamString(map);
		Log.d("youxin", "map = " + map.toString());
		Log.d("youxin", "param = " + param);
		// 打开链接
		try {
			// loadUrl must run on the UI thread; when this is reached from the Handler, which is
			// already on the main thread, runOnUiThread runs the task at once.
			YouXinWebPayActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					String url = MCHConstant.getInstance().getYouxinWebPayUrl() + param;
					Log.d("youxin", "youxin pay url = " + url);
					Log.d("youxin", "youxin_function_webView.loadUrl(url)");
					youxin_function_webView.loadUrl(url);
				}
			});
		} catch (Exception e) {
			Log.d("youxin", "youxin pay url Exception = " + e);
		}
	}

	/**
	 * 得到自定资源的id
	 */
	private int idName(String name) {
		// Looks up a view id by its resource name at runtime, so a renamed id in the layout gives
		// no compile error here.
		return MCHInflaterUtils.getIdByName(this, "id", name);
	}

	/**
	 * 检查手机上是否有应用能打开指定的链接
	 * 
	 * @param context
	 * @param appurl：应用的scheme链接
	 * @return 有可处理的应用时返回true
	 */
	public static boolean checkAppInstalled(Context context, String appurl) {
		Uri uri = Uri.parse(appurl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does not close the screen directly; it starts the same status check as the
		// close button, and the Handler closes the screen when the reply arrives.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			CheckOrderStatusProcess checkOrderStatus = new CheckOrderStatusProcess();
			checkOrderStatus.setOrderNumber(extend);
			checkOrderStatus.post(myHandler,activity);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("youxin","do youxin onDestroy");
	}
}
