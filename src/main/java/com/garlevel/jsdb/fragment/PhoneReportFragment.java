/*
 * Shows a screen whose R.id.paper_fragment container holds a PaperFragmentItem added through the
 * child fragment manager. Its left_side bar broadcasts "jsdb_action_main" with action_id 3.
 */
package com.garlevel.jsdb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlevel.jsdb.MyApplication;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.fragment.item.PaperFragmentItem;

public class PhoneReportFragment extends Fragment implements View.OnClickListener{

	LinearLayout left_side;
	FragmentManager manager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phone_reporter, null);
		left_side = (LinearLayout) view.findViewById(R.id.left_side);
		left_side.setOnClickListener(this);
		manager = getChildFragmentManager();
		// The child manager keeps the PaperFragmentItem, so it is added only when none is there.
		if (manager.findFragmentById(R.id.paper_fragment) == null) {
			manager.beginTransaction().add(R.id.paper_fragment, new PaperFragmentItem()).commit();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if(v == left_side) {
			// Sent through the application context to whatever receiver handles
			// "jsdb_action_main".
			Intent intent = new Intent("jsdb_action_main");
			intent.putExtra("action_id", 3);
			MyApplication.getInstance().sendBroadcast(intent);
		}
		
	}
}
