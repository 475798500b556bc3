/*
 * Shows a web page inside the fragment, built from values kept in the "xdsdk_info" preferences.
 * onCreateView signs a JSON of the channel ad id and token, appends the sign and the same two
 * values as query parameters to the stored service-center URL, and loads it in a
 * JavaScript-enabled WebView. Views change only through the public handler, whose message codes
 * set the progress bar, show or hide the back button and set the title. The title bar's back
 * button steps back through WebView history, and close finishes the host activity.
 */
package com.rallator.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallator.sdk.inter.MyDownLoadListener;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.MyChromeClient;
import com.rallator.sdk.tools.MyJSONObject;
import com.rallator.sdk.tools.MyWebClient;
import com.rallator.sdk.tools.Tool;

import org.json.JSONException;

/**
 * 客服中心
 *
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class ServiceCenterFragment extends Fragment implements OnClickListener {

	// Assigned in onCreateView each time a view is built, so it holds the most recently created
	// instance.
	public static ServiceCenterFragment serFragment;

	public SharedPreferences sharedPreferences;

	private ProgressBar bar;
	
	private WebView webview;

	private Button back;

	private TextView title_name;
	
	private ImageView close;

	// 处理网页进度、标题及返回按钮的消息
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 33:
				// 设置进度条
				int pro = msg.getData().getInt("pro", 1);
				setBar(pro);
				break;

			case 31:
				// Code 31 shows the back button with a previous-page label, and code 32 hides it
				// again.
				back.setVisibility(View.VISIBLE);
				back.setText("上一页");
				break;

			case 32:
				back.setVisibility(View.GONE);
				break;

			case 37:
				// 标题
				title_name.setText(msg.getData().getString("title"));
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued progress and title messages so none touch views after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	// Values of 100 or more hide the bar and lower values show it, e.g. 45 shows the bar at 45 and
	// 100 hides it; the progress is set either way.
	protected void setBar(int pro) {
		if (pro > 99) {
			bar.setVisibility(View.GONE);
		} else {
			bar.setVisibility(View.VISIBLE);
		}
	    bar.setProgress(pro);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		serFragment = ServiceCenterFragment.this;

		View v = inflater.inflate(
				Helper.getLayoutId(getActivity(),"xdsy_fragment_service_center"), null,false);

		sharedPreferences = getActivity().getSharedPreferences("xdsdk_info",
				Context.MODE_PRIVATE);
		
		// The JSON that is signed holds the same channel_ad_id and token that are later sent as
		// query parameters, so the two must be read the same way in both places.
		MyJSONObject js = new MyJSONObject();
		try {
			// A stored channel_ad_id wins; the configured "channelAdId" is used only when none is
			// stored.
			js.put("channel_ad_id",String.valueOf(sharedPreferences.getInt("channel_ad_id",Tool.getConfigId(getActivity(), "channelAdId"))));//渠道广告id
			js.put("token",sharedPreferences.getString("token", ""));//token
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		String sign = DesTool.getSign(getActivity(), js.toString(), sharedPreferences);
		
		LinearLayout title_layout=(LinearLayout)v.findViewById(Helper.getResId(getActivity(), "xdsy_layout_title_service"));
		back = (Button)title_layout.findViewById(Helper.getResId(getActivity(),"xdsy_common_back_btn2"));
		title_name = (TextView)title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_title_name2"));
		close=(ImageView)title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_title_close"));
		webview = (WebView)v.findViewById(Helper.getResId(getActivity(), "xdsy_service_center_webview"));
		bar=(ProgressBar)v.findViewById(Helper.getResId(getActivity(), "xdsy_service_center_bar"));
		
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		
		//WebView加载web资源
		WebSettings setting=webview.getSettings();
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setJavaScriptEnabled(true);//支持JavaScript
		// The same constant 36 is passed to both clients.
		webview.setWebViewClient(new MyWebClient(36));
		webview.setWebChromeClient(new MyChromeClient(getActivity(),36));
		webview.setDownloadListener(new MyDownLoadListener(getActivity()));
		// Each query value goes through Tool.doEncode, while the base URL is taken as stored and
		// is empty when none was saved.
		String url=sharedPreferences.getString("service_center_url", "")+"?sign="+Tool.doEncode(sign)+"&channel_ad_id="+Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id",Tool.getConfigId(getActivity(), "channelAdId"))))+"&token="+Tool.doEncode(sharedPreferences.getString("token", ""));
		LogUtils.i(20,"客服中心跳转url>>>>"+sharedPreferences.getString("service_center_url", ""));
		webview.loadUrl(url);

		return v;
	}

	@Override
	public void onClick(View v) {
		// back
		if (v.getId() == Helper.getResId(getActivity(),"xdsy_common_back_btn2")) {
			// Back moves only within the WebView history; with no history the tap does nothing.
			if(webview.canGoBack()){
				webview.goBack();
			}
		}
		// 关闭按钮
		if (v.getId() == Helper.getResId(getActivity(), "xdsy_common_title_close")) {
			// Close ends the whole host activity, not just this page.
			getActivity().finish();
		}
	}


}
