/*
 * Shows one page in a WebView, keeping the screen on, chosen from the "Item" and "Title" extras.
 * Four fixed settings labels map to bundled asset pages or the protocol page; otherwise Title
 * picks the law, regulation or explanation folder and Item names the page, e.g. Title "法律" with
 * Item "X" loads law/X.htm.
 */
package cn.welvelin.law;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class Web extends Activity {
	private WebView WebView;
	 
 
  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		WebView = findViewById(R.id.WebView);	
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕长亮
		

		

		Intent intent = getIntent();//获取传过来的item值
		String Item = intent.getStringExtra("Item");//设置项或条目名称
		String Title = intent.getStringExtra("Title"); 
 		Log.i("TEST", "TEST："+Title);
		// Item is checked against the settings labels before Title is compared, so those labels
		// win whatever Title holds; if nothing matches, no page is loaded.
		if (Item.equals("更新日志")){WebView.loadUrl("file:///android_asset/rizhi.htm");}
		else if (Item.equals("反馈")){WebView.loadUrl("file:///android_asset/fankui.htm");}
		else if (Item.equals("用户协议及隐私政策")){WebView.loadUrl("https://www.lawapp.example/law_protocol.htm");}
		else if (Item.equals("关于")){ WebView.loadUrl("file:///android_asset/about.htm");}
		else if  (Title.equals("法律")){WebView.loadUrl("https://www.lawapp.example/law/"+Item+".htm");}
		 else if  (Title.equals("条例")){WebView.loadUrl("https://www.lawapp.example/regulation/"+Item+".htm");}
		 else if  (Title.equals("解释")){WebView.loadUrl("https://www.lawapp.example/explain/"+Item+".htm");}
   
		 
		 
		 
	}
	



}
