/*
 * Lets the user enter a label and an address and saves them either as a home-page shortcut or as a
 * bookmark, depending on whether the launching intent carried a non-empty backType extra. onCreate
 * inflates the layout, initViews caches the views and reads backType, and bindListeners then wires
 * the buttons and two text watchers to those views, so initViews must run first. onResume focuses
 * the label field and raises the keyboard each time the screen comes to the front. The OK handler
 * checks the two fields, using labelEmptyCount to accept an empty label on a second consecutive
 * press. It then loads, updates and saves the chosen cached list through BeanCache before
 * finishing.
 */
package com.beltefen.adupsbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.bean.BookHistoryBean;
import com.beltefen.adupsbrowser.bean.HistoryBrowseGroupBean;
import com.beltefen.adupsbrowser.bean.HomeBean;
import com.beltefen.adupsbrowser.bean.HomeListBean;
import com.beltefen.adupsbrowser.utils.UrlUtils;
import com.beltefen.adupsbrowser.view.ToastPopup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mobilebrowser.explore.web.R;

public class AddBookMarksActivity extends BaseActivity implements View.OnClickListener {

    InputMethodManager inputMethodManager;
    private LinearLayout rootLayout;
    private TextView labelView, addressView;
    private EditText labelEdit, addressEdit;
    private ImageView addressLine, labelLine;
    private Button okButton, cancelButton;
    /**
     * Stays empty unless the intent has a backType extra; only its emptiness is tested
     * (TextUtils.isEmpty also treats null as empty), and a non-empty value sends the new entry to
     * the home list instead of the bookmarks.
     */
    private String backType = "";
    private int bothEmptyCount = 0;
    private int addressEmptyCount = 0;
    /**
     * Counts consecutive OK presses that have an address but no label: the first press only warns,
     * the second saves with an empty label, and either other validation failure resets it to 0.
     */
    private int labelEmptyCount = 0;
    private LinearLayout backLayout;

    /**
     * 初始化各项控件
     */
    private void initViews() {
        rootLayout = findViewById(R.id.addbookmarks_layout);
        labelView = findViewById(R.id.label_tv);
        addressView = findViewById(R.id.address_tv);
        labelEdit = findViewById(R.id.label_edt);
        addressEdit = findViewById(R.id.address_edt);
        okButton = findViewById(R.id.ok_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        addressLine = findViewById(R.id.line_address);
        labelLine = findViewById(R.id.line_label);
        backLayout = findViewById(R.id.back);
        if (getIntent().hasExtra("backType")) {
            backType = getIntent().getStringExtra("backType");
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 控制软键盘的收起和打开
     *
     * @param openOrClose true 打开    false 关闭
     */
    private void toggleKeyboard(boolean openOrClose) {
        if (openOrClose) {
            // Focuses the label field and puts the cursor after any existing text before asking
            // for the soft keyboard, so typing appends to a label already present.
            labelEdit.requestFocus();
            Editable editable = labelEdit.getText();
            if (editable != null) {
                labelEdit.setSelection(editable.toString().length());
            }
            InputMethodManager imm = (InputMethodManager) AddBookMarksActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            hideKeyboard();
        }
    }

    /**
     * 收起软键盘
     */
    private boolean hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) AddBookMarksActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the root layout's window token, so the keyboard is hidden whichever field
            // currently holds focus.
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // Each field gets its own watcher bound to its own caption and underline, so the two
        // fields are tinted independently.
        labelEdit.addTextChangedListener(new LabelTextWatcher(labelEdit, labelLine, labelView));
        addressEdit.addTextChangedListener(new LabelTextWatcher(addressEdit, addressLine, addressView));
    }

    /**
     * Tints a field's underline image and caption with the highlight color while the field holds
     * any text, and restores the neutral colors once it becomes empty; only onTextChanged does any
     * work.
     */
    private class LabelTextWatcher implements TextWatcher {

        private ImageView lineView;
        private TextView textView;
        private EditText editText;

        public LabelTextWatcher(EditText editText, ImageView lineView, TextView textView) {
            this.lineView = lineView;
            this.textView = textView;
            this.editText = editText;
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                lineView.setBackgroundResource(R.color.bookmark_edtColor);
                textView.setTextColor(getResources().getColor(R.color.bookmark_edtColor));
            } else {
                lineView.setBackgroundResource(R.color.edit_strokeColor);
                textView.setTextColor(getResources().getColor(R.color.color_popMenu_text));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Shows the message in a ToastPopup built against the default display and animated with the
     * showPopupAnimation style.
     */
    public void showToast(String showText) {
        ToastPopup popup = ToastPopup.create(this, getWindowManager().getDefaultDisplay(), showText, 3);
        popup.setAnimationStyle(R.style.showPopupAnimation);
        popup.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {  //头部返回按钮
                hideKeyboard();
                finish();
                break;
            }
            case R.id.ok_btn: {  //确定添加按钮
                // Neither value is trimmed, so a field holding only spaces counts as filled.
                String address = addressEdit.getText().toString();
                String label = labelEdit.getText().toString();
                //地址和标签都为空的情况下提示书签不完整
                if (TextUtils.isEmpty(address) && TextUtils.isEmpty(label)) {
                    bothEmptyCount++;
                    addressEmptyCount = 0;
                    labelEmptyCount = 0;
                    showToast(getString(R.string.toast_bookmark_incomplete));
                    return;
                }
                //标签不为空，地址为空，则提示填写地址
                if (TextUtils.isEmpty(address) && TextUtils.isEmpty(label) == false) {
                    addressEmptyCount++;
                    bothEmptyCount = 0;
                    labelEmptyCount = 0;
                    showToast(getString(R.string.toast_address_incomplete));
                    return;
                }
                //如果　地址不为空，标签为空，　第一次提示标签不完整，第二次则使用空标签
                if (TextUtils.isEmpty(label) == true && TextUtils.isEmpty(address) == false) {
                    labelEmptyCount++;
                    bothEmptyCount = 0;
                    addressEmptyCount = 0;
                    // Example: with address example.com and an empty label, the first press makes
                    // labelEmptyCount 1 and returns after the warning; the next press makes it 2
                    // and falls through to save with label "".
                    if (labelEmptyCount == 1) {
                        showToast(getString(R.string.toast_label_incomplete));
                        return;
                    } else {
                        label = "";
                    }
                }
                // The keyboard is hidden once, before either save path runs and finishes the
                // activity.
                hideKeyboard();
                //如果　是从新地址栏添加入口进入的，　添加地址到新地址栏
                if (!TextUtils.isEmpty(backType)) {
                    // A missing cache and a cached bean with a null list both lead to a fresh
                    // HomeListBean with an empty list, so the code below always works on a
                    // non-null list.
                    HomeListBean mHomeLitBean = BeanCache.load(this, "Home");
                    List<HomeBean> mHomeLitBeanList = new ArrayList<HomeBean>();
                    if (mHomeLitBean != null && mHomeLitBean.getList() != null) {
                        mHomeLitBeanList = mHomeLitBean.getList();
                    } else {
                        mHomeLitBean = new HomeListBean();
                        mHomeLitBeanList = new ArrayList<HomeBean>();
                    }

                    HomeBean addHomebean = new HomeBean();
                    addHomebean.setTitle(label);
                    addHomebean.setHomeUrl(address);
                    if (UrlUtils.isWebAddress(address)) {
                        if (UrlUtils.hasHttpPrefix(address)) {
                            addHomebean.setHostUrlIcon(UrlUtils.getHostIconUrl(address));
                        } else {
                            String curUrl = "http://" + address;
                            addHomebean.setHostUrlIcon(UrlUtils.getHostIconUrl(curUrl));
                        }
                    } else {
                        addHomebean.setHostUrlIcon(UrlUtils.getHostIconUrl(address));
                    }
                    //如果新地址栏没有超过上限，且新地址栏已经有了该地址，则覆盖该地址内容
                    if (mHomeLitBeanList.size() < 92) {
                        boolean bool = true;
                        for (int m = 0; m < mHomeLitBeanList.size(); m++) {
                            if (mHomeLitBeanList.get(m).getHomeUrl().equals(address)) {
                                mHomeLitBeanList.set(m, addHomebean);
                                bool = false;
                                break;
                            }
                        }
                        if (bool) {
                            mHomeLitBeanList.add(addHomebean);
                        }
                        mHomeLitBean.setList(mHomeLitBeanList);
                        BeanCache.save(this, "Home", mHomeLitBean);
                        showToast(getString(R.string.toast_added_navigation));
                        Intent intent = new Intent(AddBookMarksActivity.this, MainActivity.class);
                        // Result code 1007 with a MainActivity intent tells the caller that the
                        // home list changed.
                        setResult(1007, intent);
                        finish();
                    }
                } else {
                    //如果　是书签页面添加入口进入的，则添加地址到书签列表中
                    HistoryBrowseGroupBean groupBean = BeanCache.load(this, "BookMarks");
                    // Bookmarks are keyed by address in insertion order; an address already
                    // present keeps its existing entry and the new label is ignored, yet the map
                    // is still saved and the success toast still shown.
                    LinkedHashMap<String, BookHistoryBean> linkedMap;
                    if (groupBean == null) {
                        groupBean = new HistoryBrowseGroupBean();
                        linkedMap = new LinkedHashMap<String, BookHistoryBean>();
                    } else {
                        linkedMap = groupBean.getListLinkedmap();
                    }
                    if (!linkedMap.containsKey(address)) {
                        BookHistoryBean bookMarks = new BookHistoryBean();
                        bookMarks.setUrl(address);
                        bookMarks.setTitle(label);
                        if (UrlUtils.isWebAddress(address)) {
                            if (UrlUtils.hasHttpPrefix(address)) {
                                bookMarks.setHostUrlIcon(UrlUtils.getHostIconUrl(address));
                            } else {
                                String curUrl = "http://" + address;
                                bookMarks.setHostUrlIcon(UrlUtils.getHostIconUrl(curUrl));
                            }
                        } else {
                            bookMarks.setHostUrlIcon(UrlUtils.getHostIconUrl(address));
                        }
                        bookMarks.setBookMarks(true);
                        // The creation time is stored as a decimal string of epoch milliseconds.
                        bookMarks.setDataTime(System.currentTimeMillis() + "");
                        linkedMap.put(address, bookMarks);
                    }
                    groupBean.setListLinkedmap(linkedMap);
                    BeanCache.save(this, "BookMarks", groupBean);
                    showToast(getString(R.string.toast_bookmark_added));
                    finish();
                }
                break;
            }
            case R.id.cancel_btn:  //取消按钮
                hideKeyboard();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbookmarks);
        // bindListeners attaches to the views that initViews looks up, so this order is required.
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 打开显示键盘
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen refocuses the label field and
        // toggles the keyboard again.
        toggleKeyboard(true);
    }
}
