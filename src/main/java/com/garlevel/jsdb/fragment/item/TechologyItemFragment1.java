/*
 * Shows a paged list of NewsPub items from TechnologyServer, refreshed on every start, and opens a
 * detail screen for a tapped item. Each onStart calls onRefresh, which resets the cursor to -1,
 * while onLoadMore sets it to the last loaded item's id. Each LoadData copies the cursor when it
 * is created and fetches up to count items on a worker thread. Back on the main thread, it
 * replaces list when the cursor is -1 and appends otherwise. type is set only through setCatogory
 * and is not written to the saved state.
 */
package com.garlevel.jsdb.fragment.item;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garlevel.jsdb.MyApplication;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.adapter.NewsAdapter;
import com.garlevel.jsdb.bean.Member;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.detail.ImgNewsDetailActivity;
import com.garlevel.jsdb.detail.NewsDetailActivity;
import com.garlevel.jsdb.detail.SubjectDetail4ListView;
import com.garlevel.jsdb.detail.VoiceNewsDetailActivity;
import com.garlevel.jsdb.server.TechnologyServer;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TechologyItemFragment1 extends Fragment implements XListView.IXListViewListener
{

    /**
     * Nothing restores this after the fragment is recreated, so a recreated instance has only what
     * a new setCatogory call gives, or the int default 0.
     */
    private int type;
    private XListView listView;
    NewsAdapter adapter;
    List<NewsPub> tempList = new ArrayList<NewsPub>();
    List<NewsPub> list = new ArrayList<NewsPub>();
    List<Boolean> dYueList = new ArrayList<Boolean>();
    String result;
    int memberid = 0;
    Member user;
    private LoadData task;
    private boolean isFirst = true;
    private long flushTime = 0;
    /**
     * Paging cursor: -1 means start over and replace list; any other value is the id of the last
     * item already shown.
     */
    int startid;
    int categoryid;
    /**
     * Page size passed to every request.
     */
    int count = 10;
    String uid = "";
    int cid = PublicValue.CID;
    public void setCatogory(int type)
    {
        this.type = type;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = SharedPreferencesTools.getValue(getActivity(), "uid", "uid");
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_subscription_item, null);
        user = Tools.getUserInfo(getActivity());
        listView = (XListView) view.findViewById(R.id.listview);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        adapter = new NewsAdapter(getActivity(), list,cid);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ListItemClick());
        
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
            // Runs on every start, so returning to this fragment reloads the first page from a -1
            // cursor, replacing any pages added by load-more once that reply arrives.
            flushTime = new Date().getTime();
            onRefresh();
            isFirst = false;
    }

    @Override
    public void onRefresh()
    {
        long tempTime = new Date().getTime();
        String notice = Tools.getTimeInterval(flushTime, tempTime);
        listView.setRefreshTime(notice);
        flushTime = tempTime;
        startid = -1;
        categoryid = -1;
        task = new LoadData();
        task.execute();
    }

    @Override
    public void onLoadMore()
    {
    	// With an empty list the cursor keeps its previous value, -1 after any refresh, so
    	// load-more then replaces list. If the last item has id 42, the request carries startid 42
    	// and count 10.
    	if(list!=null&&list.size()>0){
    		startid=list.get(list.size()-1).getId();
    		categoryid=PublicValue.CID;
    	}
        task = new LoadData();
        task.execute();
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
        // Each task keeps its own cursor and page, so a refresh and a load-more that overlap
        // neither read nor drop each other's.
        int startid = TechologyItemFragment1.this.startid;
        List<NewsPub> tempList;

        @Override
        protected void onPreExecute()
        {
            /* 禁用下拉操作 */
            stopLoadOrRefresh();
            // Stays disabled until the task finishes or is cancelled, so items cannot be tapped
            // mid-update.
            listView.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(Object... params)
        {
            int tag = -1;
            TechnologyServer server = new TechnologyServer();
            if(user!=null){
            	memberid = user.getId();
            }
            if(uid==null){
            	uid="";
            }
            // type is passed in two argument positions; the call blocks this worker thread.
            tempList = server.getTechnologyList(type, startid, count,type,uid);
            
            if (tempList == null)
            {
                tag = -1;
            }
            else
            {
                // A null reply gives -1 (network-error toast), an empty page gives 0 (no-more-data
                // toast), and a non-empty page gives 1.
                tag = tempList.size() > 0 ? 1 : 0;
            }
            return tag;
        }
        protected void onPostExecute(Integer result)
        {
            switch (result)
            {
                case 1:
                	// Only a -1 cursor clears list, so an empty or failed refresh leaves the old
                	// items on screen.
                	if(startid == -1){
                		list.clear();
                	}
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    // The task's tempList is dropped after the merge.
                    tempList.clear();
                    tempList = null;
                    break;
                case 0:
                    Toast.makeText(MyApplication.getInstance(), "没有更多数据", Toast.LENGTH_SHORT).show();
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

    class ListItemClick implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            // position is one higher than the item's index in list.
            NewsPub news=list.get(position-1);
    		Intent intent=null;
    		// infoType 2 takes precedence over the type switch and opens SubjectDetail4ListView
    		// with the digest and a face image built as path + IMG_SIZE_M + name.
    		if(news.getNewsExt().getInfoType()==2){
    			intent=new Intent(getActivity(), SubjectDetail4ListView.class);
    			intent.putExtra("summary", news.getDegist());
    			intent.putExtra("faceImage", news.getNewsExt().getFaceImgPath()+PublicValue.IMG_SIZE_M+news.getNewsExt().getFaceImgName());
    		}else{
    			// Type 1 opens ImgNewsDetailActivity, types 3 and 6 open VoiceNewsDetailActivity,
    			// and 0 or any other value opens NewsDetailActivity.
    			switch (news.getNewsExt().getType())
    			{
    			case 0:
    				intent = new Intent(getActivity(),
    						NewsDetailActivity.class);
    				break;
    			case 1:
    				intent = new Intent(getActivity(),
    						ImgNewsDetailActivity.class);
    				break;
    			case 3:
    				intent = new Intent(getActivity(),
    						VoiceNewsDetailActivity.class);
    				break;
    			case 6:
    				intent = new Intent(getActivity(),
    						VoiceNewsDetailActivity.class);
    				break;
    			default:
    				intent = new Intent(getActivity(),
    						NewsDetailActivity.class);
    				break;
    			}
    		}
    		
    		if (intent != null)
    		{
    			// Every detail screen receives the item id, the short title and PublicValue.CID.
    			intent.putExtra("newsId", news.getId());
    			intent.putExtra("title", news.getShortTitle());
    			intent.putExtra("cid", PublicValue.CID);
    			startActivity(intent);
    		}
        }
    }
}
