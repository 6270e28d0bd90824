/*
 * Screen for adding a new evaluation label for a guide, identified by the "guide_uid" intent
 * extra. Existing labels arrive as an extra and are shown as tappable chips that copy their text
 * into the input box. Send posts the trimmed text to the add-evaluation URL. The async callback
 * turns the server reply into a message code, and the Handler shows the matching toast on the main
 * thread. On success the new label is returned to the caller as the activity result.
 */
package com.dy.imsa.im;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.bean.StudyInfo.Evaluation;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.UrlConfig;
import com.aldeza.view.FlowLayout;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.TextUtils;
import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HAsyncTask;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.util.Util;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MslAddNewEvaluationAty extends BaseActivity implements View.OnClickListener
{
	private static final Logger L = LoggerFactory
			.getLogger(MslAddNewEvaluationAty.class);

	private TextView mCancel;

	private TextView mSend;

	private EditText mEvaluationContent;

	private FlowLayout mHotLabelLayout;

	private String mUid;

	/**
	 * Labels passed in by the caller; each one becomes a clickable item in the hot-label
	 * FlowLayout.
	 */
	private ArrayList<Evaluation> mEvaluations;

	private LoadingDialog loadingDialog;

	// Message codes for the result of the add-evaluation request
	protected static final int MSG_LOAD_SUCCESS = 1;
	protected static final int MSG_LOAD_FAIL = 0;
	protected static final int MSG_LOAD_CONTENT_EXIST = 2;
	protected static final int MSG_LOAD_NO_INTERNET = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msl_chat_add_evaluation_aty);
		initViews();
		initData();
		initEvents();
	}

	private void initViews()
	{
		mCancel = (TextView) findViewById(R.id.add_evaluation_cancel);
		mSend = (TextView) findViewById(R.id.add_evaluation_send);
		mEvaluationContent = (EditText) findViewById(R.id.add_evaluation_content);
		mHotLabelLayout = (FlowLayout) findViewById(R.id.add_evaluation_hot_label_layout);
	}

	@SuppressWarnings("unchecked")
	private void initData()
	{
		mUid = getIntent().getStringExtra("guide_uid");
		mEvaluations = (ArrayList<Evaluation>) getIntent()
				.getSerializableExtra("guide_evaluation_label");
		// A missing or empty uid finishes the activity, but the rest of initData and initEvents
		// still run afterwards.
		if (TextUtils.isEmpty(mUid))
		{
			finish();
		}
		if (mEvaluations != null)
		{
			initHotLabelLayout(mEvaluations);
		}
	}

	private void initEvents()
	{
		mCancel.setOnClickListener(this);
		mSend.setOnClickListener(this);
	}

	private void initHotLabelLayout(ArrayList<Evaluation> evaluations)
	{
		for (Evaluation e : evaluations)
		{
			mHotLabelLayout.addView(getHotLabelLayout(e));
		}
	}

	@Override
	public void onClick(View v)
	{
		int clickedId = v.getId();
		if (clickedId == R.id.add_evaluation_cancel)
		{
			finish();
		}
		else if (clickedId == R.id.add_evaluation_send)
		{
			requestAddEvaluation(mEvaluationContent.getText().toString().trim(),
					mUid);
		}
		else if (clickedId == R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content)
		{
			TextView evaluantionTV = (TextView) v;
			mEvaluationContent.setText(evaluantionTV.getText());
		}
	}

	private void requestAddEvaluation(String content, String uid)
	{
		try
		{
			// Content is trimmed before this check, so whitespace-only input also shows the toast
			// and sends nothing.
			if (TextUtils.isEmpty(content))
			{
				Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				createProgressDialog(" 加载中，请稍候... ");
				// Kept in a field because the network callback only receives the server reply, and
				// the success branch needs the sent text to build the result.
				mContent = content;
				Map<String, Object> args = new HashMap<String, Object>();
				// A non-numeric uid makes Integer.valueOf throw; the catch below prints the trace
				// and no request is sent.
				args.put("uid", Integer.valueOf(uid));
				args.put("style", content);
				// Gson produces a body such as {"uid":12,"style":"patient"}.
				String json = new String(new Gson().toJson(args).getBytes(),
						"iso8859-1");
				HAsyncTask hc = new HAsyncTask(H.CTX,
						UrlConfig.getAddEvaluationUrl(), cb);
				if (Util.isNoEmpty(json))
				{
					hc.setEntity(new StringEntity(json));
				}
				hc.getArgs().addAll(Args.A("token", AppUserData.getToken()));
				hc.setMethod("POST");
				hc.asyncExec();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private View getHotLabelLayout(Evaluation e)
	{
		// Inflated with no parent, so addView in initHotLabelLayout gives each item the
		// FlowLayout's default layout params.
		View impressionItem = LayoutInflater.from(this).inflate(
				R.layout.msl_chat_student_info_by_guide_study_teacher_impression_item,
				null);
		TextView content = (TextView) impressionItem
				.findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content);
		content.setText(e.getStyle());
		content.setOnClickListener(this);
		return impressionItem;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case MSG_LOAD_SUCCESS:
					Toast.makeText(MslAddNewEvaluationAty.this, "评价成功！",
							Toast.LENGTH_SHORT).show();
					hideProgressDialog();
					// The result reuses the "guide_evaluation_label" key but carries a single
					// Evaluation with only its style set, not the list that was passed in.
					Intent intent = new Intent();
					Evaluation e = new Evaluation();
					e.setStyle(mContent);
					intent.putExtra("guide_evaluation_label", e);
					setResult(RESULT_OK, intent);
					finish();
					break;

				case MSG_LOAD_FAIL:
					Toast.makeText(MslAddNewEvaluationAty.this, "请求失败！",
							Toast.LENGTH_SHORT).show();
					hideProgressDialog();
					break;

				case MSG_LOAD_NO_INTERNET:
					Toast.makeText(MslAddNewEvaluationAty.this, "请检查网络！",
							Toast.LENGTH_SHORT).show();
					hideProgressDialog();
					break;

				case MSG_LOAD_CONTENT_EXIST:
					Toast.makeText(MslAddNewEvaluationAty.this, "该评价已存在！",
							Toast.LENGTH_SHORT).show();
					hideProgressDialog();
					break;

				default:
					break;
			}
		}
	};

	private String mContent;

	/**
	 * Converts the HTTP outcome into one of the MSG_LOAD_* codes and hands it to the Handler
	 * instead of touching views directly.
	 */
	protected HCallback.HCacheCallback cb = new HCallback.HCacheCallback()
	{
		@Override
		public void onError(CBase request, String cache, Throwable error)
				throws Exception
		{
			// Any request error is reported to the user as a network problem, whatever its cause.
			hideProgressDialog();
			Message msg = Message.obtain();
			msg.what = MSG_LOAD_NO_INTERNET;
			handler.sendMessage(msg);
		}

		@Override
		public void onSuccess(CBase request, HResp response, String data)
				throws Exception
		{
			L.debug("tester : add new evaluation data : {}", data);
			Message msg = Message.obtain();
			try
			{
				JSONObject obj = new JSONObject(data);
				// Code 0 means success. Code 1 counts as a duplicate only when msg matches the
				// fixed string exactly. Every other reply is a failure.
				int result = obj.getInt("code");
				if (result == 0)
				{
					msg.what = MSG_LOAD_SUCCESS;
					handler.sendMessage(msg);
				}
				else if (result == 1 && "该风格已存在".equals(obj.getString("msg")))
				{
					msg.what = MSG_LOAD_CONTENT_EXIST;
					handler.sendMessage(msg);
				}
				else
				{
					msg.what = MSG_LOAD_FAIL;
					handler.sendMessage(msg);
				}
			}
			catch (Exception e)
			{
				// Invalid JSON or a missing "code" or "msg" field ends up here and is reported as
				// a failed request.
				e.printStackTrace();
				hideProgressDialog();
				handler.sendEmptyMessage(MSG_LOAD_FAIL);
			}

		}
	};

	private void createProgressDialog(String message)
	{
		loadingDialog = new LoadingDialog(this, message, true);
	}

	private void hideProgressDialog()
	{
		// Needed because hide can run before any dialog exists and is called both in the callback
		// and in the Handler for the same reply.
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}
}
