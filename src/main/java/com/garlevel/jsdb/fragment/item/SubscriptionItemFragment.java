/*
 * Shows a list of categories with a per-row boolean flag, loads them once from SubscriptionServer,
 * and sends a toggle request when a row is tapped. The first onStart calls onRefresh, which starts
 * a LoadData task only while list is empty. The task stores the raw reply in result and posts
 * message 1 to MyHandle, whose readData parses it into list and the parallel dYueList. A tap flips
 * the row's flag at once and starts a DYueThread, which posts message 2 or 3 back to the same
 * handler for a toast. list and dYueList must keep the same length and order, since the adapter
 * and the click listener index both by row.
 */
package com.garlevel.jsdb.fragment.item;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.jsdb.MyApplication;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.adapter.SubscriptionListAdapter;
import com.garlevel.jsdb.bean.Category;
import com.garlevel.jsdb.bean.Member;
import com.garlevel.jsdb.server.SubscriptionServer;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SubscriptionItemFragment extends Fragment implements XListView.IXListViewListener
{

    private int type;
    private XListView listView;
    SubscriptionListAdapter adapter;
    List<Category> list = new ArrayList<Category>();
    /**
     * One flag per entry of list, at the same index; readData appends both together, and the click
     * listener flips flags in place.
     */
    List<Boolean> dYueList = new ArrayList<Boolean>();
    /**
     * Raw reply written by LoadData on its worker thread and read later by MyHandle on the main
     * thread; it is the only path by which loaded data reaches readData.
     */
    String result;
    /**
     * Created in onCreateView on the main thread, so it is bound to that thread's looper and
     * handleMessage runs there, letting worker threads reach list, adapter and Toast through it.
     */
    MyHandle handler;
    
    int memberid = 0;
    Member user;
    
    private LoadData task;
    
    private boolean isFirst = true;
    /**
     * Time of the last refresh in milliseconds, used to build the interval text shown on the list
     * header.
     */
    private long flushTime = 0;
    SubscriptionServer server = new SubscriptionServer();
    
    String uid = "";

    public void setCatogory(int type)
    {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// Read once here and sent with every list and toggle request; a null value becomes an
    	// empty string before each request.
    	uid = SharedPreferencesTools.getValue(getActivity(), "uid", "uid");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // On recreation the setCatogory value is gone, so it is restored from the saved bundle.
        if (savedInstanceState != null)
        {
            type = savedInstanceState.getInt("type");
        }
        View view = inflater.inflate(R.layout.fragment_subscription_item, null);
        user = Tools.getUserInfo(getActivity());
        listView = (XListView) view.findViewById(R.id.listview);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        adapter = new SubscriptionListAdapter(getActivity(), list,dYueList);
        listView.setAdapter(adapter);

        handler = new MyHandle();
        
        listView.setOnItemClickListener(new OnItemSelected());
        
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The first start of this instance sets flushTime to now, so the first interval shown is
        // about zero; later starts keep the loaded list.
        if (isFirst)
        {
            flushTime = new Date().getTime();
            onRefresh();
            isFirst = false;
        }
    }

    @Override
    public void onRefresh()
    {
        long tempTime = new Date().getTime();
        String notice = Tools.getTimeInterval(flushTime, tempTime);
        listView.setRefreshTime(notice);
        flushTime = tempTime;
        // Only an empty list is fetched; once categories are present a pull just closes the
        // header, which also keeps readData from appending a second copy of the rows.
        if (list == null || list.size() == 0)
        {
            task = new LoadData();
            task.execute();
        }
        else
        {
            stopLoadOrRefresh();
        }
    }

    @Override
    public void onLoadMore()
    {
        // There is no paging: load-more fetches only when nothing is loaded yet, and the footer is
        // closed in either case.
        if (list == null || list.size() == 0)
        {
            task = new LoadData();
            task.execute();
        }
        stopLoadOrRefresh();
    }

    /**
     * 停止刷新或加载更多
     */
    public void stopLoadOrRefresh()
    {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    class LoadData extends AsyncTask<Object, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            /* 禁用下拉操作 */
            stopLoadOrRefresh();
            // Stays disabled until onPostExecute or onCancelled, so rows cannot be tapped while
            // the list is being filled.
            listView.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(Object... params)
        {
            int tag = -1;
            if(user!=null){
            	memberid = user.getId();
            }
            if(uid==null){
            	uid="";
            }
            // Blocking network call on the worker thread; a null reply maps to -1 and anything
            // else to 1, and the reply is parsed later on the main thread.
            result = server.getSubscriptList(type, memberid,uid);
            if (result == null)
            {
                tag = -1;
            }
            else
            {
                tag = 1;
            }
            return tag;
        }
        /**
         * The parameter is the Integer tag and shadows the String field that MyHandle reads; list
         * changes only when message 1 is handled, after this method returns.
         */
        protected void onPostExecute(Integer result)
        {
            switch (result)
            {
                case 1:
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    break;
                case -1:
                    Toast.makeText(MyApplication.getInstance(), "网络请求错误", Toast.LENGTH_SHORT).show();
                    break;
            }
            stopLoadOrRefresh();
            listView.setEnabled(true);
        }

        @Override
        protected void onCancelled()
        {
            stopLoadOrRefresh();
            listView.setEnabled(true);
        }
    }

    class DYueThread extends Thread{
    	String url;
    	int categoryid;
    	int typeid;
    	public void setParams(String url,int typeid,int categoryid){
    		this.url= url;
    		this.typeid = typeid;
    		this.categoryid = categoryid;
    	}
    	@Override
    	public void run() {
    		super.run();
    		if(user!=null){
    			memberid= user.getId();
    		}
    		if(uid==null){
    			uid = "";
    		}
    		// Runs off the main thread, so it must not touch the adapter or views; its outcome
    		// travels back only as a Message.
    		String dYueRes = server.upLoad(url, memberid, typeid, categoryid,uid);
    		Message msg = new Message();
    		// what 2 means no reply. what 3 means the reply's "msg" text is in msg.obj. If the
    		// reply is not JSON with a "msg" string, what stays 0 and MyHandle ignores the
    		// message.
    		if(dYueRes==null){
    			msg.what = 2;
    		}else{
    			try {
					JSONObject jObject = new JSONObject(dYueRes);
					msg.obj = jObject.getString("msg");
					msg.what = 3;
				} catch (JSONException e) {e.printStackTrace();}
    		}
    		handler.sendMessage(msg);
    	}
    }
    
    class MyHandle extends Handler
    {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 1:
    			readData(result);
    			adapter.notifyDataSetChanged();
    			break;
    		case 2:
    			Toast.makeText(MyApplication.getInstance(), "操作失败", Toast.LENGTH_SHORT).show();
    			break;
    		case 3:
    			Toast.makeText(MyApplication.getInstance(), (String) msg.obj, Toast.LENGTH_SHORT).show();
    			break;
    		}
    	}
    }
    
    /**
     * Expects an object with ret, a data array of Category JSON and a bookId array of ids. Rows
     * are added only when ret is 1, and each parsed category appends a false flag. Every id in
     * bookId that matches a row then sets that row's flag to true. For data ids 5, 7, 9 and bookId
     * [7], dYueList becomes false, true, false. A JSONException, such as one from a missing
     * bookId, stops parsing and keeps whatever was added before it.
     */
    public void readData(String result)
    {
    	try {
    		if(result!=null){
				JSONObject jsonObject = new JSONObject(result);
				int ret = jsonObject.getInt("ret");
				if(ret==1){
					Gson gson = new Gson();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if(jsonArray!=null){
						for (int i = 0; i < jsonArray.length(); i++) {
							Category cat = gson.fromJson(jsonArray
									.getString(i), Category.class);
							if (cat != null) {
								list.add(cat);
								dYueList.add(false);
							}
						}
					}
					if(list!=null&&list.size()>0){
						jsonArray = jsonObject.getJSONArray("bookId");
						if(jsonArray!=null){
			                for (int i = 0; i < jsonArray.length(); i++) {
			                	// Each bookId is compared against every row, so a duplicate id
			                	// only sets the same flag again.
			                	for (int j = 0; j < list.size(); j++) {
									if(jsonArray.getInt(i)==list.get(j).getId()){
										dYueList.set(j, true);
									}
								}
			                }
						}
					}
				}
    		}
		} catch (JSONException e) {}
    }
    
    class OnItemSelected implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			DYueThread dYueThread  = new DYueThread();
			// The tapped row maps to index position-1 in list and dYueList. The flag flips before
			// the request is sent, and the reply only produces a toast; it never changes the flag
			// back.
			if(dYueList.get(position-1)){
				dYueList.set(position-1, false);
				
				// A set flag sends the "category/cancleBook?" path and a clear one sends
				// "category/book?", each with the row's type and id.
				dYueThread.setParams("category/cancleBook?", list.get(position-1).getType(), list.get(position-1).getId());
			}else{
				dYueList.set(position-1, true);
				
				dYueThread.setParams("category/book?", list.get(position-1).getType(), list.get(position-1).getId());
			}
			// The row is redrawn before the thread starts, so the new state appears without
			// waiting for the server.
			adapter.notifyDataSetChanged();
			dYueThread.start();
		}
    }
    
}
