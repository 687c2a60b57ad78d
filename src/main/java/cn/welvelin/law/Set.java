/*
 * Shows the settings list, filled from the SetList string array, and acts on a tapped entry by its
 * text. One label shares the installed APK, another runs an update check, and every other label
 * opens Web with the label passed as the "Item" extra. The update check reports each outcome with
 * a toast, including when no newer version exists or the request fails.
 */
package cn.welvelin.law;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import cn.welvelin.law.Update.AppUpdater;
import cn.welvelin.law.Update.UpdateBean;
import cn.welvelin.law.Update.UpdateCallBack;
import cn.welvelin.law.Update.UpdateDialog;
import cn.welvelin.law.Update.Utils;

import java.io.File;

public class Set extends AppCompatActivity {
/**
 * Text of the last tapped entry; dispatch compares it against fixed labels, so renaming an entry
 * in the array resource changes which branch it takes.
 */
private String SetListItem;//设置列表item点击处
private String  Update_URL="https://www.lawapp.example/law_update.json";	   //检查更新网址
 
private ListView listview1;//设置列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
 		//以下为实例化控件
		listview1 = findViewById(R.id.listView1);

		//以下为设置列表项适配器
		final   String[] SetList = getResources().getStringArray(R.array.SetList);//来自数组资源
			
	     ArrayAdapter<String> adapter =new ArrayAdapter<String>(Set.this,//第一个参数表示当前上下文
						android.R.layout.simple_list_item_1,
						android.R.id.text1, SetList);//第二个参数为列表项的样式，现用的安卓的默认Id
		listview1.setAdapter(adapter); 
		 listview1.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() { 
			 public void onItemClick(AdapterView<?>parent, View view, int position, long id) {
				 SetListItem=SetList[position];//取得点击的设置项  
				 	  if (SetListItem.equals("分享APP")){  
  					 share();
				 	  }
				 	 else if (SetListItem.equals("检查更新")){   
				 		  Update ( ); 
 					  }
				 	 else{
				 		 // Web picks its page from this same text, so the label must match one of
				 		 // the cases there.
				 		 Intent Intent=new Intent(Set.this, Web.class);
						 Intent.putExtra("Item", SetListItem);//让Item=设置中的项目名称，在web里面决定加载什么网址
 						  startActivity(Intent);
				 	 }}});}
		
	
		/**
		 * A reply that parses to null counts as up to date; e.g. server 13 against installed 12
		 * opens the dialog, 12 against 12 shows the up-to-date toast, and a non-numeric code shows
		 * nothing.
		 */
		public void Update() {
		    AppUpdater.getInstance()
		            .getNetManager()
		            .get(Update_URL, new UpdateCallBack() {
		                @Override
		                public void success(final String json) {
				                UpdateBean bean = UpdateBean.parse(json);
				
				                if (bean==null){
	 		                	Toast.makeText(Set.this, "已经是最新版本啦！", Toast.LENGTH_LONG).show();
 				                   return;
		                }
	
				                try {
				                    if (Long.parseLong(bean.VersionCode) > Utils.getVersionCode(Set.this)) {
				                    	
				                        UpdateDialog.show(Set.this, bean);
				                    } else {                      	
				                      	Toast.makeText(Set.this, "已经是最新版本啦！", Toast.LENGTH_LONG).show();
				                }
				                } catch (NumberFormatException e) {
				                    e.printStackTrace();
				                }
				            }
	
		                @Override
		                public void failed(Throwable e) {
		                    	e.printStackTrace();
		                    	Toast.makeText(Set.this, "检查更新失败！无网络或服务器错误", Toast.LENGTH_LONG).show();
		                }
		            });
		}
		
	/**
	 * Sends the installed APK through ACTION_SEND; if no APK file is found, nothing happens.
	 */
	public void share() {
		//获取到此apk的路径
		File file=Tools.getApkFile(Set.this);if(file!=null){
			//以下只有在 sdk>=24是才需使用provider和flag
	        Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_SEND);
	        Uri uri;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            //通过FileProvider对象创建Uri对象
	            try {
	                uri = FileProvider.getUriForFile(Set.this,
	                        getPackageName()+".fileprovider", file);
	                Log.i("TEST", uri.toString());
				                //添加允许权限
				                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				                // The grant flags give the receiving app access to the content
				                // Uri; without them it could not open the file.
				                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				            } catch (Exception e) {
				                // If the provider cannot map the file, the share is abandoned
				                // rather than sent without a Uri.
				                e.printStackTrace();
				                return;
				            }
				        } else {
				            uri = Uri.fromFile(file);
				      }
				
				        // The package-archive MIME type tells receivers that the attached stream
				        // is an APK.
				        intent.setType("application/vnd.android.package-archive");
				        intent.putExtra(Intent.EXTRA_STREAM, uri);
				        startActivity(intent);
				    }
				}
				
				
}
