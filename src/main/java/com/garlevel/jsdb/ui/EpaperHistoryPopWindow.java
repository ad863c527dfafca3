/*
 * Shows a full-width popup grid of past issue dates for one paper and reports the one the user
 * taps. The constructor builds the grid and starts LoadData right away. LoadData fetches the date
 * list on a background thread, then, back on the UI thread, parses it into paperDateList and
 * refreshes the adapter. The adapter and onItemClick both read paperDateList by position, so the
 * grid stays empty until the reply arrives. A tap closes the window and passes the first ten
 * characters of the chosen publish date to the EpaperDateSelected listener, if one was given.
 */
package com.garlevel.jsdb.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.bean.PaperDate;
import com.garlevel.jsdb.server.PaperServer;
import com.garlevel.jsdb.tools.SharedPreferencesTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpaperHistoryPopWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {
	private final int days = 8;
	private String dates[] = new String[days];
	private List<PaperDate> paperDateList = new ArrayList<PaperDate>();
	private Context context;
	private LayoutInflater inflater;
	private String uid = "";
	private String paperName = "sjjsdb";
	/**
	 * Raw reply text, written by doInBackground and parsed in onPostExecute; this field is what
	 * carries the result from the background thread to the UI thread.
	 */
	private String paperDateStr;
	Adapter adapter;
	private PaperServer server = new PaperServer();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private EpaperDateSelected mEpaperDateSelected;

	public EpaperHistoryPopWindow(Context context,
			EpaperDateSelected epaperDateSelected) {
		super(context);
		this.context = context;
		mEpaperDateSelected = epaperDateSelected;
		inflater = LayoutInflater.from(context);
		uid = SharedPreferencesTools.getValue(context, "uid", "uid");

		View v = inflater.inflate(R.layout.epaper_history_popwindow_layout,
				null);
		GridView dateGridView = (GridView) v.findViewById(R.id.dateGridView);

		this.setContentView(v);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// The adapter is attached to the grid before LoadData starts, so the later
		// notifyDataSetChanged has a grid to refresh.
		adapter = new Adapter();
		dateGridView.setAdapter(adapter);
		dateGridView.setOnItemClickListener(this);
		new LoadData().execute();
	}

	private void initDates() {
		Date today = new Date();
		long oldTimes = 24 * 60 * 60 * 1000; // 1 天
		String dateStr;
		for (int i = 0; i < days; i++) {
			dateStr = dateFormat.format(new Date(today.getTime() - i
					* oldTimes));
			dates[i] = dateStr;
		}

	}

	class LoadData extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... arg0) {
			// Any non-null reply counts as success here; whether it is valid JSON is decided later
			// on the UI thread.
			paperDateStr = server.getPaperDate(paperName, uid);
			if (paperDateStr == null) {
				return -1;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// doInBackground returns only -1 or 1, so these two cases cover every result.
			switch (result) {
			case -1:
				Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				int returnCode = 0;
				JSONObject json = null;
				try {
					json = new JSONObject(paperDateStr);
					returnCode = json.getInt("ret");
					// Only ret equal to 1 fills the list; any other value shows the server's msg
					// when there is one, otherwise a generic error.
					if (returnCode == 1) {
						Gson gson = new Gson();
						JSONArray jsonArray = json.getJSONArray("times");
						PaperDate date;
						// Each element of times is read as a string and decoded on its own with
						// Gson. Elements that decode to null are skipped, and the rest are
						// appended in the server's order.
						for (int i = 0; i < jsonArray.length(); i++) {
							date = gson.fromJson(jsonArray.getString(i),
									PaperDate.class);
							if (date != null) {
								paperDateList.add(date);
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						if (json.has("msg")) {
							Toast.makeText(context, json.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT)
									.show();
						}
					}

				} catch (JSONException e) {
					// A missing ret or times key, or a reply that is not JSON, ends here, and
					// entries already decoded stay in the list.
					e.printStackTrace();
					Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}

		@Override
		protected void onCancelled() {
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The popup is closed first, so it is already closing when the listener receives the date.
		dismiss();
		// Keeps the first ten characters of the publish date, the same text the cell shows. A
		// publish date shorter than ten characters throws StringIndexOutOfBoundsException here.
		String date = paperDateList.get(position).getPublishDate()
				.substring(0, 10);
		if (mEpaperDateSelected != null) {
			mEpaperDateSelected.selected(date);
		}
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paperDateList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated only when the grid passes no recycled view; otherwise the
			// TextView comes from the Holder stored in the recycled view's tag.
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater
						.inflate(
								R.layout.epaper_history_popwindow_gridview_item_layout,
								null);
				holder = new Holder();
				holder.dateTxt = (TextView) convertView
						.findViewById(R.id.dateTxt);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.dateTxt.setText(paperDateList.get(position).getPublishDate()
					.substring(0, 10));
			// The tag is set on every pass, which also covers newly inflated cells, the only ones
			// that lack it.
			convertView.setTag(holder);
			return convertView;
		}

		private class Holder {
			TextView dateTxt;
		}
	}

	// 报纸日期选中的监听接口
	public interface EpaperDateSelected {
		public void selected(String date);
	}

}
