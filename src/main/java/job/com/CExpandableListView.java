/*
 * Lets the user pick a place from a two-level list of provinces and their cities, and returns the
 * choice to the calling activity. onCreate starts a background thread that first fetches the
 * province list and then fetches one city list per province, in the same order, so that
 * childs.get(i) lines up with ShengfenGroups.get(i). When all requests are done, the handler
 * builds TreeViewAdapter on the UI thread and dismisses the progress dialog. A tapped city, or a
 * province with no cities, is put into the result Intent under "CALCULATION", and the activity
 * then finishes.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CExpandableListView extends Activity {
	//定义文本变量显示内容
	private TextView appMain, txtLeft;
	// 定义返回按钮显示区域
	private LinearLayout appLeft, appRight;
	
	ExpandableListView expandableList;
	/**
	 * Holds the cities of the province parsed most recently; each getCityListData call replaces it
	 * with a new list before appending that list to childs.
	 */
	List<Map<String, String>> CityresultList;
	/**
	 * Province rows, each a map with the single key "state"; set by getShengfenListData and read
	 * directly by the adapter for the group count, titles and group items.
	 */
	List<Map<String, String>> ShengfenGroups;
	//声明进度条
	private ProgressDialog progressDialog;
	/**
	 * Scratch map shared by the province parser and getChildrenCount; the parser creates a new map
	 * per province so rows never share one instance.
	 */
	Map<String, String> shengfenMap = new HashMap<String, String>();
	/**
	 * One city list per province, in province order; the alignment with ShengfenGroups depends on
	 * the loop in onCreate requesting cities in the same index order.
	 */
	List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
	public String[] str1;
	
	Map<String, String> map1 = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expndablelist);
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);// 头部的返回
		//实例化返回键
		appLeft = (LinearLayout) findViewById(R.id.app_left);//头部的区域
		appLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		appMain.setText(R.string.choose_place);
		txtLeft.setText(R.string.goback);
		// Indeterminate, non-cancelable dialog that stays up until the handler runs after every
		// request has finished.
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true,false);
		new Thread() {
			public void run() {
				// Provinces must be loaded first because the loop below reads ShengfenGroups to
				// know which provinces to request cities for.
				getShengfenListData(
						WebserviceMethod
								.getWebservice("http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetStateList"),
						"state");
				
				// 按省份逐个加载城市列表
				for(int i=0;i<ShengfenGroups.size();i++){
					// Each call appends exactly one list to childs, an empty one if parsing fails,
					// so province i always maps to child list i.
					getCityListData(
							WebserviceMethod
								.getWebservice("http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetCityListByState","city",ShengfenGroups.get(i).get("state")),
							"city");
				}

				// All network and parsing work stays on this thread; the message hands control
				// back so setView touches views on the main thread.
				handler.sendEmptyMessage(0);
			};
		}.start();
		
		expandableList = (ExpandableListView) findViewById(R.id.el_newslist);

	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * build the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setView();
			progressDialog.dismiss();
			
		}
	};

	private void setView() {
		expandableList.setAdapter(new TreeViewAdapter(this,ShengfenGroups, childs));
	}
	
	/**
	 * Walks the XML from each root child into its NewDataSet elements and then into their ds
	 * elements, putting the text of the ds child named cValue into a one-key map; a ds holding a
	 * state element with cValue "state" gives {state=that text}. If parsing throws, the rows added
	 * before the failure are kept and returned.
	 */
	public List<Map<String, String>> getShengfenListData(String webserviceStr,String cValue) {
		ShengfenGroups = new ArrayList<Map<String, String>>();
		try {
			
			Document doc = DocumentHelper.parseText(webserviceStr);
			Element root = doc.getRootElement();
			Element recordEle;
			for (Iterator iter = root.elementIterator(); iter.hasNext();) {
				recordEle = (Element) iter.next();
				for (Iterator iters = recordEle.elementIterator("NewDataSet"); iters
						.hasNext();) {
					Element recordEles = (Element) iters.next();
					for (Iterator iters1 = recordEles.elementIterator("ds"); iters1
							.hasNext();) {
						Element itemEle1 = (Element) iters1.next();
						shengfenMap = new HashMap<String, String>();
						shengfenMap.put(cValue, itemEle1.elementText(cValue));
						ShengfenGroups.add(shengfenMap);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("生成list出错", "list错误");
		}
		return ShengfenGroups;

	}
	
	/**
	 * Does the same XML walk as getShengfenListData for one province's cities, but always appends
	 * the new list to childs, even after a parse failure, and returns the whole shared childs list
	 * rather than the new list.
	 */
	public List<List<Map<String, String>>> getCityListData(String webserviceStr,String cValue) {
		CityresultList = new ArrayList<Map<String, String>>();
		try {
			
			Document doc = DocumentHelper.parseText(webserviceStr);
			Element root = doc.getRootElement();
			Element recordEle;
			for (Iterator iter = root.elementIterator(); iter.hasNext();) {
				recordEle = (Element) iter.next();
				for (Iterator iters = recordEle.elementIterator("NewDataSet"); iters
						.hasNext();) {
					Element recordEles = (Element) iters.next();
					for (Iterator iters1 = recordEles.elementIterator("ds"); iters1
							.hasNext();) {
						Element itemEle1 = (Element) iters1.next();
						map1 = new HashMap<String, String>();
						map1.put(cValue, itemEle1.elementText(cValue));
						CityresultList.add(map1);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("生成list出错", "list错误");
		}
		childs.add(CityresultList);
		return childs;

	}
	
	
	/**
	 * Groups are provinces and children are city maps keyed "city"; the group methods read the
	 * activity's ShengfenGroups, while children come from the childs list passed in.
	 */
	public class TreeViewAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;
		private LayoutInflater inflater1;
		List<Map<String, String>> groups;
		List<List<Map<String, String>>> childs;

		public TreeViewAdapter(Context c, List<Map<String, String>> groups,
				List<List<Map<String, String>>> childs) {
			inflater = LayoutInflater.from(c);
			inflater1 = LayoutInflater.from(c);
			this.groups = groups;
			this.childs = childs;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View myView = inflater1.inflate(R.layout.categoryitem, null);
			
			TextView textview = (TextView) myView.findViewById(R.id.tv_news_title);
			// Captured as final so the click listener below can return it as the result.
			final String city =(String) ((Map)getChild(groupPosition, childPosition)).get("city");
			textview.setText(city);
			textview.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					//一个Intent对象
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("CALCULATION", city);
					//把bundle设里到ibtent对象中
					i.putExtras(b);
					CExpandableListView.this.setResult(RESULT_OK,i);
					//结束当前活动
					CExpandableListView.this.finish();
				}
				
			});
			return myView;
		}

		/**
		 * Has a side effect: when the province has no cities, asking for its child count returns
		 * the province name as the result and finishes the activity.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// 没有城市的省份直接返回省份名称
			if(childs.get(groupPosition).size()<1){
				shengfenMap = ShengfenGroups.get(groupPosition);
					//一个Intent对象
				Intent i = new Intent();
				Bundle b = new Bundle();
				// put returns the previous "state" value, which is the same string being stored,
				// so the bundle receives the province name.
				b.putString("CALCULATION", shengfenMap.put("state", shengfenMap.get("state").toString()));
					//把bundle设里到ibtent对象中
				i.putExtras(b);
				CExpandableListView.this.setResult(RESULT_OK,i);
					//结束当前活动
				CExpandableListView.this.finish();
			}
			// Zero for a province with no cities, so it expands to nothing.
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return ShengfenGroups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return ShengfenGroups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View myView = inflater.inflate(R.layout.titleitem, null);
			TextView textview = (TextView) myView.findViewById(R.id.tv_news_name);
			ImageView image = (ImageView) myView.findViewById(R.id.ex_image);
			image.setBackgroundResource(R.drawable.arrow_right);
			String text = ShengfenGroups.get(groupPosition).get("state");
			textview.setText(text);
			return myView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

}
