/*
 * Shows a searchable, paged list of selectable items in one of two modes, set by the type
 * argument: 1 for CsBean lists and 2 for GsBean lists tied to a cid. Arguments are read first,
 * then views are bound, and a business object is created with a callback wrapping this fragment;
 * refresh, next, error, complete and other are the public entry points for loaded results.
 * Searching filters the adapter locally while the ckIs box is checked, and otherwise goes through
 * the business object with paging re-enabled. OK sets the adapter's selection as the host
 * activity's result and finishes that activity.
 */
package com.dy.imsa.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.CourseSelectAdapter;
import com.dy.imsa.bean.UserCourseClassBean;
import com.dy.imsa.business.call.BusinessCourseSelectCall;
import com.dy.imsa.business.impl.BusinessCourseSelect;
import com.dy.sdk.business.call.BaseBusinessCallBack;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sdk.view.swiperefresh.PullToRefreshLayout;
import com.dy.sdk.view.swiperefresh.listener.SwipeListener;
import com.dy.sso.util.EditDeleteHelper;
import com.dy.sso.util.SToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectCourseFragment extends Fragment implements TextWatcher,
		SwipeListener.OnLoadListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private View contentView;
	private CheckBox ckAll;
	private RecyclerView recyclerView;
	private Button btOk;
	private PullToRefreshLayout pullLayout;
	private CourseSelectAdapter adapter;
	private TextView tvNum, tvTitle, tvCkA;
	private EditText edContent;
	private BusinessCourseSelect business;
	/**
	 * Current search text: null until the first search or clear, and an empty string after the
	 * field is emptied.
	 */
	private String searchKey;
	private CheckBox ckIs;
	/**
	 * Either 1 or 2 from the arguments; it picks the business constructor, the adapter mode, the
	 * title and the result format built on OK.
	 */
	private int type;
	private LoadingDialog loadingDialog;
	/**
	 * Same value as the literal request code checked in onActivityResult.
	 */
	public static final int RESULT_CODE = 1111;
	private ImageView imgDel;
	/**
	 * Preselected items from the arguments, handed to the adapter through resetStatus.
	 */
	private List list;
	/**
	 * Set only by other(), from indexes 0 and 1 of its array.
	 */
	private int csCount, gsCount;
	public final static String IS_ALL = "all";
	public final static String VALUE_DATA = "data";
	public final static String VALUE_CID = "cid";
	public final static String VALUE_TYPE = "type";
	/**
	 * Mirrors the select-all box; it is updated both by user toggles and by setCheckAll.
	 */
	private boolean isCheckAll;
	private String cid;

	/**
	 * Type 1 stores no cid, so remoteData reads VALUE_CID as null and init uses the constructor
	 * without cid.
	 */
	public static SelectCourseFragment newInstance(ArrayList<UserCourseClassBean.DataBean.CsBean> list) {
		SelectCourseFragment fragment = new SelectCourseFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(VALUE_TYPE, 1);
		bundle.putSerializable(VALUE_DATA, list);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Type 2 also stores cid, which is passed to the business object and returned with the result
	 * on OK.
	 */
	public static SelectCourseFragment newInstance(ArrayList<UserCourseClassBean.DataBean.GsBean> list, String cid) {
		SelectCourseFragment fragment = new SelectCourseFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(VALUE_TYPE, 2);
		bundle.putSerializable(VALUE_DATA, list);
		bundle.putString(VALUE_CID, cid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The order matters: remoteData must run first because initView and init branch on type,
		// views must be bound before init configures them, and init creates business and adapter
		// before initListener and businessRefresh use them.
		contentView = View.inflate(getContext(), R.layout.im_fragment_select_course, null);
		remoteData();
		initView();
		init();
		initListener();
		// The first load shows the dialog; complete() hides it.
		showLoading();
		businessRefresh();
		return contentView;
	}

	private void initListener() {
		ckAll.setOnCheckedChangeListener(this);
		pullLayout.setOnLoadListener(this);
		btOk.setOnClickListener(this);
		ckIs.setOnCheckedChangeListener(this);
		edContent.addTextChangedListener(this);
		tvNum.setOnClickListener(this);
		tvCkA.setOnClickListener(this);
		// On the IME search action, a checked ckIs filters the adapter locally; otherwise the key
		// goes to business and the list reloads with load-more switched back on, since judgeMore
		// may have turned it off. It returns false, so the action is not reported as handled.
		edContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchKey = v.getText().toString();
					if (ckIs.isChecked()) {
						List<Object> objL = adapter.getSearchKeyList(searchKey);
						adapter.refresh(objL);
					} else {
						business.setSearchKey(searchKey);
						pullLayout.setLoadEnable(true);
						showLoading();
						businessRefresh();
					}
				}
				return false;
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only an emptied field reloads, which restores the unfiltered list; typed text does
		// nothing until the search action, and unlike that path no loading dialog is shown here.
		Log.e("after:", s.toString());
		if (TextUtils.isEmpty(s.toString())) {
			searchKey = "";
			if (ckIs.isChecked()) {
				List<Object> objL = adapter.getSearchKeyList(searchKey);
				adapter.refresh(objL);
			} else {
				business.setSearchKey(searchKey);
				pullLayout.setLoadEnable(true);
				businessRefresh();
			}
		}
	}

	private void businessRefresh() {
		business.refresh();
	}

	public String getSearchKey() {
		return searchKey;
	}

	/**
	 * Needs arguments from newInstance; if the fragment was created any other way, getArguments()
	 * returns null and the reads throw.
	 */
	private void remoteData() {
		type = getArguments().getInt(VALUE_TYPE);
		list = (List) getArguments().getSerializable(VALUE_DATA);
		cid = getArguments().getString(VALUE_CID);
	}

	private void init() {
		if (type == 2) {
			business = new BusinessCourseSelect<>(new BusinessCourseSelectCall(this), cid);
		} else {
			business = new BusinessCourseSelect<>(new BusinessCourseSelectCall(this));
		}
		// The listener is not attached yet and the adapter does not exist yet, so restoring the
		// saved state here does not call adapter.checkAll.
		ckAll.setChecked(isCheckAll);
		adapter = new CourseSelectAdapter(getContext(), type, this);
		adapter.resetStatus(list);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		pullLayout.setOnLoadListener(this);
	}

	private void initView() {
		btOk = (Button) findViewById(R.id.btOk);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ckAll = (CheckBox) findViewById(R.id.ckA);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
		tvNum = (TextView) findViewById(R.id.tvNum);
		ckIs = (CheckBox) findViewById(R.id.ckIs);
		imgDel = (ImageView) findViewById(R.id.imgDel);
		edContent = (EditText) findViewById(R.id.edContent);
		tvCkA = (TextView) findViewById(R.id.tvCkA);
		EditDeleteHelper edHelper = new EditDeleteHelper(imgDel, edContent);

		// Type 2 replaces the layout's title with a fixed label.
		if (type == 2) {
			tvTitle.setText("优先显示班级");
		}
		edHelper.init();
		// Pull-down refresh is off; new pages come only through load-more, which reaches onLoad.
		pullLayout.setRefreshEnable(false);
		pullLayout.setLoadEnable(true);
	}

	private View findViewById(int id) {
		return contentView.findViewById(id);
	}

	/**
	 * Replaces the adapter content with a first page and may stop load-more if that page is short.
	 */
	public void refresh(List<Object> list) {
		adapter.refresh(list);
		judgeMore(list);
	}

	/**
	 * A null list or one with fewer than 10 items counts as the last page: 7 items turns load-more
	 * off, while 10 leaves it unchanged. It never turns loading back on; paths that restart a
	 * search set it to true themselves.
	 */
	private void judgeMore(List<Object> list) {
		if (list == null || list.size() < 10) {
			pullLayout.setLoadEnable(false);
		}
	}

	/**
	 * Appends a further page to the adapter, with the same last-page check.
	 */
	public void next(List<Object> list) {
		adapter.next(list);
		judgeMore(list);
	}

	/**
	 * Only the load-error and network statuses give a toast; any other code is ignored.
	 */
	public void error(int code) {
		if (code == BaseBusinessCallBack.STATUS_LOAD_ERROR) {
			SToastUtil.toastShort(getString(R.string.loadDataError));
		} else if (code == BaseBusinessCallBack.STATUS_NET_WORK) {
			SToastUtil.toastShort(getString(R.string.netWordError));
		}
	}

	/**
	 * Clears the loading dialog and both of the pull layout's refresh and load indicators.
	 */
	public void complete() {
		hideLoading();
		pullLayout.setRefreshing(false);
		pullLayout.setLoading(false);
	}

	/**
	 * Index 0 goes to csCount and index 1 to gsCount, and later elements are ignored. Each element
	 * that is read must be a non-null Integer, or the unboxing cast throws.
	 */
	public void other(Object[] objs) {
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				if (i == 0) {
					csCount = (int) objs[i];
				} else if (i == 1) {
					gsCount = (int) objs[i];
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The labels tvNum and tvCkA toggle their checkboxes, and onCheckedChanged then does the
		// work.
		int id = v.getId();
		if (id == R.id.btOk) {
			onClickOK();
		} else if (id == R.id.tvNum) {
			ckIs.setChecked(!ckIs.isChecked());
		} else if (id == R.id.tvCkA) {
			ckAll.setChecked(!ckAll.isChecked());
		}
	}

	/**
	 * Type 2 returns the raw selection plus cid, and type 1 goes through setCourseSelectResult.
	 * The activity is finished in every case, so any other type closes it without setting a
	 * result.
	 */
	public void onClickOK() {
		if (type == 2) {
			android.content.Intent intent = new android.content.Intent();
			intent.putExtra(VALUE_DATA, adapter.getListSelect());
			intent.putExtra(VALUE_CID, cid);
			getActivity().setResult(android.app.Activity.RESULT_OK, intent);
		} else if (type == 1) {
			setCourseSelectResult();
		}
		getActivity().finish();
	}

	/**
	 * Builds the type 1 result: each loaded CsBean with a non-empty GsBean list, then each
	 * selected item with its GsBean list set to null. Selected items also found in the first group
	 * are removed from it so they appear once, at the end. Example: loaded A and B with lists, C
	 * without; selected B and C gives [A], then A, B, C. contains and removeAll depend on CsBean
	 * equality.
	 */
	private void setCourseSelectResult() {
		ArrayList<Object> selectList = adapter.getListSelect();
		List<Object> dataList = adapter.getList();
		ArrayList<UserCourseClassBean.DataBean.CsBean> list = new ArrayList<>();
		for (int i = 0; i < dataList.size(); i++) {
			Object obj = dataList.get(i);
			if (obj instanceof UserCourseClassBean.DataBean.CsBean) {
				UserCourseClassBean.DataBean.CsBean csBean = (UserCourseClassBean.DataBean.CsBean) obj;
				if (csBean.getListGs() != null && !csBean.getListGs().isEmpty()) {
					list.add(csBean);
				}
			}
		}
		List<Object> remoteList = new ArrayList<>();
		for (int i = 0; i < selectList.size(); i++) {
			Object obj = selectList.get(i);
			boolean isExists = list.contains(obj);
			// Every selected entry must be a CsBean, or this cast throws.
			UserCourseClassBean.DataBean.CsBean cs = (UserCourseClassBean.DataBean.CsBean) obj;
			if (cs.getListGs() != null) {
				cs.setListGs(null);
			}
			if (isExists) {
				remoteList.add(obj);
			}
		}

		list.removeAll(remoteList); // 去除掉重复的数据
		for (int i = 0; i < selectList.size(); i++) {
			list.add((UserCourseClassBean.DataBean.CsBean) selectList.get(i));
		}
		android.content.Intent intent = new android.content.Intent();
		intent.putExtra(VALUE_DATA, list);
		getActivity().setResult(android.app.Activity.RESULT_OK, intent);
	}

	public boolean isCheckAll() {
		return isCheckAll;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// ckIs switches between the local checked-only view and the server list; ckA applies
		// select-all to every adapter item and records the state.
		int id = buttonView.getId();
		if (id == R.id.ckIs) {
			showHideIsCheck(isChecked);
		} else if (id == R.id.ckA) {
			adapter.checkAll(isChecked);
			isCheckAll = isChecked;
		}
	}

	/**
	 * Syncs the box with the adapter without firing onCheckedChanged, which would otherwise call
	 * adapter.checkAll and overwrite each item's selection.
	 */
	public void setCheckAll() {
		ckAll.setOnCheckedChangeListener(null);
		boolean is = adapter.isAll();
		ckAll.setChecked(is);
		ckAll.setOnCheckedChangeListener(this);
		isCheckAll = is;
	}

	/**
	 * The checked-only view is local, so load-more is turned off; leaving it turns load-more back
	 * on and reloads through business.refresh().
	 */
	private void showHideIsCheck(boolean isCheck) {
		if (isCheck) {
			adapter.showIsCheckData();
			pullLayout.setLoadEnable(false);
		} else {
			adapter.hideNotCheckData();
			pullLayout.setLoadEnable(true);
			businessRefresh();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects a non-null Intent on RESULT_OK; the returned GsBean list is attached through the
		// adapter to the course matching the returned cid.
		if (requestCode == 1111 && resultCode == android.app.Activity.RESULT_OK) {
			List<UserCourseClassBean.DataBean.GsBean> list = (List<UserCourseClassBean.DataBean.GsBean>) data.getSerializableExtra(VALUE_DATA);
			String cid = data.getStringExtra(VALUE_CID);
			adapter.addToCs(cid, list);
		}
	}

	/**
	 * The dialog is created once and reused, and show is skipped while it is visible, so repeated
	 * searches do not stack dialogs.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext(), getContext().getString(R.string.loading));
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Load-more from the pull layout asks business for the next page.
	 */
	@Override
	public void onLoad() {
		business.next();
	}
}
