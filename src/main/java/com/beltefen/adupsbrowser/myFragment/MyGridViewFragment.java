/*
 * Shows one page of up to 20 home tiles from a shared HomeListBean, with the page number passed as
 * "flag" by newInstance. updatePage slices allItems into pageItems and stamps each tile with its
 * index in the full list. The adapter's callbacks open the bookmark screen, open a tile's page, or
 * remove a tile and push the changed list back to HomeFragment through setHomeList. pageItems is
 * only cleared and refilled, never replaced.
 */
package com.beltefen.adupsbrowser.myFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltefen.adupsbrowser.AddBookMarksActivity;
import com.beltefen.adupsbrowser.MainActivity;
import com.beltefen.adupsbrowser.adapter.HomeGridAdapter;
import com.beltefen.adupsbrowser.bean.HomeBean;
import com.beltefen.adupsbrowser.bean.HomeListBean;
import com.beltefen.adupsbrowser.callback.HomeGridCallback;
import com.beltefen.adupsbrowser.utils.BrowserUtils;
import com.beltefen.adupsbrowser.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import mobilebrowser.explore.web.R;

public class MyGridViewFragment extends BaseFragment {
	
	private MyGridView gridView;
	private HomeListBean homeList = new HomeListBean();
	private List<HomeBean> allItems = new ArrayList<HomeBean>();
	private List<HomeBean> pageItems = new ArrayList<HomeBean>();
	private int pageIndex;
	private HomeGridAdapter gridAdapter;
	
	public static MyGridViewFragment newInstance(HomeListBean homeListBean, int position) {
		Bundle args = new Bundle();
		args.putSerializable("content", homeListBean);
		args.putInt("flag", position);
		MyGridViewFragment fragment = new MyGridViewFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	private void setupAdapter () {
		gridAdapter = new HomeGridAdapter(getContext(), homeList, pageItems, new HomeGridCallback() {
			@Override
			public void onAddClick() {
				Intent intent = new Intent(getActivity(), AddBookMarksActivity.class);
				intent.putExtra("backType", "home");
				// Started through the activity with request code 1006, so the result arrives at
				// the activity, not this fragment.
				getActivity().startActivityForResult(intent, 1006);
			}

			@Override
			public void onTileRemoved(int position, int listPos, boolean goDelete) {
				try {
					// The cast runs before removal. If the current fragment is not a HomeFragment,
					// the exception is caught and printed and nothing is removed.
					HomeFragment fragment = (HomeFragment) ((MainActivity) getActivity()).currentFragment;
					removeItem(position, listPos);
					homeList.setList(allItems);
					homeList.setGodelete(goDelete);
					gridAdapter.notifyDataSetChanged();
					fragment.setHomeList(homeList, pageIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTileClick(int position, String url, String title) {
				if (BrowserUtils.isNavigationUrl(getContext(), url)) {
					// Navigation addresses also record an analytics event before the page opens.
					MobclickAgent.onEvent(getContext(), "Home_navigation_yuejie");
				}
				((MainActivity) getActivity()).showWebPage(1, url, title);
			}
		});
		gridView.setAdapter(gridAdapter);
	}
	
	/**
	 *根据position的索引删除
	 * @param position
	 * @param listPos
     */
	private void removeItem(int position, int listPos) {
		// position indexes pageItems and listPos indexes allItems, as stamped by updatePage.
		synchronized (getContext()) {
			// When the list holds exactly 100 entries and the last one is not the add tile, an add
			// tile is appended first so it reappears once an entry is removed.
			if (allItems.size() == 100 && !allItems.get(allItems.size() - 1).isAddPos()) {
				HomeBean itemBean = new HomeBean();
				itemBean.setAddPos(true);
				itemBean.setTitle("add");
				allItems.add(itemBean);
			}
			pageItems.remove(position);
			allItems.remove(listPos);
			// The page is rebuilt after removal, and each listPos is restamped to match its new
			// index. For example, page 1 of 35 entries drops to 34 and shows entries 20 to 33.
			pageItems.clear();
			if (pageIndex * 20 < allItems.size()) {
				for (int i = pageIndex * 20; i < allItems.size(); i++) {
					if (i < (pageIndex + 1) * 20) {
						HomeBean itemBean = allItems.get(i);
						itemBean.setListPos(i);
						pageItems.add(itemBean);
					}
				}
			}
		}
	}
	public void bindViews(View view) {
		gridView = view.findViewById(R.id.home_gridView);
		setupAdapter();
	}
	
	public void setHomeList(HomeListBean bean) {
		homeList = bean;
		allItems = homeList.getList();
		updatePage(allItems);

	}
	public void updatePage(List<HomeBean> allItems) {
		pageItems.clear();
		// Page n covers indices n*20 to n*20+19, so pageIndex 2 with 45 items shows 40 to 44. If
		// the page starts past the end, pageItems stays empty.
		if (pageIndex * 20 < allItems.size()) {
			for (int i = pageIndex * 20; i < allItems.size(); i++) {
				if (i < (pageIndex + 1) * 20) {
					HomeBean item = allItems.get(i);
					item.setListPos(i);
					pageItems.add(item);
				}
			}
		}
		// onCreateView calls this before bindViews creates the adapter, so a null adapter is
		// skipped.
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment_gridview, container, false);
		
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments, the fields keep their empty defaults and page 0.
			homeList = (HomeListBean) args.getSerializable("content");
			allItems = homeList.getList();
			pageIndex = args.getInt("flag");
			updatePage(allItems);
		}
		bindViews(view);
		BrowserUtils.init(getContext());
		return view;
	}
}
