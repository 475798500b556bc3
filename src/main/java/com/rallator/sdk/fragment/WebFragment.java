/*
 * Shows a web page inside a fragment that has a title bar, a back button, a close button and a
 * progress bar. The title and URL travel in the fragment's arguments. onCreateView reads them and
 * appends a signed query string built from the shared "xdsdk_info" preferences; the gift variant,
 * picked by the title text, also adds server_id. It then sets up the WebView and loads the page.
 * The public handler takes messages that show or hide the back button and move the progress bar,
 * and the static webFragment field points at the most recently constructed instance, through which
 * that handler is reachable.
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
 * webview
 */
@SuppressLint({"ValidFragment", "SetJavaScriptEnabled", "HandlerLeak", "WorldReadableFiles",
        "WorldWriteableFiles"})
public class WebFragment extends Fragment implements View.OnClickListener
{
    String mTitle, mURL;
    // Every constructor overwrites this, so it refers to the last WebFragment created, not
    // necessarily the one on screen.
    public static WebFragment webFragment;
    
    private ProgressBar bar;
    private Button back;
    
    private ImageView close;
    
    private WebView webview;
    private TextView title_name;
    public static final int FROM_GIFT = 0;
    public static final int FROM_OTHER = 1;
    // Assigned in onCreateView before setGiftUrl or setOtherUrl runs; both read it, so it must be
    // loaded first.
    public SharedPreferences sharedPreferences;
    
    // The no-argument Handler binds to the Looper of the thread that constructs the fragment.
    // Message 31 shows the back button with its label, 32 hides it, and 33 passes the "pro" int
    // from the message data (default 1) to setBar.
    public Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 31:
                back.setVisibility(View.VISIBLE);
                back.setText("上一页");
                break;
            case 32:
                // INVISIBLE keeps the button's layout space, unlike GONE.
                back.setVisibility(View.INVISIBLE);
                break;
            
            case 33:
                setBar(msg.getData().getInt("pro", 1));
                break;
            }
        }
    };
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A null token matches every pending message and callback, so nothing queued reaches the
        // views after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
    
    public WebFragment()
    {
        webFragment = WebFragment.this;
    }
    
    @SuppressLint("ValidFragment")
    public WebFragment(String title, String url)
    {
        // Calling this() first sets the static reference. The values go into the arguments Bundle
        // because a recreated fragment is built with the no-argument constructor and only gets its
        // arguments back.
        this();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        setArguments(args);
    }
    
    /**
     * 设置进度条
     */
    protected void setBar(int p)
    {
        // Any value above 99 hides the bar. For example, 45 shows it at 45 and 100 hides it. The
        // progress is still set after hiding.
        if (p > 99)
        {
            bar.setVisibility(View.GONE);
        }
        else
        {
            bar.setVisibility(View.VISIBLE);
        }
        bar.setProgress(p);
        
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        
        // Layout and view ids are looked up by resource name through Helper, not through generated
        // R constants.
        View v = inflater.inflate(Helper.getLayoutId(getActivity(), "xdsy_fragment_web"), null, false);
        
        sharedPreferences = getActivity().getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
        mTitle = getArguments().getString("title");
        mURL = getArguments().getString("url");
        
        // The exact title text picks the query builder; only the gift variant adds server_id.
        if (mTitle.equals("礼包中心"))
        {
            setGiftUrl();
        }
        else
        {
            setOtherUrl();
        }
        
        LinearLayout title_layout = (LinearLayout)v.findViewById(Helper.getResId(getActivity(),
                "xdsy_layout_title_web"));
        back = (Button)title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_back_btn2"));
        
        title_name =
                (TextView)title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_title_name2"));
        
        close = (ImageView)title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_title_close"));
        webview = (WebView)v.findViewById(Helper.getResId(getActivity(), "xdsy_web_webview"));
        bar = (ProgressBar)v.findViewById(Helper.getResId(getActivity(), "xdsy_web_bar"));
        
        title_name.setText(mTitle);
        
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        webview.getSettings().setJavaScriptEnabled(true);
        // Both clients get the same int argument.
        webview.setWebViewClient(new MyWebClient(34));
        webview.setWebChromeClient(new MyChromeClient(getActivity(), 34));
        webview.setDownloadListener(new MyDownLoadListener(getActivity()));
        
        // Loaded only after setGiftUrl or setOtherUrl has appended the signed query to mURL.
        webview.loadUrl(mURL);
        
        close.setOnClickListener(this);
        back.setOnClickListener(this);
        
        return v;
    }
    
    private void setOtherUrl()
    {
        
        // Signs a JSON object holding channel_ad_id (the stored int, or the config "channelAdId"
        // id when none is stored) and token (empty when absent). It then appends the same values,
        // each passed through Tool.doEncode. For example, a base of "base/page" with channel 7,
        // token T and signature S becomes "base/page?sign=S&channel_ad_id=7&token=T".
        MyJSONObject js = new MyJSONObject();
        try
        {
            
            js.put("channel_ad_id",
                    String.valueOf(sharedPreferences.getInt("channel_ad_id",
                            Tool.getConfigId(getActivity(), "channelAdId"))));
            js.put("token", sharedPreferences.getString("token", ""));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        // LogUtils only writes tag 19, so these tag-20 calls produce no output.
        LogUtils.i(20, js.toString());
        String sign = DesTool.getSign(getActivity(), js.toString(), sharedPreferences);
        LogUtils.i(20, sign);
        
        // The query values are read from the preferences again rather than taken from js, so they
        // match the signed JSON only because the stored values are unchanged in between.
        mURL +=
                "?sign=" + Tool.doEncode(sign)
                        + "&channel_ad_id="
                        + Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id",
                                Tool.getConfigId(getActivity(), "channelAdId"))))
                        + "&token=" + Tool.doEncode(sharedPreferences.getString("token", ""));
        LogUtils.i(20, mURL);
        
    }
    
    private void setGiftUrl()
    {
        
        // Same scheme as setOtherUrl, with server_id taken from the stored "serverId" (0 when
        // absent) and placed between channel_ad_id and token in both the signed JSON and the
        // query.
        MyJSONObject js = new MyJSONObject();
        try
        {
            
            js.put("channel_ad_id",
                    String.valueOf(sharedPreferences.getInt("channel_ad_id",
                            Tool.getConfigId(getActivity(), "channelAdId"))));
            js.put("server_id", String.valueOf(sharedPreferences.getInt("serverId", 0)));
            js.put("token", sharedPreferences.getString("token", ""));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        LogUtils.i(20, js.toString());
        String sign = DesTool.getSign(getActivity(), js.toString(), sharedPreferences);
        LogUtils.i(20, sign);
        mURL +=
                "?sign=" + Tool.doEncode(sign)
                        + "&channel_ad_id="
                        + Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id",
                                Tool.getConfigId(getActivity(), "channelAdId"))))
                        + "&server_id="
                        + Tool.doEncode(String.valueOf(sharedPreferences.getInt("serverId", 0))) + "&token="
                        + Tool.doEncode(sharedPreferences.getString("token", ""));
        LogUtils.i(20, mURL);
    }
    
    private void onBackToGameClick()
    {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
    
    @Override
    public void onClick(View v)
    {
        // Identifies the clicked view by comparing its id with ids looked up by name on each
        // click.
        if (v.getId() == Helper.getResId(getActivity(), "xdsy_common_title_close"))
        {
            onBackToGameClick();
        }
        else if (v.getId() == Helper.getResId(getActivity(), "xdsy_common_back_btn2"))
        {
            // When the WebView has no history, the back button does nothing.
            if (webview.canGoBack())
            {
                webview.goBack();
            }
        }
        
    }
    
}
