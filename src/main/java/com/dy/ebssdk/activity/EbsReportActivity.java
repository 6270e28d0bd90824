/*
 * Shows the report for one submitted paper or exam and lets the user open explanations, reviews or
 * a redo. The static intent builder writes paper id, name, status, type and tId into static
 * `Paper` fields and puts status, eId, tId and isCanReDo in the extras. `onCreate` reads those
 * extras and binds the views, then starts two requests: the question groups through `GetPaper`,
 * and the first teacher review through `H.doGet`. Each group callback parses the exam times and a
 * corrected status into fields and `Paper.CURRENT_STATUS`, then redraws the texts and the answer
 * card. `dealTeacherReview` reads that same static status. When no token is held, SSO login runs;
 * completing it repeats both requests, and cancelling it closes the screen and clears the static
 * `Paper` data.
 */
package com.dy.ebssdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.fragment.AnswerCardFragment;
import com.dy.ebssdk.newBean.GetPaper;
import com.dy.ebssdk.newBean.GetPaperData;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QuestionGroup;
import com.dy.ebssdk.newBean.Score;
import com.dy.ebssdk.newBean.TeacherReviewBean;
import com.dy.ebssdk.util.FileTools;
import com.dy.ebssdk.util.Tools;
import com.dy.sdk.utils.CTools;
import com.aldeza.util.GsonUtil;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 答题报告
 * 
 */
public class EbsReportActivity extends EbsBaseFragmentActivity implements View.OnClickListener {

	/**
	 * The logger is named after the runtime class, so a subclass logs under its own name.
	 */
	private final Logger L = LoggerFactory.getLogger(getClass());

	/**
	 * Title and status labels used by `initTitleViewDatas` and `initDatas`.
	 */
	private static final String TITLE_TEXT_QUESTION_REPORT = "做题报告";
	private static final String TEXT_STATUS_QUESTION_SUBMITED = "评阅中";
	private static final String TEXT_STATUS_QUESTION_REMARKED = "已评阅，待发布";
	private TextView tv_paper_name;
	private TextView tv_starttime;
	private TextView tv_submitTime;
	private RelativeLayout rel_report_show_score;
	private TextView tv_report_score;
	private TextView tv_total_score;
	private TextView tv_number_all_do;
	private TextView tv_use_time;
	private TextView tv_report_status_text;
	private TextView tv_show_more_review;
	private LinearLayout lin_teacher_review;
	private TextView tv_teacher_review;
	private TextView tv_reviewer;
	private TextView tv_review_time;
	/**
	 * `startTime` comes from the exam's "time" and `endTime` from "done_time"; `optLong` gives 0
	 * when a key is absent, and the formatting helpers treat both as milliseconds.
	 */
	private long startTime;
	private long endTime;

	private AnswerCardFragment answerCardFragment;
	private Button btn_redo_question;
	private LinearLayout lin_report_bottom;

	// 试卷状态
	private int status;

	/**
	 * `eId` is the key looked up under data.exams in `getExamInfo`.
	 */
	private String eId;
	private String tId;
	/**
	 * Created lazily and reused by `clickPaperRedo`; it is separate from the local `GetPaper`
	 * built in `url_GetQuestionGroup`.
	 */
	GetPaper getPaper;

	/**
	 * Returns null when `activity` is null, and in that case no static `Paper` field is written,
	 * so callers must check the result.
	 */
	public static Intent getIntent(Activity activity, String paperId, String pName, int status, int type, String eId, String tId, boolean isCanReDo) {
		Intent intent = null;
		if (activity != null) {
			intent = new Intent(activity, EbsReportActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("eId", eId);
			intent.putExtra("tId", tId);
			intent.putExtra("isCanReDo", isCanReDo);

			// These statics are the shared state that later screens and this one read: the paper
			// name in `initDatas`, and the id, name and type in `reqPaperDatas`.
			Paper.PAPERID = paperId;
			Paper.PAPERNAME = pName;
			Paper.CURRENT_STATUS = status;
			Paper.setCurrentType(type);
			Paper.TID = tId;
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// `extraIntent` must run before `initViews`, which reads `Paper.isCanReDo` to show or hide
		// the redo button. Both requests start only after every view is found, because their
		// callbacks write into those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebs_activity_report);
		extraIntent();
		initTitleViewDatas();
		initViews();
		url_GetQuestionGroup();
		url_GetTeacherReview();
	}

	private void extraIntent() {
		// When the extra is absent, the status falls back to `STATUS_SUBMITED`; `getExamInfo`
		// overwrites it later from the server.
		status = getIntent().getIntExtra("status", Paper.STATUS_SUBMITED);
		tId = getIntent().getStringExtra("tId");
		eId = getIntent().getStringExtra("eId");
		// Stored statically and defaults to true, so the redo button shows unless the caller
		// passed false.
		Paper.isCanReDo = getIntent().getBooleanExtra("isCanReDo", true);

	}

	private void initViews() {
		tv_paper_name = (TextView) findViewById(R.id.tv_report_paper_name);
		tv_starttime = (TextView) findViewById(R.id.tv_report_starttime);
		tv_submitTime = (TextView) findViewById(R.id.tv_report_subtime);

		tv_report_status_text = (TextView) findViewById(R.id.tv_report_status_text);

		rel_report_show_score = (RelativeLayout) findViewById(R.id.rel_report_show_score);
		tv_report_score = (TextView) findViewById(R.id.tv_report_score);
		tv_total_score = (TextView) findViewById(R.id.tv_total_score);

		tv_number_all_do = (TextView) findViewById(R.id.tv_number_all_do);
		tv_use_time = (TextView) findViewById(R.id.tv_use_time);

		lin_teacher_review = (LinearLayout) findViewById(R.id.lin_teacher_review);
		tv_teacher_review = (TextView) findViewById(R.id.tv_teacher_review);
		tv_reviewer = (TextView) findViewById(R.id.tv_ebs_reviewer);
		tv_review_time = (TextView) findViewById(R.id.tv_ebs_review_time);
		tv_show_more_review = (TextView) findViewById(R.id.tv_report_more_review);

		// The answer card is a layout fragment; its adapter is set again after each group arrives.
		answerCardFragment = (AnswerCardFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_report_answer_card);

		lin_report_bottom = (LinearLayout) findViewById(R.id.lin_report_bottom);
		btn_redo_question = (Button) findViewById(R.id.btn_report_redo_question);

		Button btn_all_explain = (Button) findViewById(R.id.btn_report_allexplain);
		btn_all_explain.setOnClickListener(this);

		btn_redo_question.setOnClickListener(this);
		btn_redo_question.setVisibility(Paper.isCanReDo ? View.VISIBLE : View.GONE);

		tv_show_more_review.setOnClickListener(this);

	}

	private void initTitleViewDatas() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_include_title_bar_back);
		TextView tvName = (TextView) findViewById(R.id.tv_include_title_bar_name);
		tvName.setText(TITLE_TEXT_QUESTION_REPORT);
		iv_back.setOnClickListener(this);
	}

	/** 根据接口数据刷新界面文本 */
	private void initDatas() {
		// Chooses one of three layouts from `status`. The two waiting states hide the score and
		// count the submitted answers. The published state shows this user's score, or zeros when
		// no score exists. Any other status leaves the score views as they are.
		tv_paper_name.setText(Paper.PAPERNAME);

		if (status == Paper.STATUS_SUBMITED) { // 待评阅
			rel_report_show_score.setVisibility(View.GONE);
			tv_report_status_text.setVisibility(View.VISIBLE);
			tv_report_status_text.setText(TEXT_STATUS_QUESTION_SUBMITED);

			tv_number_all_do.setText(Paper.submitAnswerMap.size() + "道");

			lin_report_bottom.setVisibility(View.GONE);

		} else if (status == 300) { // 已评阅，待发布
			rel_report_show_score.setVisibility(View.GONE);
			tv_report_status_text.setVisibility(View.VISIBLE);
			tv_report_status_text.setText(TEXT_STATUS_QUESTION_REMARKED);

			tv_number_all_do.setText(Paper.submitAnswerMap.size() + "道");
			lin_report_bottom.setVisibility(View.GONE);

		} else if (status == Paper.STATUS_PUBLISHED) { // 已发布 显示试卷分数
			// Scores are keyed by the current user's uid, so another user's entry is never shown
			// here.
			Score score = Paper.allQuestionGroup.getScores().get(Dysso.getUid());
			rel_report_show_score.setVisibility(View.VISIBLE);
			lin_report_bottom.setVisibility(View.VISIBLE);

			if (score != null) {

				rel_report_show_score.setVisibility(View.VISIBLE);
				tv_report_status_text.setVisibility(View.GONE);
				tv_report_score.setText(Paper.getDoubleOrIntNumber(score.score) + "分");
				tv_total_score.setText("/" + Paper.getDoubleOrIntNumber(score.total) + "分");
				tv_number_all_do.setText(score.answered + "道");

			} else {
				rel_report_show_score.setVisibility(View.VISIBLE);
				tv_report_status_text.setVisibility(View.GONE);
				tv_report_score.setText("0分");
				tv_total_score.setText("/0分");
				tv_number_all_do.setText("0道");
			}
		}

		tv_starttime.setText(Tools.formatMilliseconds2Time(startTime, "yyyy-MM-dd HH:mm:ss"));
		// An `endTime` of 0 means no end time was found, so the current time is shown and used for
		// the duration.
		if (endTime == 0) {
			endTime = System.currentTimeMillis();
		}
		tv_submitTime.setText(Tools.formatMilliseconds2Time(endTime, "yyyy-MM-dd HH:mm:ss"));

		L.debug("试卷开始时间", startTime + "");
		L.debug("试卷结束时间", endTime + "");

		// Duration example: 45,000 ms gives "45秒", and exactly 60,000 ms still gives "60秒" because
		// of `<=`. 90,500 ms uses "mm分ss秒". 90,000,000 ms gives days = 1 and formats the remaining
		// 3,600,000 ms with "HH小时mm分ss秒". Zero or negative gives "0秒".
		long useTime = endTime - startTime;
		if (useTime > 0) {
			String useStrTime = "";
			if (useTime <= 60 * 1000) {
				useStrTime = (useTime / 1000) + "秒";
			} else if (useTime <= 60 * 60 * 1000) {
				useStrTime = Tools.formatCountDownTime(useTime, "mm分ss秒");
			} else if (useTime <= 24 * 60 * 60 * 1000) {
				useStrTime = Tools.formatCountDownTime(useTime, "HH小时mm分ss秒");
			} else {
				long oneDayMilliseconds = 24 * 60 * 60 * 1000;
				long days = useTime / (oneDayMilliseconds);
				useStrTime = days + "天" + Tools.formatCountDownTime(useTime - oneDayMilliseconds * days, "HH小时mm分ss秒");
			}

			tv_use_time.setText(useStrTime);
		} else {
			tv_use_time.setText("0秒");
		}
	}

	/** 获取老师批阅 */
	private void url_GetTeacherReview() {
		String token = Dysso.getToken();
		// Without a token, login is started instead; `SsoCallBack.onComplete` calls this method
		// again.
		if (token == null || "".equals(token)) {
			login();
			return;
		}

		// Page 1 with a count of 1, the same page and count arguments the review list screen
		// passes.
		String url = ConfigForQP.getTeacherReviewUrl(token, eId, 1, 1);

		// On failure, `onError` gets the cached body, so a response stored earlier is shown
		// offline; both paths share `dealTeacherReview`.
		H.doGet(url, new HCallback.HCacheCallback() {

			@Override
			public void onError(CBase cbase, String chche, Throwable ex) throws Exception {
				dealTeacherReview(chche);
			}

			@Override
			public void onSuccess(CBase cbase, HResp resp, String body) throws Exception {
				dealTeacherReview(body);
			}

		});
	}

	private void dealTeacherReview(String json) {
		// The review panel is shown only for a non-empty body while the static status is
		// published. It shows the first review, and the "more" link appears only when the list
		// holds more than one.
		if (!TextUtils.isEmpty(json) && Paper.CURRENT_STATUS == Paper.STATUS_PUBLISHED) {
			TeacherReviewBean review = GsonUtil.fromJson(json, TeacherReviewBean.class);
			if (review != null && review.getData() != null) {
				List<TeacherReviewBean.ExamReviewData.ExamAppraiseBean> appraiseBeanlist = review.getData().getAppraise();
				if (appraiseBeanlist != null && appraiseBeanlist.size() > 0) {
					TeacherReviewBean.ExamReviewData.ExamAppraiseBean bean = appraiseBeanlist.get(0);
					lin_teacher_review.setVisibility(View.VISIBLE);
					tv_teacher_review.setText(bean.getContent());
					if (!TextUtils.isEmpty(bean.getUid())) {
						// The reviewer's nickname is looked up by uid in the `usr` map returned
						// with the reviews.
						NewUserData.Data.Usr usr = review.getData().getUsr().get(bean.getUid());
						tv_reviewer.setText(usr.getAttrs().getBasic().getNickName());
					}
					tv_review_time.setText(CTools.getCommonFormatTime(bean.getTime()));

					if (appraiseBeanlist.size() > 1) {
						tv_show_more_review.setVisibility(View.VISIBLE);
					}
				} else {
					lin_teacher_review.setVisibility(View.GONE);
				}
			} else {
				lin_teacher_review.setVisibility(View.GONE);
			}
		} else {
			lin_teacher_review.setVisibility(View.GONE);
		}
	}

	/**
	 * Cached so that a repeat call after login reuses the same listener; `finish` clears it.
	 */
	private GetPaper.IListGroup iListGroup;

	private void url_GetQuestionGroup() {
		String token = Dysso.getToken();
		if (token == null || "".equals(token)) {
			login();
			return;
		}

		if (iListGroup == null) {
			iListGroup = new GetPaper.IListGroup() {

				@Override
				public void onGroupInnerOk(int index, String groupJson, QuestionGroup group, boolean isLast) {
					try {
						JSONObject jsonObj = new JSONObject(groupJson);
						getExamInfo(jsonObj);
						initDatas();
						answerCardFragment.setAnswerCardListAdapter();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onGroupInnerError(String err, QuestionGroup group, Throwable ex) {

				}
			};
		}

		GetPaper getPaper = new GetPaper(this);
		getPaper.setiListGroup(iListGroup);
		// Set on the shared `GetPaperData` singleton before the request is made.
		GetPaperData.getInstance().setNeedParseDatas(true, false);
		// Passes the status that `status` holds at this moment: the intent value on the first
		// call, or the server value after a group has arrived.
		getPaper.reqPaperDatas(Paper.PAPERID, Paper.PAPERNAME, eId, tId, status, Paper.getCurrentType(), Paper.isCanReDo, false);
	}

	/** 解析服务器返回的数据，赋值到当前类变量中 */
	private void getExamInfo(JSONObject jsonObject) throws JSONException {
		// Walks data.exams.<eId>.exam; `getJSONObject` throws `JSONException` when any step is
		// missing, and the listener catches it.
		JSONObject dataJson = jsonObject.getJSONObject("data");
		JSONObject examJson = dataJson.getJSONObject("exams");
		JSONObject examInfoJson = examJson.getJSONObject(eId);
		JSONObject examObj = examInfoJson.getJSONObject("exam");

		startTime = examObj.optLong("time");
		endTime = examObj.optLong("done_time");

		// When no positive done_time exists, the end time is derived from the "test" object
		// instead.
		if (endTime <= 0) {
			getTestInfo(dataJson);
		}

		int notc = examInfoJson.optInt("notc");
		int notp = examInfoJson.optInt("notp");
		status = examObj.optInt("status");

		// Any status below 200 becomes submitted. Published is kept only when `notc` and `notp`
		// are both 0; for example published with `notc` = 2 becomes submitted, which hides the
		// score and shows "评阅中". The result also goes to `Paper.CURRENT_STATUS`, which
		// `dealTeacherReview` checks.
		if (status < 200) {
			status = Paper.STATUS_SUBMITED;
		}
		if (status == Paper.STATUS_PUBLISHED) {
			if (notc == 0 && notp == 0) {
				status = Paper.STATUS_PUBLISHED;
			} else {
				status = Paper.STATUS_SUBMITED;
			}
		}
		Paper.CURRENT_STATUS = status;
	}

	/** 获取用户做卷子的时间 */
	private void getTestInfo(JSONObject dataJson) {
		try {
			// A missing "test" object throws; the error is printed and saved to a file, and
			// `endTime` keeps its old value.
			JSONObject testJson = dataJson.getJSONObject("test");
			if (testJson != null) {
				long examEndTime = testJson.optLong("end_time");
				long examCostTime = testJson.optLong("cost_time");
				long doStartTime = testJson.optLong("time");

				// 如果 结束时间 - 开始时间 > costTime 取 costTime
				if ((examEndTime - doStartTime) <= examCostTime) {
					endTime = examEndTime;
				} else {
					endTime = startTime + examCostTime;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			FileTools.saveExceptionToLocal(e); // 输出到文件
		}
	}

	public void login() {
		// `Dysso` is created from the shared context `H.CTX`, and the result is delivered to
		// `SsoCallBack`.
		Dysso sso = Dysso.createInstance(H.CTX);
		sso.login(this, new SsoCallBack());
	}

	/**
	 * A completed login repeats both requests; a cancelled one closes the screen and clears the
	 * static `Paper` data, since the screen cannot load without a token.
	 */
	private class SsoCallBack implements SSOListener {

		@Override
		public void onComplete(SSOHTTP data) {
			url_GetQuestionGroup();
			url_GetTeacherReview();
		}

		@Override
		public void onCancel() {
			finish();
			Paper.setStaticDataNull();
			Log.e("report", "token is invalidate");
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_include_title_bar_back) {
			// Leaving clears the static `Paper` data that `getIntent` set.
			finish();
			Paper.setStaticDataNull();

		} else if (id == R.id.btn_report_allexplain) {
			Intent intent = EbsQuestionListActivity.getIntent(this, 0, 0L, 0L);
			startActivity(intent);

		} else if (id == R.id.btn_report_redo_question) {
			// The redo path depends on the current type. A paper reloads its data through
			// `clickPaperRedo` with the literal status 500 and type 2. An exam opens the main
			// activity's exam intent, then closes this screen and clears the statics.
			if (Paper.getCurrentType() == Paper.TYPE_PAPER) {
				clickPaperRedo(Paper.PAPERID, Paper.PAPERNAME, eId, "", 500, 2, Paper.isCanReDo);
			} else if (Paper.getCurrentType() == Paper.TYPE_EXAM) {
				Intent intent = EbsMainActivity.getExamIntent(this, 500, Paper.PAPERID, Paper.PAPERNAME, eId, tId);
				startActivity(intent);
				finish();

				Paper.setStaticDataNull();
			}

		} else if (id == R.id.tv_report_more_review) {
			Intent intent = EbsTeacherReviewActivity.getStartIntent(this, eId);
			startActivity(intent);
		}

	}

	/**
	 * Reuses one `GetPaper` across clicks; `setIsFinishActivity(true)` is set before every load.
	 */
	public void clickPaperRedo(String paperId, String paperName, String eId, String tId,
			int status, int type, boolean isCanReDo) {
		if (getPaper == null) {
			getPaper = new GetPaper(this);
		}
		getPaper.setIsFinishActivity(true);
		Paper.getPaperDatas(getPaper, paperId, paperName, eId, tId, type, status, isCanReDo);
	}

	@Override
	public void finish() {
		super.finish();
		iListGroup = null;
	}

}
