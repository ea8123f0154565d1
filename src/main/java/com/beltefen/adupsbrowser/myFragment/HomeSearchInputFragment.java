/*
 * Shows the search input screen over the home page: a text box, preset snippets that can be
 * appended to it, a tag cloud of past search words kept in BeanCache under "edtword", and a button
 * whose label switches between search and cancel as the box fills or empties. onCreateView finds
 * the views, binds the listeners and focuses the box. onResume and onHiddenChanged clear the box
 * and reload history, because the fragment is shown and hidden rather than recreated.
 * performSearch records the word and hands it to MainActivity.showSearchFragment, while cancel or
 * a tap on the background returns to the page held in backFragment. Clearing history takes two
 * taps: the first reveals a delete button, and the second wipes the cache after an animation.
 */
package com.beltefen.adupsbrowser.myFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltefen.adupsbrowser.MainActivity;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.bean.InputHistoryItemBean;
import com.beltefen.adupsbrowser.bean.InputHistoryListBean;
import com.beltefen.adupsbrowser.callback.KeyEventHandler;
import com.beltefen.adupsbrowser.utils.BrowserUtils;
import com.beltefen.adupsbrowser.view.KeyBackEditText;
import com.beltefen.adupsbrowser.view.MyFlowLayout;
import com.beltefen.adupsbrowser.view.ToastPopup;

import java.util.ArrayList;
import java.util.List;

import mobilebrowser.explore.web.R;

public class HomeSearchInputFragment extends BaseFragment implements View.OnClickListener {
	
	private View rootView;
	/**
	 * Set in onCreateView before setInputFocus is first called. hideKeyboard reads it, so it must
	 * be assigned before any call that hides the keyboard.
	 */
	InputMethodManager inputMethodManager;
	/**
	 * 历史记录列表
	 */
	private ListView historyListView;
	/**
	 * 输入框
	 */
	private KeyBackEditText searchEdit;
	/**
	 * 清空输入框
	 */
	private ImageView clearEdtImage;
	/**
	 * 搜索按钮
	 */
	private Button goSearchButton;
	/**
	 *默认文字选项1
	 */
	private TextView normalText1;
	/**
	 *默认文字选项2
	 */
	private TextView normalText2;
	/**
	 *默认文字选项3
	 */
	private TextView normalText3;
	/**
	 *默认文字选项4
	 */
	private TextView normalText4;
	/**
	 *背景容器
	 */
	private RelativeLayout searchLayout;
	/**
	 *删除按钮容器
	 */
	private RelativeLayout deleteLayout;
	/**
	 *历史记录容器
	 */
	private LinearLayout historyLayout;
	/**
	 *清空历史记录
	 */
	private ImageView clearHistoryImage;
	/**
	 *删除按钮
	 */
	private LinearLayout deleteTextButton;
	/**
	 *历史记录标签
	 */
	private MyFlowLayout flowLayout;
	/**
	 *历史数据
	 */
	private List<InputHistoryItemBean> historyItems = new ArrayList<InputHistoryItemBean>();
	/**
	 *做为返回时使用，需要返回到哪个页面
	 */
	private int backFragment = 0;
	/**
	 *是否需要刷新
	 */
	private boolean isRefresh = true;
	
	/**
	 *是否隐藏
	 */
	private boolean hidden = false;
	
	/**
	 * Must run after rootView is inflated. It ends by calling bindListeners, so every view field
	 * is filled before any listener is attached.
	 */
	private void initViews() {
		historyListView = rootView.findViewById(R.id.searchHistory_listView);
		searchEdit = rootView.findViewById(R.id.searchContent_edt);
		goSearchButton = rootView.findViewById(R.id.goSearch_btn);
		clearEdtImage = rootView.findViewById(R.id.edtClear_img);
		
		normalText1 = rootView.findViewById(R.id.normal1_tv);
		normalText2 = rootView.findViewById(R.id.normal2_tv);
		normalText3 = rootView.findViewById(R.id.normal3_tv);
		normalText4 = rootView.findViewById(R.id.normal4_tv);
		flowLayout = rootView.findViewById(R.id.flowLayout);

		clearHistoryImage = rootView.findViewById(R.id.clearSearchHistory_img);
		searchLayout = rootView.findViewById(R.id.search_layout);
		historyLayout = rootView.findViewById(R.id.searchHistory_layout);
		deleteTextButton = rootView.findViewById(R.id.deleteText_btn);
		deleteLayout = rootView.findViewById(R.id.layout_delete);
		
		bindListeners();
	}
	/**
	 *添加点击的文字
	 * @param text
     */
	private void appendText(TextView text) {
		// Appends the tapped preset's label to whatever is already typed, so "abc" plus a preset
		// reading "xyz" gives "abcxyz". The cursor is then placed after the last character.
		String oldString = searchEdit.getText().toString();
		searchEdit.setText(oldString + text.getText().toString());
		searchEdit.setSelection(searchEdit.getText().toString().length());
	}
	
	/**
	 * 切换输入框焦点
	 * @param isFocusable
     */
	private void setInputFocus(boolean isFocusable) {
		if (isFocusable) {
			// toggleSoftInput flips the keyboard's current state rather than forcing it on, so a
			// call while the keyboard is already up hides it.
			searchEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			hideKeyboard();
		}
	}
	
	/**
	 *刷新历史记录
	 */
	private void refreshHistory() {
		// Cleared first so repeated calls do not pile up duplicates. A missing cache entry or a
		// null list leaves history empty and hides the whole history area.
		historyItems.clear();
		InputHistoryListBean historyListBean = BeanCache.load(getContext(), "edtword");
		if (historyListBean != null && historyListBean.getList() != null) {
			List<InputHistoryItemBean> tempList = historyListBean.getList();
			historyItems.addAll(tempList);
		}
		if (historyItems.size() > 0) {
			historyLayout.setVisibility(View.VISIBLE);
			// Resets the two-tap clear to its first step: clear icon shown, delete button hidden.
			clearHistoryImage.setVisibility(View.VISIBLE);
			deleteTextButton.setVisibility(View.GONE);
			showHistoryItems();
		} else {
			historyLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 *搜索
	 * @param required
     */
	private void performSearch(boolean required) {
		String tempString = getString(R.string.cancel);
		// The button label acts as the mode switch. The TextWatcher sets it to cancel when the box
		// is empty, so this branch means there is nothing to search.
		if (tempString.equals(goSearchButton.getText().toString())) {
			// From the button (required false), an empty box just returns to backFragment with the
			// isRefresh flag. From the keyboard's search key (required true), it shows a prompt
			// instead.
			if (!required) {
				((MainActivity) getActivity()).showFragmentRefresh(backFragment, isRefresh);
			} else {
				showMessage(getString(R.string.search_edt_empty));
			}
		} else {
			String url = "";
			if (searchEdit.getText() != null) {
				url = searchEdit.getText().toString();
				
				// Reloaded from the cache rather than taken from historyItems, so the new word is
				// merged into the stored list.
				InputHistoryListBean historyListBean = BeanCache.load(getContext(), "edtword");
				List<InputHistoryItemBean> list = new ArrayList<InputHistoryItemBean>();
				if (historyListBean != null && historyListBean.getList() != null) {
					
					InputHistoryItemBean historyItemBean = new InputHistoryItemBean();
					historyItemBean.setName(url);
					
					list = historyListBean.getList();
					boolean canAdd = true;
					// A word already in history is neither added again nor moved to the front.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getName().equals(url)) {
							canAdd = false;
							break;
						}
					}
					if (canAdd) {
						// New words go to the front, so the tag cloud lists the newest first.
						list.add(0, historyItemBean);
					}
				} else {
					historyListBean = new InputHistoryListBean();
					InputHistoryItemBean historyItemBean = new InputHistoryItemBean();
					historyItemBean.setName(url);
					
					list = new ArrayList<InputHistoryItemBean>();
					list.add(historyItemBean);
				}
				
				// Drops only the last (oldest) entry. Each search adds at most one word, so a
				// stored list of 11 grows to 12 and is cut back to 11.
				if (list.size() > 11) {
					list.remove(list.size() - 1);
				}
				historyListBean.setList(list);
				
				// Saved before switching screens, so the word shows up the next time this screen
				// reloads its history.
				BeanCache.save(getContext(), "edtword", historyListBean);
			}
			((MainActivity) getActivity()).showSearchFragment(1, url);
		}
	}
	
	/**
	 *显示历史记录
	 */
	private void showHistoryItems() {
		// Old tags are removed so each call rebuilds the cloud from historyItems alone.
		if (flowLayout.getChildCount() > 0) {
			flowLayout.removeAllViews();
		}
		// One params object is shared by every tag, giving each a 12 px right margin and a 24 px
		// bottom margin.
		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = 12;
		layoutParams.bottomMargin = 24;
		
		for (int i = 0; i < historyItems.size(); i++) {
			View flowLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.flow_item_textview, null);
			TextView textView = flowLayoutView.findViewById(android.support.design.R.id.text);
			textView.setText(historyItems.get(i).getName());
			textView.setTextColor(Color.WHITE);
			// Copied into a final local so the click listener can use it; the word is looked up in
			// historyItems at click time.
			final int position = i;
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For a non-empty word, setting the text fires the TextWatcher, which switches
					// the button to search, so performSearch takes the search path rather than
					// cancel.
					searchEdit.setText(historyItems.get(position).getName());
					performSearch(false);
				}
			});
			flowLayout.addView(flowLayoutView, layoutParams);
		}
	}
	
	/**
	 *绑定事件
	 */
	private void bindListeners() {
		goSearchButton.setOnClickListener(this);
		clearEdtImage.setOnClickListener(this);
		normalText1.setOnClickListener(this);
		normalText2.setOnClickListener(this);
		normalText3.setOnClickListener(this);
		normalText4.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Drives performSearch's mode. Any text labels the button search and shows the
				// clear icon; an empty box labels it cancel and hides the icon.
				if (s.length() > 0) {
					goSearchButton.setText(getString(R.string.search_btn));
					clearEdtImage.setVisibility(View.VISIBLE);
				} else {
					goSearchButton.setText(getString(R.string.cancel));
					clearEdtImage.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

				// Only the keyboard's search action is consumed here. Returning false for other
				// actions lets the default handling run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch(true);
					return true;
				}
				return false;
			}
		});

		// While this screen is visible, the event is passed to the activity's onKeyDown as a back
		// press and the exit tip is turned off. While it is hidden, the tip is turned on.
		searchEdit.setListener(new KeyEventHandler() {

			@Override
			public void onKeyEvent(KeyEvent event) {
				if (!hidden) {
					getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
					((MainActivity) getActivity()).setShowExitTip(false);
				} else {
					((MainActivity) getActivity()).setShowExitTip(true);
				}
			}
		});
	}

	/**
	 *隐藏键盘
	 * @return
     */
	private boolean hideKeyboard() {

		// Acts only when the input method is attached to the search box. Focus first moves to the
		// fragment's root view, then the keyboard is dismissed using the window token of the view
		// that holds focus. The return value says whether it was attached.
		boolean active = false;
		if ((active = inputMethodManager.isActive(searchEdit))) {
			getView().requestFocus();
			inputMethodManager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return active;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goSearch_btn:
			// The button passes required false, so with an empty box it cancels back instead of
			// showing a prompt.
			performSearch(false);
			break;
			
		case R.id.edtClear_img:
			// Emptying the box also flips the button back to cancel through the TextWatcher.
			searchEdit.setText("");
			break;
			
		case R.id.normal1_tv:
		case R.id.normal2_tv:
		case R.id.normal3_tv:
		case R.id.normal4_tv:
			appendText((TextView) v);
			break;
			
			
		case R.id.layout_delete:
		case R.id.clearSearchHistory_img:
			// Two-step clear. The first tap swaps the clear icon for the delete button and slides
			// it in from 300 px to 20 px. The second tap, made with the icon already gone, wipes
			// history.
			if (clearHistoryImage.getVisibility() == View.VISIBLE) {
				clearHistoryImage.setVisibility(View.GONE);
				deleteTextButton.setVisibility(View.VISIBLE);
				animateDeleteButton(300, 20);
			} else {
				Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out);
				hideAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The cache entry is set to null and the area hidden only after the
						// slide-out ends, so the tags stay visible while they animate away.
						BeanCache.save(getContext(), "edtword", null);
						historyLayout.setVisibility(View.GONE);
						clearHistoryImage.setVisibility(View.GONE);
						deleteTextButton.setVisibility(View.GONE);
						flowLayout.removeAllViews();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				flowLayout.startAnimation(hideAnimation);
			}
			break;
			
		case R.id.search_layout:
			// Tapping the background hides the keyboard and returns to backFragment, just as
			// cancel does.
			setInputFocus(false);
			((MainActivity) getActivity()).showFragmentRefresh(backFragment, isRefresh);
			break;

		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_searchinput_fragment, container, false);
		// Fetched before initViews and setInputFocus run, because hideKeyboard depends on it.
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
		setInputFocus(true);
		// The return target and refresh flag come from MainActivity.getArgs, not from the
		// fragment's own arguments. Keys missing from the bundle keep the defaults 0 and true.
		Bundle args = ((MainActivity) getActivity()).getArgs();
		if (args != null) {
			if (args.containsKey("backFragment")) {
				backFragment = args.getInt("backFragment", 0);
			}
			if (args.containsKey("isRefresh")) {
				isRefresh = args.getBoolean("isRefresh", true);
			}
		}
		
		BrowserUtils.init(getContext());
		return rootView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Stored for the key handler, which behaves differently while the screen is hidden.
		this.hidden = hidden;
		// Every show or hide starts with an empty box. On show, history, focus and the return
		// arguments are reloaded, since onCreateView does not run again.
		searchEdit.setText("");
		if (!hidden) {
			refreshHistory();
			setInputFocus(true);
			Bundle args = ((MainActivity) getActivity()).getArgs();
			if (args != null) {
				if (args.containsKey("backFragment")) {
					backFragment = args.getInt("backFragment", 0);
				}
				if (args.containsKey("isRefresh")) {
					isRefresh = args.getBoolean("isRefresh", true);
				}
			}
		} else {
			setInputFocus(false);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming also clears the box and reloads history from the cache.
		searchEdit.setText("");
		refreshHistory();
	}

	/**
	 * Slides the delete button horizontally from fromX to toX pixels over 500 ms. The overshoot
	 * interpolator carries it slightly past toX before it settles back. The listener's callbacks
	 * do nothing.
	 */
	public void animateDeleteButton(float fromX, float toX) {
		TranslateAnimation showAnim = new TranslateAnimation(fromX, toX, 0, 0);
		showAnim.setInterpolator(new OvershootInterpolator());
		showAnim.setDuration(500);
		showAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		deleteTextButton.startAnimation(showAnim);
	}
	/**
	 *显示底部提示框
	 * @param msg
     */
	public void showMessage(String msg) {
		// Builds a ToastPopup from the default display and the message, gives it the
		// showPopupAnimation style and shows it.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		ToastPopup mWindow = ToastPopup.create(getContext(), display, msg, 3);
		mWindow.setAnimationStyle(R.style.showPopupAnimation);
		mWindow.show();
	}
}
