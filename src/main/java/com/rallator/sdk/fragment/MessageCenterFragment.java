/*
 * Shows the message center web page inside InfoActivity. onCreateView signs channel_ad_id and
 * token from preferences, appends the sign, channel id and token as encoded query parameters to
 * message_center_url, and loads the result in a JavaScript-enabled WebView. The public static
 * mesFragment and the public handler let other classes post messages 31, 32 and 33, which change
 * the back button and the progress bar. The value of from decides whether the header shows a close
 * icon (10) or a back button.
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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallator.sdk.activity.InfoActivity;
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
 * 消息中心
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class MessageCenterFragment extends Fragment implements View.OnClickListener {
	private LinearLayout title_lin;
	private Button back;
	private TextView title_name;
	private ImageView close;
	private WebView webview;
	// Every constructor sets this to the newest instance, so its handler can be reached
	// statically.
	public static MessageCenterFragment mesFragment;
	public SharedPreferences sharedPreferences;
	private ProgressBar bar;

	// Copied from the arguments in onCreateView; 10 means a close icon and no back button.
	private int from;
	public MessageCenterFragment(){
		mesFragment = MessageCenterFragment.this;
	}
	// Puts from in the arguments bundle rather than a field, because the framework re-creates
	// fragments with the no-argument constructor and restores only the arguments.
	public MessageCenterFragment(int from){
		this();
		Bundle args = new Bundle();
		args.putInt("from", from);
		setArguments(args);
	}
	// Messages 31 and 32 change the back button's visibility only when from is 10 but always set
	// its label; 33 carries a progress value under key pro, which defaults to 1.
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 31:
				if(from == 10){
					back.setVisibility(View.VISIBLE);
				}
				back.setText("上一页");
				break;
			case 32:
				if(from == 10){
					back.setVisibility(View.GONE);
				}
				back.setText("");
				break;
			case 33:
				int pro = msg.getData().getInt("pro", 1);
				setBar(pro);
				break;
			default:
				break;
			}
		};
	};
	
	
	
	// Progress above 99 hides the bar; e.g. 100 hides it, and 45 shows it at 45.
	protected void setBar(int pro) {
		if (pro > 99) {
			bar.setVisibility(View.GONE);
		} else {
			bar.setVisibility(View.VISIBLE);
		}
		bar.setProgress(pro);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending messages so none reach the views after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "xdsy_fragment_message_center"), null, false);
		// Needs arguments to have been set, as the int constructor does.
		from = getArguments().getInt("from");
		sharedPreferences = getActivity().getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		//计算sign
		MyJSONObject js = new MyJSONObject();//加密实体类
		// The signed JSON holds channel_ad_id as a string plus the token; the same two values are
		// then sent as plain query parameters beside the sign.
		try {
			js.put("channel_ad_id", String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId"))));
			js.put("token", sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String sign = DesTool.getSign(getActivity(),js.toString(),sharedPreferences);
		// Each value goes through Tool.doEncode before joining, giving
		// base?sign=…&channel_ad_id=…&token=….
		String url = sharedPreferences.getString("message_center_url", "")+"?sign="+Tool.doEncode(sign)+"&channel_ad_id="+Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId"))))+"&token="+Tool.doEncode(sharedPreferences.getString("token", ""));
		LogUtils.i(20, "消息中心跳转url>>>>"+sharedPreferences.getString("message_center_url", ""));
		//title
		title_lin = (LinearLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_layout_title_mesct"));
		back = (Button) title_lin.findViewById(Helper.getResId(getActivity(), "xdsy_common_back_btn2"));
		title_name = (TextView) title_lin.findViewById(Helper.getResId(getActivity(), "xdsy_common_title_name2"));
		close  = (ImageView) title_lin.findViewById(Helper.getResId(getActivity(), "xdsy_common_title_close"));
		webview = (WebView) v.findViewById(Helper.getResId(getActivity(), "xdsy_mes_center_webview"));
		bar = (ProgressBar) v.findViewById(Helper.getResId(getActivity(), "xdsy_mes_center_bar"));
		//initTitle
		title_name.setText("消息中心");
		// from 10 shows only the close icon; any other value shows only the back button.
		if(from == 10) {
			back.setVisibility(View.GONE);
			close.setVisibility(View.VISIBLE);
		}else{
			back.setVisibility(View.VISIBLE);
			close.setVisibility(View.GONE);
		}
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		//webview
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyWebClient(35));
		webview.setWebChromeClient(new MyChromeClient(getActivity(), 35));
		webview.setDownloadListener(new MyDownLoadListener(getActivity()));
		webview.loadUrl(url);
		return v;
	}

	protected void onBackClick() {
		((InfoActivity)getActivity()).setCurFragment(0);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == Helper.getResId(getActivity(), "xdsy_common_back_btn2")) {
			// Back steps through the WebView history first, and only when none is left does it
			// return InfoActivity to fragment 0.
			if(webview.canGoBack()) {
				webview.goBack();
			}else {
				onBackClick();
			}
		}
		// Close finishes the whole host activity, not just this fragment.
		if(v.getId() == Helper.getResId(getActivity(), "xdsy_common_title_close")) {
			getActivity().finish();
		}
	}

}
