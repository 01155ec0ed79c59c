/*
 * Lets the user pick a job category from a two-level list loaded from a web service, and returns
 * the choice to the caller as the result extra "jobsType". onCreate shows a progress dialog and
 * starts a worker thread that fetches the parent names, then fetches the job names for each parent
 * in turn, so childs gets one list per group at the same index. When the thread ends it messages
 * the handler, which binds TreeViewAdapter on the main thread and closes the dialog. Tapping a job
 * name, or reaching a group with no jobs, sets the result and finishes.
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

public class JobsTypeExpandableListView extends Activity {
	private TextView appMain;
	private TextView txtLeft;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private ProgressDialog progressDialog;

	ExpandableListView expandableList;
	/**
	 * Scratch reference that the parent-name parser fills and getChildrenCount reuses; it holds no
	 * lasting state of its own.
	 */
	Map<String, String> shengfenMap = new HashMap<String, String>();
	List<Map<String, String>> CityresultList;
	/**
	 * One inner list per group, appended in group order by getCityListData; the adapter relies on
	 * index i here matching index i of ShengfenGroups.
	 */
	List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
	Map<String, String> map1 = new HashMap<String, String>();

	public String[] str1;
	List<Map<String, String>> ShengfenGroups;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expndablelist);

		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JobsTypeExpandableListView.this.finish();
			}
		});

		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		appMain.setText("岗位类别");
		txtLeft.setText(R.string.goback);

		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true, false);
		new Thread() {
			public void run() {

				// 获取WebService返回的XML数据
				String jobtype = WebserviceMethod
						.getWebservice("http://www.jobs-service.example:8081/AndroidWebService/AndroidWebService.asmx/GetParentNameList");
				// getShengfenListData also assigns this field itself, so the loop below and the
				// adapter see the same list.
				ShengfenGroups = getShengfenListData(jobtype, "parentName");

				// The requests run one after another, one per group, so childs grows in the same
				// order as the groups; N groups cost N+1 requests in all.
				for (int i = 0; i < ShengfenGroups.size(); i++) {
					String jobtype1 = WebserviceMethod
							.getWebservice(
									"http://www.jobs-service.example:8081/AndroidWebService/AndroidWebService.asmx/GetJobNameListByParentName",
									"parentName", ShengfenGroups.get(i).get(
											"parentName"));
					getCityListData(jobtype1, "jobName");
				}
				// The message is sent even if every fetch failed, so the adapter then shows
				// whatever was parsed, possibly zero groups.
				handler.sendEmptyMessage(0);
			}
		}.start();
		// The handler's message is handled on the main thread only after onCreate returns, so this
		// view is set before setView uses it.
		this.expandableList = (ExpandableListView) findViewById(R.id.el_newslist);
	}

	private void setView() {
		this.expandableList.setAdapter(new TreeViewAdapter(
				JobsTypeExpandableListView.this, ShengfenGroups, childs));
	}

	/**
	 * A Handler built in a field initializer binds to the thread creating the activity, so
	 * handleMessage runs where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setView();
			progressDialog.dismiss();
		}
	};

	/**
	 * Walks root children, then their NewDataSet elements, then each ds element, turning every ds
	 * into a one-entry map keyed by cValue with that child's text. On a parse error it logs and
	 * returns what was collected so far, which may be empty.
	 */
	public List<Map<String, String>> getShengfenListData(
			String webserviceStr, String cValue) {
		ShengfenGroups = new ArrayList<Map<String, String>>();
		try {
			// WebService返回的XML
			Document doc = DocumentHelper.parseText(webserviceStr);

			Element root = doc.getRootElement();

			Iterator iter = root.elementIterator();
			while (iter.hasNext()) {
				Element recordEle = (Element) iter.next();
				Iterator iters = recordEle.elementIterator("NewDataSet");
				while (iters.hasNext()) {
					Element recordEle1 = (Element) iters.next();
					Iterator iters1 = recordEle1.elementIterator("ds");
					while (iters1.hasNext()) {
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
	 * The same walk for job names, but the parsed list is appended to childs and the whole shared
	 * childs list is returned.
	 */
	public List<List<Map<String, String>>> getCityListData(
			String webserviceStr, String cValue) {
		CityresultList = new ArrayList<Map<String, String>>();
		try {
			// WebService返回的XML
			Document doc = DocumentHelper.parseText(webserviceStr);

			Element root = doc.getRootElement();

			Iterator iter = root.elementIterator();
			while (iter.hasNext()) {
				Element recordEle = (Element) iter.next();
				Iterator iters = recordEle.elementIterator("NewDataSet");
				while (iters.hasNext()) {
					Element recordEle1 = (Element) iters.next();
					Iterator iters1 = recordEle1.elementIterator("ds");
					while (iters1.hasNext()) {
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

		// This sits outside the try, so a failed parse still appends an empty list and keeps
		// indexes aligned; three groups with the second failing give child sizes n, 0, m.
		childs.add(CityresultList);
		return childs;
	}

	public class TreeViewAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private LayoutInflater inflater1;
		List<Map<String, String>> groups;
		/**
		 * Only the child methods read this list; the group methods read the activity's
		 * ShengfenGroups directly, which is the same list passed in.
		 */
		List<List<Map<String, String>>> childs;

		public TreeViewAdapter(Context c, List<Map<String, String>> groups,
				List<List<Map<String, String>>> childs) {
			inflater = LayoutInflater.from(c);
			inflater1 = LayoutInflater.from(c);
			this.groups = groups;
			this.childs = childs;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return this.childs.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View myView = inflater1.inflate(R.layout.categoryitem, null);
			TextView textview = (TextView) myView
					.findViewById(R.id.tv_news_title);

			// The key must match the cValue "jobName" passed to getCityListData in onCreate.
			final String jobsType = (String) ((Map) this.getChild(groupPosition,
					childPosition)).get("jobName");

			textview.setText(jobsType);

			textview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("jobsType", jobsType);
					i.putExtras(b);
					// Hands the chosen job name back to the starting activity under "jobsType".
					setResult(RESULT_OK, i);
					finish();

				}
			});

			return myView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// When the list asks for the size of a group that has no jobs, the group's own parent
			// name becomes the result and the activity finishes.
			if (childs.get(groupPosition).size() < 1) {
				shengfenMap = ShengfenGroups.get(groupPosition);

				Intent i = new Intent();
				Bundle b = new Bundle();
				// put returns the previous value, which is the same parentName string, so the
				// extra carries the group name and the map's content is unchanged.
				b.putString("jobsType", shengfenMap.put("parentName",
						shengfenMap.get("parentName").toString()));
				i.putExtras(b);
				setResult(RESULT_OK, i);
				finish();
			}
			return this.childs.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return JobsTypeExpandableListView.this.ShengfenGroups
					.get(groupPosition);
		}

		public int getGroupCount() {
			return JobsTypeExpandableListView.this.ShengfenGroups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View myView = inflater.inflate(R.layout.titleitem, null);
			TextView textview = (TextView) myView
					.findViewById(R.id.tv_news_name);
			ImageView imageview = (ImageView) myView
					.findViewById(R.id.ex_image);

			// The right arrow is set whether or not the group is expanded.
			imageview.setBackgroundResource(R.drawable.arrow_right);

			String text = JobsTypeExpandableListView.this.ShengfenGroups.get(
					groupPosition).get("parentName");

			textview.setText(text);

			return myView;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Children are not selectable, so a pick goes through the TextView click listener set in
		 * getChildView.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

}
