/*
 * Edits the signed-in user's list of profession entries. The list is loaded from Dysso's user
 * info, shown through SubjcetListAdapter, and grown by typing an entry and pressing the save menu
 * item. Leaving, either by system back or by a click on the iv_back view, compares the adapter's
 * list with a snapshot taken at load time. If they differ, it posts the new list as JSON to the
 * user-info update address. UpdateSubjcetCallback then reports the result, persists it locally on
 * success and finishes the activity.
 */
package com.dy.sso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.db.DataHelper;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.adapter.SubjcetListAdapter;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Extra;
import com.dy.sso.bean.SsoUpdateInfo;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateSubjectActivity extends BaseActivity implements View.OnClickListener {
	private static Logger L = LoggerFactory.getLogger(UpdateSubjectActivity.class);

	private Gson gson;

	private EditText et_subject;
	private TextView tv_subject_count;
	private ListView lv_subject;

	private SubjcetListAdapter adapter;

	private KxToolbar mToolbar;

	private List<String> subjects;
	/**
	 * Snapshot of the profession list as loaded; isChangeSubject compares the current list against
	 * it to decide whether an upload is needed.
	 */
	private List<String> oldSubjcets;

	/**
	 * Created lazily on the first submission and reused after that.
	 */
	private UpdateSubjcetCallback updateCallback;

	public static Intent getIntent(Activity activity) {
		Intent intent = new Intent(activity, UpdateSubjectActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_subject);
		initViews();
		initDatas();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.sso_menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Save only appends the typed subject locally; uploading happens on back.
		if (item.getItemId() == R.id.menuSave) {
			save();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		mToolbar = (KxToolbar) this.findViewById(R.id.toolbar);
		et_subject = (EditText) findViewById(R.id.et_subject);
		tv_subject_count = (TextView) findViewById(R.id.tv_subject_count);
		lv_subject = (ListView) findViewById(R.id.lv_subject);
	}

	private void initDatas() {
		if (Dysso.getUserInfo() != null) {
			Extra extra = Dysso.getUserInfo().getExtraInfo();
			if (extra != null) {
				subjects = extra.getProfession();
			}
		}
		if (subjects == null) {
			subjects = new ArrayList<>();
		}

		// Cloning gives the snapshot its own list object, so entries later added to subjects do
		// not appear in it. The cast throws if the profession list is not an ArrayList.
		oldSubjcets = (List<String>) ((ArrayList<String>) subjects).clone();

		adapter = new SubjcetListAdapter(this, subjects);
		lv_subject.setAdapter(adapter);

		updateCount();
	}

	private void initGson() {
		if (gson == null) {
			gson = new Gson();
		}

	}

	public void updateCount() {
		tv_subject_count.setText("已添加专业 " + subjects.size());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			saveSubjectInfo();
		}
	}

	private void save() {
		String textSubject = et_subject.getText().toString().trim();
		// Input that is blank after trimming only shows a toast; nothing is added and the field is
		// not cleared.
		if (textSubject.equals("")) {
			CToastUtil.toastShort(H.CTX, "请先输入专业");
		} else {
			addSubject(textSubject);
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity closes only through the finish calls in
		// saveSubjectInfo or in the request callback.
		saveSubjectInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void addSubject(String textSubject) {
		et_subject.getText().clear();
		// Appends to the list the adapter holds, so the new entry is displayed after updateAdapter
		// and is included in a later upload.
		subjects = adapter.getSubjectList();
		subjects.add(textSubject);
		adapter.updateAdapter();

		updateCount();
	}

	private void saveSubjectInfo() {
		subjects = adapter.getSubjectList();

		// With no change, the activity closes without sending any request.
		boolean isChange = isChangeSubject();
		if (isChange == false) {
			finish();
			return;
		}
		if (updateCallback == null) {
			updateCallback = new UpdateSubjcetCallback();
		}
		initLoading("数据提交中，请稍后...");
		loadingDialog.show();

		String updateInfoURL = Config.updateUserInfoAddr(Dysso.getToken());
		try {
			SsoUpdateInfo data = new SsoUpdateInfo();
			Attrs attrs = new Attrs();
			Extra extra = null;
			// Falls back to a new Extra when there is no user info or no extra info, so a
			// profession list can still be sent.
			if (Dysso.getUserInfo() == null || Dysso.getUserInfo().getExtraInfo() == null) {
				extra = new Extra();
			} else {
				extra = Dysso.getUserInfo().getExtraInfo();
			}
			extra.setProfession(subjects);
			attrs.setExtra(extra);
			data.setAttrs(attrs);
			initGson();
			String requestJson = gson.toJson(data);
			// The loading dialog stays open until UpdateSubjcetCallback dismisses it.
			H.doPostData(updateInfoURL, requestJson, updateCallback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order is ignored: the lists count as equal when they have the same size and every current
	 * entry appears in the snapshot. For example, old [a, b] and new [b, a] give false, while old
	 * [a, b] and new [a, c] give true. Old [a, b] and new [a, a] also give false.
	 */
	private boolean isChangeSubject() {
		boolean isChange = false;

		if (subjects.size() > 0) {
			if (oldSubjcets == null || oldSubjcets.size() != subjects.size()) {
				isChange = true;
			} else {
				for (int i = 0; i < subjects.size(); i++) {
					String newSubject = subjects.get(i);
					if (oldSubjcets.contains(newSubject)) {

					} else {
						isChange = true;
						break;
					}
				}
			}
		} else {
			// Both lists empty means no change; an empty current list with a non-empty snapshot
			// counts as a change.
			if (oldSubjcets == null || oldSubjcets.size() <= 0) { // 都为空则false

			} else {
				isChange = true;
			}
		}

		return isChange;
	}

	/**
	 * Every error, empty-response and parsed-response path ends by finishing the activity.
	 */
	class UpdateSubjcetCallback extends HCallback.HCacheCallback {
		@Override
		public void onError(CBase cBase, String msg, Throwable t) throws Exception {
			L.error(t.toString());
			dismissLoading();
			CToastUtil.toastLong(H.CTX, getString(R.string.toast_uploadinfo_fail_text));
			finish();
		}

		@Override
		public void onSuccess(CBase cBase, HResp hResp, String result) throws Exception {
			// An empty body is treated like a failed upload.
			if (result == null || "".equals(result)) {
				dismissLoading();
				CToastUtil.toastLong(H.CTX, getString(R.string.toast_uploadinfo_fail_text));
				finish();
				return;
			}
			try {
				JSONObject js_data = new JSONObject(result);
				int code = js_data.getInt("code");

				// Only code 0 writes the new list to local storage. 301 prompts the user to log
				// in, and any other code shows the server's msg.
				if (code == 0) { // 成功
					updateLocalUserData();
					dismissLoading();
				} else if (code == 301) {
					CToastUtil.toastShort(H.CTX, "登录后再编辑吧");
					dismissLoading();
				} else {
					dismissLoading();
					// org.json throws here when "msg" is absent; the catch below then shows the
					// generic failure toast.
					String msg = js_data.getString("msg");
					CToastUtil.toastLong(H.CTX, msg == null ? getString(R.string.toast_uploadinfo_fail_text) : msg);
				}

			} catch (Exception e) {
				dismissLoading();
				CToastUtil.toastLong(H.CTX, getString(R.string.toast_uploadinfo_fail_text));
				e.printStackTrace();
				L.error(e.toString());
			}

			finish();
			
		}
	}

	/**
	 * Sets the profession list on the stored attrs' Extra and puts that Extra back on the
	 * in-memory user info. It then saves the attrs JSON into the "attrs" column for the current
	 * uid. Any exception only produces a toast, and the callback still finishes the activity.
	 */
	private void updateLocalUserData() {
		initGson();
		try {
			// Missing user info, attrs or extra throws here and is handled by the catch.
			Attrs attrObj = Dysso.getUserInfo().getAttrsInfo();
			
			Extra extra = attrObj.getExtra();
			extra.setProfession(subjects);
			Dysso.getUserInfo().setExtraInfo(extra);
			
			DataHelper dataHelper = DataHelper.getInstance(H.CTX);
			dataHelper.updateColumn("attrs", gson.toJson(attrObj), Dysso.getUid());
			
		} catch (Exception e) {
			e.printStackTrace();
			CToastUtil.toastShort(H.CTX, getString(R.string.toast_uploadinfo_fail_text));
		}

	}

}
