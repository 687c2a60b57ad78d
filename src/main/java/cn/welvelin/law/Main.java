/*
 * Runs the app's main screen: a three-page swipe view whose header row of TextViews acts as tabs,
 * with one list on each page. Page swipes and tab taps both go through SelectedTitle, so only the
 * current tab is blue and disabled. On creation it checks the network and, if online, Show gates
 * loading behind a one-time protocol dialog whose acceptance is kept in the "set" preferences.
 * After that, three AsyncTasks fetch JSON lists off the main thread and fill the three lists, and
 * an update check runs. Each onResume probes a per-version notice page on a background thread, and
 * the main-thread handler shows that page in a dialog.
 */
package cn.welvelin.law;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.welvelin.law.BaseAdapter.ExplainAdapter;
import cn.welvelin.law.BaseAdapter.LawAdapter;
import cn.welvelin.law.BaseAdapter.RegulationAdapter;
import cn.welvelin.law.Bean.MyBean;
import cn.welvelin.law.Update.AppUpdater;
import cn.welvelin.law.Update.UpdateBean;
import cn.welvelin.law.Update.UpdateCallBack;
import cn.welvelin.law.Update.UpdateDialog;
import cn.welvelin.law.Update.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AppCompatActivity {
   private LinearLayout LinearLayout;
   private ViewPager ViewPager;
   /**
    * The three page views, inflated once in onCreate and handed to the pager by MyPagerAdapter;
    * their indexes are the page positions.
    */
   private View[] Views;
   /**
    * Header tabs, one per child of the header layout; tab i carries tag i, so a tap maps straight
    * to page i.
    */
   private TextView[] TextViews;
   private ListView ListView,ListView2,ListView3,ListView4;
   /**
    * Preferences file "set"; the key "protocol" holds "1" once the user has agreed in the protocol
    * dialog.
    */
   private SharedPreferences SP;
   public String Title;
	private  String Update_URL="https://www.lawapp.example/law_update.json";	   //检查更新网址
						    private static String Law_URL = "https://www.lawapp.example/law.json";					//法律网址
						    private static String Regulation_URL = "https://www.lawapp.example/regulation.json";    //条例网址


						    private static String Explain_URL = "https://www.lawapp.example/explain.json";      //解释网址
						    /**
						     * Base for the per-version notice page: onResume and the handler both
						     * append the version code and ".htm", so version 5 gives WEB_HTTP +
						     * "5.htm".
						     */
						    private static String WEB_HTTP="https://www.lawapp.example/"; 
						    private static String Protocol_URL="https://www.lawapp.example/law_protocol.htm";//用户协议及隐私政策网址
						    /**
						     * Written by the onResume thread before it posts message 1, then read
						     * by the handler to load the same notice page.
						     */
						    private String VersionCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.main);


		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	
		//实例化UI布局和控件
		LinearLayout = findViewById(R.id.LinearLayout);
		ViewPager = findViewById(R.id.ViewPager);  
 		  
 		
		// Swipes land here; taps call setCurrentItem and SelectedTitle themselves, so the tab
		// highlight stays in step either way.
		ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			public void onPageSelected(int position) {
				SelectedTitle(position);//切换ViewPager页时更改标题
			}


			

 			public void onPageScrollStateChanged(int state) {

 			}

 			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
 			}
 		});

		// The views are created once and reused by the adapter, so the list views found inside
		// them below stay valid across page changes.
		Views = new View[3];

		LayoutInflater Inflater = LayoutInflater.from(this);

		this.Views[0] = Inflater.inflate(R.layout.view1, null);

		this.Views[1] = Inflater.inflate(R.layout.view2, null);

		this.Views[2] = Inflater.inflate(R.layout.view3, null);

	
		ViewPager.setAdapter ( new  MyPagerAdapter ()); 


		// The tab count comes from the layout, not from Views; onPageSelected indexes TextViews by
		// page position, so the header needs a child for each of the three pages.
		int count = this.LinearLayout.getChildCount();

		this.TextViews = new TextView[count];

		for(int i = 0; i < count; i++){

			this.TextViews[i] = (TextView)this.LinearLayout.getChildAt(i);

			this.TextViews[i].setTag(i);//为标题添加tag

			this.TextViews[i].setEnabled(true);

			this.TextViews[i].setOnClickListener(new View.OnClickListener(){

				public void onClick(View v){

					int tag = (Integer)v.getTag();//获取点击标题时的tag

					Main.this.ViewPager.setCurrentItem(tag);//跳转页数

					SelectedTitle(tag);
				}

			});
		}

		// Page 0 is shown first, so its tab starts in the selected state (blue, not clickable)
		// without waiting for a page-change event.
		this.TextViews[0].setEnabled(false);

		this.TextViews[0].setTextColor(Color.BLUE);



		// The lists live inside the inflated page views, so they are looked up there rather than
		// on the activity's content view.
		ListView = this.Views[0].findViewById(R.id.ListView);

		ListView2 = this.Views[1].findViewById(R.id.ListView2);

		ListView3 = this.Views[2].findViewById(R.id.ListView3);
 
		 
 
		SP =getSharedPreferences("set", MODE_PRIVATE);//为sp赋值


		 
    		//检查网络，有网络时调用页面显示方法
		Tools.checkNetworkState(this);
				// Offline, neither the protocol dialog nor any list load happens; Show is only
				// called from here, so the lists stay empty until the activity is created again.
				if(!Tools.NETWORK_STATE){
		 Toast("无网络");
		 }else{
		 Show();}
		 
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// 联网检查当前版本是否有公告，有则显示
		new Thread() {// 单开一条线程，用来连接服务器
        @Override
         public void run() {
         URL url = null;
              HttpURLConnection conn = null;
              try {
              	// Runs on every resume, so the notice can reappear each time the activity returns;
              	// the installed version code picks the page, e.g. code 12 requests WEB_HTTP +
              	// "12.htm".
              	VersionCode=String.valueOf(Tools.packageCode(Main.this));
                  Log.i("TEST", "TEST："+VersionCode);
                  url = new URL(WEB_HTTP+VersionCode+".htm");
                  conn = (HttpURLConnection) url.openConnection();
                  conn.setRequestMethod("GET");
                  // Five-second connect and read timeouts keep a slow server from holding this
                  // thread for long.
                  conn.setConnectTimeout(5 * 1000);
                  conn.setReadTimeout(5 * 1000);
                  conn.setDoInput(true);
                  conn.setDefaultUseCaches(false);
                  conn.setUseCaches(false);
                  conn.connect();
                  // Only the status code matters here; the body is not read, because the handler
                  // loads the page itself in a WebView.
                  int code = conn.getResponseCode();
                  conn.disconnect();
                  // Any status other than 200, such as a missing page for this version, means no
                  // notice, and nothing is posted.
                  if (code == HttpURLConnection.HTTP_OK) {
                     try {
                         // UI work must happen on the main thread, so this background thread only
                         // posts message 1 to the handler.
                         Thread.sleep(1000);
                         handler.sendEmptyMessage(1);
                     } catch (InterruptedException e1) {
                         e1.printStackTrace();
                     }
                  }
              } catch (MalformedURLException e) {
                  e.printStackTrace();
              } catch (IOException e) {
                  e.printStackTrace();
              }
         }
     }.start();
	}



	/**
	 * 新建Handler的实例，用来更改UI
	 */

	private Handler handler = new Handler(new Handler.Callback() {

        @Override

        public boolean handleMessage(Message msg) {
            // isDestroyed keeps a dialog from being built for an activity that finished while the
            // probe was running.
            if (msg.what == 1 && !isDestroyed()) {
               //弹窗显示公告页面
               View view=getLayoutInflater().inflate(R.layout.gonggao, null);
           		 WebView WebView=view.findViewById(R.id.WebView);
           		 
                  WebView.loadUrl(WEB_HTTP+VersionCode+".htm");
                 new   AlertDialog.Builder(Main.this).setTitle("公告").setView(view)
                	
               
                 .setPositiveButton("关闭", new DialogInterface.OnClickListener() {

    				public void onClick(DialogInterface  dialog, int which){}

    				}).show();

               }

            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;

        }

    } );


/**
 * Resets every tab to black and clickable, then marks only the given position; e.g.
 * SelectedTitle(2) with three tabs leaves tabs 0 and 1 black and makes tab 2 blue and disabled, so
 * tapping the current tab again does nothing.
 */
public void SelectedTitle(int position)

	{
		for(int i = 0; i < TextViews.length; i++)
		{
			TextViews[i].setTextColor(Color.BLACK);

			TextViews[i].setEnabled(true);
		}

		TextViews[position].setEnabled(false);

		TextViews[position].setTextColor(Color.BLUE);
	}
	 /**
	  * Serves the three prebuilt page views: instantiateItem returns the view itself as the page
	  * key, which is why isViewFromObject compares by identity, and destroyItem only detaches the
	  * view so it can be added again later.
	  */
	 class MyPagerAdapter extends PagerAdapter {
 		public int getCount() {

 			return Views.length;

 		}

 		public boolean isViewFromObject(View view, Object object) {

 			return view == object;

 		}

 		public void destroyItem(ViewGroup container, int position, Object object) {

 			container.removeView(Views[position]);
 		}

 		public Object instantiateItem(ViewGroup container, int position) {

 			container.addView(Views[position]);

 			return Views[position];

 		}

 		public CharSequence getPageTitle(int position) {

 			return null;

 		}
         
 	}
	 
	
		public void Show() {
	
			// An absent key reads as "", so the dialog shows on a first run and on any run before
			// the user taps agree.
			if(!SP.getString("protocol","").equals("1")){//读取SP值，判断是不是第一次运行
				    //以下是显示用户协议的弹窗
				    View view=getLayoutInflater().inflate(R.layout.xuzhi, null);
				    WebView WebView=view.findViewById(R.id.WebView);
				    
				    WebView.loadUrl(Protocol_URL);
				   new   AlertDialog.Builder(this).setTitle("用户协议及隐私政策").setView(view)
	               .setPositiveButton("同意", new DialogInterface.OnClickListener() {
	
					// Agreeing stores the flag first, so later launches take the else branch, and
					// then starts the same loads and update check as that branch.
					public void onClick(DialogInterface  dialog, int which){
						SP = getSharedPreferences("set", MODE_PRIVATE);
						SharedPreferences.Editor editor=SP.edit();//获取编辑器
							  editor.putString("protocol", "1");
							  editor.apply();
							  editor.commit();//提交修改
						
				    new LawTask().execute(Law_URL);//加载法律 
							  new RegulationTask().execute(Regulation_URL);//加载条例  
							  new ExplainTask().execute(Explain_URL);//加载解释 
						 Update();//检查更新
					}
					
	
					}).setNegativeButton("拒绝",new DialogInterface.OnClickListener() {
	
						// Refusing closes the activity; with setCancelable(false) below, back or
						// outside taps cannot dismiss the dialog, so the user must pick one of the
						// two buttons.
						public void onClick(DialogInterface  dialog, int which){
						Main.this.finish();}}).
	
				  
	
				   setCancelable(false).show();
			}else{ //非首次运行
			    // The three tasks run independently and may finish in any order; each fills only
			    // its own list.
			    new LawTask().execute(Law_URL);//加载法律
			       new RegulationTask().execute(Regulation_URL);//加载条例
			      new ExplainTask().execute(Explain_URL);//加载条例注释  - 即解释
	
			  Update();}//检查更新

	
		}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;

	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {


	  if (item.getItemId() == R.id.action_settings) {
	   // 设置
	   Intent intent=new Intent(this, Set.class);
	   startActivity(intent);
	
	  }
	  return true;
	 }



	/**
	 * Loads the law list: doInBackground runs getJsonData off the main thread, and onPostExecute,
	 * back on the main thread, either shows a failure toast for a null result or fills ListView.
	 */
	class LawTask extends AsyncTask<String, Void, List<MyBean>>{
			  
		    @Override
		    protected List<MyBean> doInBackground(String... params) {
		        return getJsonData(params[0]);
		    }
		    
		    @Override
		    protected void onPostExecute(List<MyBean> result) {
		       //接收到数据后UI改变
		        if (result==null){
		        	Toast.makeText(Main.this, "法律加载失败！无网络或服务器错误", Toast.LENGTH_LONG).show();
		        
		        }
		        else{
		        	Log.i("TEST", "TEST："+result.toString());
		         	//填充到listView上面
		        View FooterView= getLayoutInflater().inflate(R.layout.listview_footer,  null);
	          	TextView end;
	          	end=FooterView.findViewById(R.id.end);
	          	end.setText("已加载"+String.valueOf(result.size())+"部法律");
	              	   // The footer is added before setAdapter, which older platform versions
	              	   // require for list footers.
	              	   ListView.addFooterView(FooterView);
		        	LawAdapter adapter = new LawAdapter(Main.this, result, ListView);
		            ListView.setAdapter(adapter);
		        }
		        super.onPostExecute(result);
		    }



		}

	
	/**
	 * Same flow as LawTask, but for the regulation list, shown in ListView2 with
	 * RegulationAdapter.
	 */
	class RegulationTask extends AsyncTask<String, Void, List<MyBean>>{
		  
	    @Override
	    protected List<MyBean> doInBackground(String... params) {
	        return getJsonData(params[0]);
	    }
	    
	    @Override
	    protected void onPostExecute(List<MyBean> result) {
	       //接收到数据后UI改变
	        if (result==null){
	        	Toast.makeText(Main.this, "条例加载失败！无网络或服务器错误", Toast.LENGTH_LONG).show();
	        
	        }
	        else{
	        	Log.i("TEST", "TEST："+result.toString());
	         	//填充到listView上面
	        	
	        View FooterView= getLayoutInflater().inflate(R.layout.listview_footer,  null);
          	TextView end;
          	end=FooterView.findViewById(R.id.end);
          	end.setText("已加载"+String.valueOf(result.size())+"部条例");
              	   ListView2.addFooterView(FooterView);
	        	RegulationAdapter adapter = new RegulationAdapter(Main.this, result, ListView2);
	        	ListView2.setAdapter(adapter);
	        
	        }
	        super.onPostExecute(result);
	    }



	}
	
	

	
	/**
	 * Same flow as LawTask, but for the explanation list, shown in ListView3 with ExplainAdapter.
	 */
	class ExplainTask extends AsyncTask<String, Void, List<MyBean>>{
		  
	    @Override
	    protected List<MyBean> doInBackground(String... params) {
	        return getJsonData(params[0]);
	    }
	    
	    @Override
	    protected void onPostExecute(List<MyBean> result) {
	       //接收到数据后UI改变
	        if (result==null){
	        	Toast.makeText(Main.this, "解释加载失败！无网络或服务器错误", Toast.LENGTH_LONG).show();
	        
	        }
	        else{
	        	Log.i("TEST", "TEST："+result.toString());
	         	//填充到listView上面
	        	
	    		 View  FooterView= getLayoutInflater().inflate(R.layout.listview_footer,  null);
	          	TextView end;
	          	end=FooterView.findViewById(R.id.end);
	          	end.setText("已加载"+String.valueOf(result.size())+"部解释");
	              	   ListView3.addFooterView(FooterView);
	        	ExplainAdapter adapter = new ExplainAdapter(Main.this, result, ListView3);
	        	ListView3.setAdapter(adapter);
	        
	        }
	        super.onPostExecute(result);
	    }



	}
	
	/**
	 * 通过检测字节流，返回一个String字符串
	 */
	private String readStream(InputStream stream) {
		// readLine strips line endings, so the lines are joined with no separator, which is
		// harmless for JSON but changes multi-line text; on a read error the text gathered so far
		// is returned, possibly empty.
		String response = "";
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(stream,"UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String buffer = "";
			while ((buffer = bufferedReader.readLine()) != null) {
			 
					response += buffer;

				}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
  
			e.printStackTrace();
		}
		return response;
	}
	
	
	
	/**
	 * 通过获取到的字符串，解析Json数据 （填充数据源）
	 */
	private List<MyBean> getJsonData(String url) {
		// Fetches the URL on the calling thread, so it must run off the main thread, as the three
		// tasks do.
		List<MyBean> Beans = new ArrayList<MyBean>();

		try {
			// Http请求数据
			URL urlObject = new URL(url);
			// For an HTTP URL, getInputStream throws FileNotFoundException when the server answers
			// 404, and that case is caught separately below.
			URLConnection uc = urlObject.openConnection();
			InputStream is = uc.getInputStream();
			 
			String jsonString =  readStream(is);
			is.close();
			if (jsonString != null && !jsonString.equals(""))
				;
			// Expects a JSON object whose "data" array holds objects with "id", "name" and "year"
			// keys; an empty body fails here with a JSONException.
			JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("data");
			// 解析数据
			MyBean MyBean;
			// One entry missing any of the three keys throws JSONException and discards the whole
			// list, not just that entry.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MyBean = new MyBean();
				MyBean.id = jsonObject.getString("id");

				MyBean.Name = jsonObject.getString("name");
				MyBean.year = jsonObject.getString("year");
				Beans.add(MyBean);
			}
			// An empty data array yields an empty, non-null list, which the tasks display with a
			// count of 0.
			return Beans;
		} catch (FileNotFoundException E) {
			Log.i("TEST", "服务器错误");
			E.printStackTrace();
		}

		catch (MalformedURLException e) {
			 
			e.printStackTrace();
		} catch (IOException e) {
			 
			e.printStackTrace();
		} catch (JSONException e) {
		 
			e.printStackTrace();
		}
		// null means the fetch or the parse failed in some way; the tasks take it as the signal to
		// show their failure toast.
		return null;

	
}
	
	
		/**
		 * Asks the updater's network manager for the update JSON; the callback ends silently when
		 * there is no newer version, when the reply does not parse, or when the request fails,
		 * unlike the check in the settings screen, which reports each case.
		 */
		public void Update() {
		  AppUpdater.getInstance()
		            .getNetManager()
		            .get(Update_URL, new UpdateCallBack() {
		                @Override
		                public void success(final String json) {
				                UpdateBean bean = UpdateBean.parse(json);
				
				                if (bean==null){ return; }
	
				                try {
				                    // Versions compare as longs, e.g. a server VersionCode of "13"
				                    // against an installed 12 opens the dialog; a non-numeric
				                    // value throws NumberFormatException, and nothing is shown.
				                    if (Long.parseLong(bean.VersionCode) > Utils.getVersionCode(Main.this)) {
				                    	
				                        UpdateDialog.show(Main.this, bean);
				                    }
				                } catch (NumberFormatException e) {
				                    e.printStackTrace();
				                }
				            }
	
		                @Override
		                public void failed(Throwable e) {
		                    	e.printStackTrace();
		                }
		            });
		}
	
		/**
		 * Shows a long toast in one call; used for the offline message.
		 */
		public void Toast(String msg)
		 
	 {
	 
	 Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();	
	 }
	
	
	 /**
	  * Reads a raw resource fully in 1024-byte chunks, e.g. 2500 bytes arrive as reads of 1024,
	  * 1024 and 452 before read returns -1; the stream is closed in finally even when a read
	  * throws.
	  */
	 public String getContent ( Resources res , int id) throws  IOException {
	  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	  InputStream inputStream = null;
	  try {
	    inputStream = res.openRawResource(id);
	    byte[] buffer = new byte[1024];
	    int len = inputStream.read(buffer, 0, 1024);
	    while (len !=- 1 ){
	      bytes.write(buffer, 0 , len);
	      len = inputStream.read(buffer, 0 , 1024);
	    }
	  } finally {
	    if (inputStream != null) {
	      inputStream.close ();
	    }
	  }
	  // toString decodes the bytes with the platform default charset.
	  return bytes.toString();
	 } 
}
