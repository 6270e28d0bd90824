/*
 * Runs a live question search: the query text and server address arrive as intent extras, and each
 * edit of the search field trims the text into curValue and sends a new GET whose reply fills the
 * list. Each reply is checked against curValue when it arrives, so only the reply for the latest
 * text reaches the adapter, which highlights that text in every row. The search button returns the
 * text and the last list to the caller with SEARCH_RESULT_CODE, and tapping a row opens that
 * question's detail screen.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.util.ViewUtil;
import com.dy.rcp.bean.CourseQA;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.fragment.FragmentCourseAQQuestionDetail;
import com.dy.rcp.view.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.rcpsdk.R;
import com.dy.sso.util.EditDeleteHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

public class QuestionSearchActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	
	/**
	 * Result code set when the search button closes the screen; -100 is distinct from the
	 * platform's RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static int SEARCH_RESULT_CODE = -100;
	
	private String curValue;// 当前搜索的内容
	private String url;// 服务器地址

	private EditText et_search_text;
	private ListView listView;
	private boolean mIsForStudent;
	private MAdapter adapter;
	/**
	 * Rows of the most recently accepted reply; null until a reply arrives, or when a reply
	 * carries no data.
	 */
	private ArrayList<CourseQA> courseQAs;

	/**
	 * Builds the launch intent; the extra keys must match those read in extraIntent.
	 */
	public static Intent getStrartIntent(Activity context, String curValue, String url, boolean mIsStudent) {
		Intent intent = new Intent(context, QuestionSearchActivity.class);
		intent.putExtra("CURVALUE", curValue);
		intent.putExtra("URL", url);
		intent.putExtra("IS_STUDENT", mIsStudent);
		
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_search);

		// Extras must be read before initViews, which puts curValue into the field, and before
		// loadDatas, which sends curValue to url.
		extraIntent();
		initTitleBar();
		initViews();
		loadDatas();
	}

	/**
	 * 解析传递过来的值
	 */
	private void extraIntent() {
		curValue = getIntent().getStringExtra("CURVALUE");
		url = getIntent().getStringExtra("URL");
		// Without this extra the screen behaves as the student view.
		mIsForStudent = getIntent().getBooleanExtra("IS_STUDENT", true);
	}

	/**
	 * 初始化titleBar
	 */
	private void initTitleBar() {
		ImageView iv_top_back = (ImageView) findViewById(R.id.iv_title_search_back);
		ImageView iv_top_right = (ImageView) findViewById(R.id.iv_title_search_right);
		findViewById(R.id.rel_title_normal).setVisibility(View.GONE);
		findViewById(R.id.rel_title_search).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_title_cancel_search).setVisibility(View.INVISIBLE);
		iv_top_right.setVisibility(View.VISIBLE);

		ImageView iv_top_clear = (ImageView) findViewById(R.id.img_title_search_clear);

		et_search_text = (EditText) findViewById(R.id.et_title_search_text);

		iv_top_back.setOnClickListener(this);
		iv_top_right.setOnClickListener(this);

		new EditDeleteHelper(iv_top_clear, et_search_text).init();

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_question_prompt);
		
		et_search_text.setHint(getString(R.string.hint_search_question));
		// The text is set before the watcher is added, so this initial value does not trigger
		// afterTextChanged; the loadDatas call in onCreate sends it instead.
		et_search_text.setText(curValue);
		listView.setOnItemClickListener(this);
		et_search_text.addTextChangedListener(this);
		et_search_text.requestFocus();
		// The keyboard is requested 100 ms later through the field's message queue, after focus
		// has been requested.
		et_search_text.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewUtil.showKeyBoard(QuestionSearchActivity.this, et_search_text);
			}
		}, 100);
	}
	
	/**
	 * 加载数据
	 */
	private void loadDatas() {
		// Snapshot of the query this request is for, compared in the callback with curValue, which
		// later edits overwrite. For example, typing 'ab' quickly sends 'a' and then 'ab', and a
		// late reply for 'a' is discarded.
		final String query = curValue;
		List<BasicNameValuePair> kvs = new ArrayList<BasicNameValuePair>();
		kvs.add(new BasicNameValuePair("content", curValue));
		H.doGet(url, kvs, new GsonCallBack<HResult<CourseQA.CourseQAList>>() {

			@Override
			public void onNext(HResult<CourseQA.CourseQAList> isSuccess, boolean isCache) throws Exception {
				// Responses for a query other than the current search text are ignored.
				if (!TextUtils.equals(query, curValue)) {
					return;
				}

				// On failure the previous courseQAs stays, but the list is still redrawn, so its
				// rows are re-highlighted with the current text.
				if (isSuccess == null || !isSuccess.isSuccess()) {
					ToastUtil.toastShort("加载失败");
				}else{
					courseQAs = isSuccess.getData() == null?null:(ArrayList<CourseQA>) isSuccess.getData().getFavs();
				}
				setListAdapter();
			}

			@Override
			public void onComplete() throws Exception {
				
			}

			@Override
			public void onError(HResult<CourseQA.CourseQAList> arg0, Throwable arg1) throws Exception {
				ToastUtil.toastShort("请检查网络后重试");

			}
		});
	}

	/**
	 * 设置adapter
	 */
	private void setListAdapter() {
		if (adapter == null) {
			adapter = new MAdapter(this, courseQAs);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(courseQAs);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_title_search_back) {// titileBar的返回
			finish();
		} else if (id == R.id.iv_title_search_right) {// titilebar的搜索按钮
			
			curValue = et_search_text.getText().toString().trim();
			
			// 将搜索到的内容带回前页面
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("CURVALUE", curValue);
			bundle.putSerializable("SEARCH_RESULT", courseQAs);
			intent.putExtra("RESULT_BUNDLE", bundle);
			setResult(SEARCH_RESULT_CODE, intent);
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so both the back button and the search button close the screen
		// without an exit animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit, including deleting the text down to empty, sends a new request.
		curValue = s.toString().trim();
		loadDatas();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Class clz = FragmentCourseAQQuestionDetail.class;
		CourseQA info = (CourseQA) adapter.getItem(position);
		// Opens the detail fragment inside CommonFragmentActivity with request code 10, passing
		// the student flag this screen was started with.
		startActivityForResult(CommonFragmentActivity.getStartIntent(this, clz,
				FragmentCourseAQQuestionDetail.getBundle(info, mIsForStudent)), 10);
	}

	private class MAdapter extends BaseAdapter {

		private Context context;
		private List<CourseQA> list;
		private SpannableStringBuilder textBuilder;

		public MAdapter(Context context, List<CourseQA> list) {
			super();
			this.context = context;
			this.list = list;
		}

		public void setList(List<CourseQA> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows as an empty list, and getItem returns null for it.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.fragment_searchtips_adapter, parent,
						false);
				holder.textView = (TextView) convertView.findViewById(R.id.fragment_searchtips_adpater_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Expects each loaded item to have attrs, question and content set. The text is
			// highlighted against the activity's current curValue, not the query that loaded the
			// list.
			String question = list.get(position).getAttrs().getQuestion().getContent().getText();
			textBuilder = Tools.highLightString(question, curValue);
			holder.textView.setText(textBuilder);
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}

	}

}
