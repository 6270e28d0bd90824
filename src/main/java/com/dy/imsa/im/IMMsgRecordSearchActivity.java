/*
 * Searches the chat records of one target, whose id arrives in the launch intent, and lists the
 * hits. Typing shows a tip row that repeats the key with it highlighted. Tapping that row or
 * pressing the keyboard's search action runs search(), which snapshots the key and calls
 * requestRecord. The reply refreshes the adapter, and showLoading and showSearchContent swap the
 * loading view with the result layout. Tapping a hit opens the record fragment at that message,
 * and touching the shadow area closes the screen.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.bean.MsgRecord;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 群聊 搜索聊天记录Activity
 */
public class IMMsgRecordSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener, IMChatRecordSearchAdapter.SearchHelper {
	public final static String TARGET_MSG_ID = "target_msg";

	protected String mTargetMsgId;
	protected ImDbI mImDbI;
	protected List<ImDb.MsgG> mMsgs;
	protected IMChatRecordSearchAdapter mAdapter;
	protected Handler mHandler = new Handler();
	protected String mSearchKey;
	protected int mThemeColor;
	protected EditText mSearchText;
	protected View mClearTextBtn;
	protected ListView mListView;
	protected PullToRefreshLayout mRefreshProLayout;
	protected View mLoading;

	protected View mEmptyView;
	View mHeader;
	TextView mSearchTip;

	/**
	 * This is the only way the screen receives its target id. Without the extra, initDatas
	 * finishes the activity.
	 */
	public static void start(Activity aty, String targetMsgId) {
		Intent intent = new Intent(aty, IMMsgRecordSearchActivity.class);
		intent.putExtra(TARGET_MSG_ID, targetMsgId);
		aty.startActivity(intent);
		aty.overridePendingTransition(R.anim.alpa_show, R.anim.anim_bottom_to_top);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_msg_record_search_aty);

		// Views must be found before listeners are attached and before initDatas sets the adapter
		// on mListView.
		initViews();
		initClicks();
		initDatas();
	}

	public void onClkRet(View v) {
		finish();
	}

	private void initViews() {
		mSearchText = (EditText) findViewById(R.id.msl_chat_record_search_et);
		mClearTextBtn = findViewById(R.id.msl_chat_record_search_clear_btn);
		mListView = (ListView) findViewById(R.id.msl_chat_record_search_result_lv);
		mRefreshProLayout = (PullToRefreshLayout) findViewById(R.id.msl_chat_record_search_result_refresh_layout);
		mEmptyView = findViewById(R.id.msl_chat_record_search_empty_tv);
		mListView.setEmptyView(mEmptyView);
		mHeader = findViewById(R.id.item_search_key);
		mSearchTip = (TextView) mHeader.findViewById(R.id.tv_search_text_tip);
		mLoading = findViewById(R.id.im_loading);
		// Both the tip row and the result layout start hidden, so only the search field is visible
		// until the first search.
		hideSearchTip();
		mRefreshProLayout.setVisibility(View.GONE);
	}

	private void initClicks() {
		mSearchTip.setOnClickListener(this);
		mClearTextBtn.setOnClickListener(this);
		mSearchText.addTextChangedListener(this);
		mSearchText.setOnEditorActionListener(this);
		// Pull-to-refresh is switched off, because requestRecord always asks for page 1 only.
		mRefreshProLayout.setRefreshEnable(false);
		//触摸列表时隐藏软键盘
		mListView.setOnTouchListener(this);
		mEmptyView.setOnTouchListener(this);
		findViewById(R.id.msl_chat_record_search_shadow_layout).setOnTouchListener(this);
	}


	private void initDatas() {
		mTargetMsgId = (String) getIntent().getSerializableExtra(TARGET_MSG_ID);
		if (mTargetMsgId == null) {
			finish();
		}

		mThemeColor = ThemeUtil.getThemeColor(this);
		//获取焦点
		mSearchText.requestFocus();
		// The keyboard request is posted with a 100 ms delay after requestFocus instead of being
		// made right away.
		mSearchText.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard();
			}
		}, 100);

		mImDbI = ImDbI.loadDb_(this.getApplicationContext());
		mMsgs = new ArrayList<ImDb.MsgG>();

		// The adapter is built on mMsgs and receives this activity as its SearchHelper, which
		// exposes getSearchKey.
		mAdapter = new IMChatRecordSearchAdapter(this, mMsgs, null, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImDb.MsgG msgG = mAdapter.getItem(position);
				// The tapped message, its i value and the target id are passed to
				// IMMsgRecordFragment through a generic fragment host activity.
				if (msgG != null)
					startActivity(CommonFragmentActivity.getStartIntent(IMMsgRecordSearchActivity.this, IMMsgRecordFragment.class, IMMsgRecordFragment.getStartBundle(mTargetMsgId, msgG, msgG.i)));
			}
		});
	}

	@Override
	public String getSearchKey() {
		// This returns the live field text, not the mSearchKey snapshot taken in search().
		return mSearchText.getText().toString();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the list hides the keyboard but returns false, so the list still scrolls. The
		// empty view consumes the touch so it does not reach the shadow layout, and a touch on the
		// shadow closes the screen.
		boolean consumeEvent = false;
		int id = v.getId();
		if (id == R.id.msl_chat_record_search_result_lv) {
			hideKeyboard();
		} else if (id == R.id.msl_chat_record_search_empty_tv) {
			//捕获此空View的down事件，阻止其传入背景
			consumeEvent = true;
		} else if (id == R.id.msl_chat_record_search_shadow_layout) {
			finish();
		}
		return consumeEvent;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.msl_chat_record_search_clear_btn) {
			// Setting the text to null fires afterTextChanged, which hides the tip row and the
			// clear button.
			mSearchText.setText(null);
		} else if (id == R.id.tv_search_text_tip) {
			search();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The tip is rebuilt on every edit, so it always shows the current text.
		if (mSearchText.getText().length() > 0) {
			mClearTextBtn.setVisibility(View.VISIBLE);
			showSearchTip();
		} else {
			hideSearchTip();
			mClearTextBtn.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consumeEvent = false;
		// Only the search action from this field is consumed; other editor actions keep their
		// default handling.
		if (v.getId() == R.id.msl_chat_record_search_et && actionId == EditorInfo.IME_ACTION_SEARCH) {
			search();
			consumeEvent = true;
		}
		return consumeEvent;
	}

	private void search() {
		hideSearchTip();
		showLoading();
		// The key is snapshotted here, so later typing does not change the request in flight.
		mSearchKey = mSearchText.getText().toString();
		requestRecord(mSearchKey);
	}

	private void requestRecord(String key) {
		List<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
		httpParams.add(new BasicNameValuePair("token", AppUserData.getToken()));
		httpParams.add(new BasicNameValuePair("tid", mTargetMsgId));
		httpParams.add(new BasicNameValuePair("filter", key));//搜索关键字
		// The query is fixed to the first 50 hits with resultSort -1; there is no paging.
		httpParams.add(new BasicNameValuePair("t", "0"));
		httpParams.add(new BasicNameValuePair("pageNo", "1"));
		httpParams.add(new BasicNameValuePair("pageSize", "50"));
		httpParams.add(new BasicNameValuePair("_hc_", "NO"));
		httpParams.add(new BasicNameValuePair("resultSort", "-1"));
		L.debug("course feedback url : {}", CommonUtil.getUrl(UrlConfig.getMsgRecordUrl(), httpParams));
		H.doGet(UrlConfig.getMsgRecordUrl(), httpParams, new HCallback.HCacheCallback() {
			@Override
			public void onError(CBase request, String message, Throwable exception)
					throws Exception {
				CToastUtil.toastShort(IMMsgRecordSearchActivity.this, "请检查网络后重试");
				// On a network error, the previous results are shown again.
				showSearchContent();
			}

			@Override
			public void onSuccess(CBase request, HResp response, String json) throws Exception {
				// The content is shown before parsing, so the loading view is hidden on every
				// outcome. On a non-zero code or a parse error, an error message is shown and the
				// adapter is not refreshed.
				showSearchContent();
				ArrayList<ImDb.MsgG> msgGs = null;
				boolean success = false;
				try {
					JSONObject jsonObject = new JSONObject(json);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						int count = jsonObject.getJSONObject("data").getInt("count");
						msgGs = MsgRecord.fromJson(json);
						success = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!success) {
					CToastUtil.toastShort(IMMsgRecordSearchActivity.this, "搜索失败，请稍后重试");
					return;
				}
				mAdapter.refresh(msgGs);
			}
		});


	}

	private void showSearchTip() {

		if (mHeader.getVisibility() != View.VISIBLE)
			mHeader.setVisibility(View.VISIBLE);
		String searchKey = getSearchKey();
		// For example, the key "ab" gives 搜索"ab". The key starts after two characters plus a
		// quote, so the span runs from 3 to 3+2=5, exclusive, covering exactly "ab".
		SpannableStringBuilder builder = new SpannableStringBuilder("搜索\"" + searchKey + "\"");
		// A theme color of 0 leaves the tip uncolored.
		if (mThemeColor != 0) {
			if (!TextUtils.isEmpty(searchKey)) {
				ForegroundColorSpan fcs_title = new ForegroundColorSpan(mThemeColor);
				builder.setSpan(fcs_title, 3, searchKey.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		mSearchTip.setText(builder);
	}

	private void hideSearchTip() {
		mHeader.setVisibility(View.GONE);
	}

	//隐藏或显示软件盘
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
	}

	protected void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * The keyboard is hidden before the activity stops, so it does not stay open over the next
	 * screen.
	 */
	@Override
	protected void onStop() {
		hideKeyboard();
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.alpa_dismiss);
	}

	public View getLoading() {
		return mLoading;
	}

	public PullToRefreshLayout getPullToRefresh() {
		return mRefreshProLayout;
	}

	public void showLoading() {
		getLoading().setVisibility(View.VISIBLE);
		getPullToRefresh().setVisibility(View.GONE);
	}

	public void showSearchContent() {
		getLoading().setVisibility(View.GONE);
		getPullToRefresh().setVisibility(View.VISIBLE);
	}
}
