/*
 * Entry screen for one paper, practice or exam: it lists the big question groups and starts
 * answering. The static factories pack status, type, paper id, name, eId and tId into the intent.
 * extraBundle copies them into fields and into Paper's static fields, and finishes the screen when
 * the paper id is missing. The group list is loaded through GetPaper, and its callback fills the
 * list. That load is triggered from onResume when more than 20 minutes have passed since the last
 * one, which includes the first resume. Tapping start or a row picks a starting question index.
 * For a non-preview paper or exam, the start-answer endpoint decides between the question screen,
 * the report or a toast. For practice and preview, the question screen opens directly.
 */
package com.dy.ebssdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.adapter.QuestionTypeListAdapter;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.doQuestion.upload.UploadAnswer;
import com.dy.ebssdk.newBean.GetPaper;
import com.dy.ebssdk.newBean.GetPaperData;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QuestionGroup;
import com.dy.ebssdk.newBean.QuestionGroupInfo;
import com.dy.ebssdk.newBean.StartAnswerDataInfo;
import com.dy.ebssdk.util.FileTools;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EbsMainActivity extends EbsBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Extra keys shared by the intent factories and extraBundle.
     */
    private static final String STATUS = "status", TYPE = "type";

    private Gson gson;

    private ListView lv_questionGroup;
    private Button btn_start_do;
    private TextView tv_no_question_group;

    private int status;             //启动状态码
    private int type;               //启动类型
    private String paperName, paperId, eId = "", tId = "";
    private int clickItemPosition;  //从列表传过来的选择的点击到的那个大题的position,只在开始做答的时候使用
    private StartAnswerDataInfo startAnswerInfo;    //开始做答返回的data数据
    private QuestionTypeListAdapter adapter;

    private QuestionGroup questionGroup;    //联网刷新获取大题数据的集合实体对象

    /**
     * Created once in url_GetQuestionGroup and reused for every later load; onDestroy drops the
     * listener.
     */
    private GetPaper.IListGroup iListGroup;
    private GetPaper getPaper;

    private StartAnswerCallBack startAnswerCallBack;
    /**
     * Set from the start-answer countdown and passed to the question screen. It stays 0 when no
     * start-answer call is made or the response has no exam.
     */
    private long remainTime;
    /**
     * Starts at 0, so the first onResume sees a gap far above 20 minutes and triggers the initial
     * load.
     */
    private long lastGetQuestionGroupTime;  //上次获取大题的时间


    /**
     * No eId or tId is put here, so extraBundle reads null for both. Paper.EID and Paper.TID then
     * become "".
     */
    public static Intent getPracticeIntent(Activity activity, int status, String pid, String paperName) {
        Intent intent = new Intent(activity, EbsMainActivity.class);
        intent.putExtra(STATUS, status);
        intent.putExtra(TYPE, Paper.TYPE_PRACTICE);
        intent.putExtra("paperId", pid);
        intent.putExtra("paperName", paperName);
        return intent;
    }

    public static Intent getPaperIntent(Activity activity, int status, String pid, String paperName, String eid) {
        if (null == eid) eid = "";
        Intent intent = new Intent(activity, EbsMainActivity.class);
        intent.putExtra(STATUS, status);
        intent.putExtra(TYPE, Paper.TYPE_PAPER);
        intent.putExtra("paperId", pid);
        intent.putExtra("eId", eid);
        intent.putExtra("paperName", paperName);
        return intent;
    }

    public static Intent getExamIntent(Activity activity, int status, String pid, String paperName, String eid, String tid) {
        if (null == eid) eid = "";
        Intent intent = new Intent(activity, EbsMainActivity.class);
        intent.putExtra(STATUS, status);
        intent.putExtra(TYPE, Paper.TYPE_EXAM);
        intent.putExtra("paperId", pid);
        intent.putExtra("eId", eid);
        intent.putExtra("tId", tid);
        intent.putExtra("paperName", paperName);
        return intent;
    }

    /**
     * Returns null for a null or empty pid, so callers must check before starting it. Unlike the
     * other factories, the type is taken from the caller.
     */
    public static Intent getPreviewIntent(Activity activity, int status, int type, String pid, String paperName, String eid, String tid) {
        if (null == pid || "".equals(pid)) return null;
        if (null == eid) eid = "";
        Intent intent = new Intent(activity, EbsMainActivity.class);
        intent.putExtra(STATUS, status);
        intent.putExtra(TYPE, type);
        intent.putExtra("paperId", pid);
        intent.putExtra("eId", eid);
        intent.putExtra("tId", tid);
        intent.putExtra("paperName", paperName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebs_questiontype);
        // extraBundle returns false only when the paper id is missing; the screen then finishes
        // before any view is touched.
        if (!extraBundle()) {
            finish();
            return;
        }
        initTitleBar();
        initViewDatas();
    }

    private boolean extraBundle() {
        Intent intent = getIntent();
        // Missing extras default to the do status and the practice type.
        status = intent.getIntExtra(STATUS, Paper.STATUS_DO);
        type = intent.getIntExtra(TYPE, Paper.TYPE_PRACTICE);
        paperId = intent.getStringExtra("paperId");
        paperName = intent.getStringExtra("paperName");
        eId = intent.getStringExtra("eId");
        tId = intent.getStringExtra("tId");

        if (null == paperId || "".equals(paperId)) {
            CToastUtil.toastLong(H.CTX, "Error! Please give me id.");
            return false;
        }
        // Later steps here read these statics rather than the fields, for example
        // gotoReportActivity reading PAPERID, PAPERNAME, EID and TID.
        Paper.PAPERID = paperId;
        Paper.PAPERNAME = paperName;
        Paper.CURRENT_STATUS = status;
        Paper.setCurrentType(type);
        Paper.EID = eId == null ? "" : eId;
        Paper.TID = tId == null ? "" : tId;
        // A redo starts from cleared locally stored answers.
        if (status == Paper.STATUS_REDO) {
            Paper.clearLocalUserAnsewr();
        }
        return true;
    }

    private void initGson() {
        if (gson == null) gson = new Gson();
    }

    private void initTitleBar() {
        TextView tv_ebs_paperTitle = findViewById(R.id.tv_include_title_bar_name);
        ImageView iv_ebs_paper_back = findViewById(R.id.iv_include_title_bar_back);

        tv_ebs_paperTitle.setText(paperName);
        iv_ebs_paper_back.setOnClickListener(this);
    }

    private void initViewDatas() {
        lv_questionGroup = findViewById(R.id.questionGroup);
        tv_no_question_group = findViewById(R.id.tv_no_question_group);
        btn_start_do = findViewById(R.id.btn_start_do);
        lv_questionGroup.setOnItemClickListener(this);
        btn_start_do.setOnClickListener(this);
        // Reads the current type that extraBundle has just set, so the button label matches the
        // launch mode.
        if (Paper.isNotPreviewType())
            btn_start_do.setText(getString(R.string.ebs_text_start_do_question));
        else
            btn_start_do.setText(getString(R.string.ebs_text_preview));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_include_title_bar_back) {
            Paper.setStaticDataNull();
            finish();
        } else if (id == R.id.btn_start_do) {
            //点击进入第一个大题
            clickItemPosition = 0;
            dealPapaerOrExam();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row index is turned into the index of that group's first question. See
        // convertStartIndex for the sum.
        clickItemPosition = convertStartIndex(position);
        dealPapaerOrExam();
    }

    /**
     * (试卷或练习)请求大题数据，显示界面背景
     */
    private void doPaperOrExam() {
        //判断网络是否连接
        if (!CTools.hasInternet(this)) {
            // The toast does not stop the request; url_GetQuestionGroup runs either way.
            CToastUtil.toastLong(H.CTX, "请检查网络是否连接");
        }
        url_GetQuestionGroup();
    }

    /**
     * 获取大题数据
     */
    private void url_GetQuestionGroup() {
        // Stamped when the request is sent, not when it answers, so even a failed load postpones
        // the next onResume refresh by 20 minutes.
        lastGetQuestionGroupTime = System.currentTimeMillis();
        if (iListGroup == null) {
            iListGroup = new GetPaper.IListGroup() {
                @Override
                public void onGroupInnerOk(int errno, String errmsg, QuestionGroup questionGroup, boolean isDefaultGroup) {
                    EbsMainActivity.this.questionGroup = questionGroup;
                    dealQuestionGrpsAdapter();
                }

                @Override
                public void onGroupInnerError(String errmsg, QuestionGroup questionGroup, Throwable t) {
                    dismissLoading();
                }
            };
        }
        if (getPaper == null) {
            getPaper = new GetPaper(this);
            getPaper.setiListGroup(iListGroup);
        }
        GetPaperData.getInstance().setNeedParseDatas(true, true);
        // The request always carries the paper id, name, eId, tId, status and type from
        // extraBundle, plus Paper.isCanReDo.
        getPaper.reqPaperDatas(paperId, paperName, eId, tId, status, type, Paper.isCanReDo, false);
    }

    /**
     * 处理大题的listview适配
     */
    private void dealQuestionGrpsAdapter() {
        // A null or empty group list hides the start button and the rows of an earlier load, so no
        // answering can begin.
        if (questionGroup == null || questionGroup.getIteml() == null || questionGroup.getIteml().size() <= 0) {
            // Clearing the adapter also removes rows from an earlier successful load.
            lv_questionGroup.setAdapter(null);
            tv_no_question_group.setText("试卷题目为空，暂不能进行作答");
            btn_start_do.setVisibility(View.GONE);
            tv_no_question_group.setVisibility(View.VISIBLE);
            CToastUtil.toastLong(H.CTX, "等有题目再来吧~");
            return;
        }
        tv_no_question_group.setVisibility(View.GONE);
        // The adapter is built once; later loads swap in the new group list and notify it.
        if (adapter == null) {
            adapter = new QuestionTypeListAdapter(this, questionGroup.getIteml());
        } else {
            adapter.setQuestionGrps(questionGroup.getIteml());
            adapter.notifyDataSetChanged();
        }
        lv_questionGroup.setAdapter(adapter);
    }

    /**
     * 处理练习，试卷或考试
     */
    private void dealPapaerOrExam() {
        // Only a paper or exam outside preview mode needs the server to open an answering session.
        // Practice and preview go straight to the question screen.
        if ((type == Paper.TYPE_PAPER || type == Paper.TYPE_EXAM) && Paper.isNotPreviewType()) {
            //试卷或考试：调接口请求做答返回数据
            url_StartDoAnswer();
        } else {
            gotoQuestionActivity();
        }
    }

    /**
     * 开始跳转到做题界面
     */
    private void gotoQuestionActivity() {
        // Passes the start index, the remaining time and the current time, then closes this
        // screen.
        Intent intent = EbsQuestionListActivity.getIntent(this, clickItemPosition, remainTime, System.currentTimeMillis());
        startActivity(intent);
        finish();
    }

    /**
     * 去跳转到报告界面，类型4或岗位试卷测试不跳转报告界面
     */
    private void gotoReportActivity() {
        // The submit-end broadcast and the clearing of local answers happen on every path.
        // Questionnaires and job paper tests skip the report but still finish.
        UploadAnswer.sendBroadcast_submitPaper(UploadAnswer.BROADCAST_SUBMIT_END);
        Paper.clearLocalUserAnsewr();
        if (Paper.getCurrentType() != Paper.TYPE_QUESTIONNAIRE && !Paper.isJobPaperTest()) {
            Intent intent = EbsReportActivity.getIntent(this, Paper.PAPERID, Paper.PAPERNAME, 200, Paper.getCurrentType(), Paper.EID, Paper.TID, Paper.isCanReDo);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 请求做答(不管试卷还是考试，根据现在未开始还是已经开始走的接口一样)
     */
    private void url_StartDoAnswer() {
        //0.判断网络是否连接
        if (!CTools.hasInternet(H.CTX)) {
            CToastUtil.toastShort(H.CTX, "请检查网络是否连接");
        } else {
            //1.判断token是否拿到
            String token = Dysso.getToken();
            // With an empty token, SSO login runs. Its completion calls doPaperOrExam, which
            // reloads the groups but does not resend this request, so the user must tap again.
            if ("".equals(token)) {
                login();
            } else {
                //2.请求开始做题
                if (startAnswerCallBack == null) {
                    startAnswerCallBack = new StartAnswerCallBack();
                }
                initLoading("正在加载考试信息，请稍后...");
                // The job id is sent only for job paper tests; otherwise null is passed.
                String jobId = null;
                if (Paper.isJobPaperTest()) {
                    jobId = Paper.getJobId();
                }
                // The response is handled by StartAnswerCallBack, which forwards the body to
                // dealStartAnswerData.
                H.doGet(ConfigForQP.getStartAnswerUrl(paperId, eId, tId, token, jobId), startAnswerCallBack);
            }
        }
    }

    /**
     * 返回开始做答的回调
     */
    private class StartAnswerCallBack extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String msg, Throwable e) throws Exception {
            // Network failures dismiss the loading dialog and show the exception text.
            dismissLoading();
            logger.error(e.toString());
            CToastUtil.toastLong(H.CTX, e.toString());
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
            dealStartAnswerData(data);
        }
    }

    /**
     * Branches on the JSON "code". OK opens the question screen or the report. Not-begun and over
     * only toast. Person-over and exist-not-publish both toast and open the report. 301 starts
     * login. Any other code toasts the server's "msg".
     */
    private void dealStartAnswerData(String data) {
        try {
            dismissLoading();
            initGson();
            JSONObject json = new JSONObject(data);
            final int code = json.getInt("code");
            //启动成功
            if (code == Paper.CODE_HTTP_REQUEST_OK) {
                // Only the exam object supplies eid, tId and the countdown. Without it, eid stays
                // "" and remainTime keeps its previous value.
                startAnswerInfo = gson.fromJson(json.optString("data"), StartAnswerDataInfo.class);
                String eid = "";
                if (startAnswerInfo.getExam() != null) {
                    eid = startAnswerInfo.getExam().getId();
                    tId = startAnswerInfo.getExam().getTid();
                    remainTime = startAnswerInfo.getCountdown();
                }
                // Overwritten even with an empty eid, before the checks below.
                Paper.EID = eid;

                // For papers and exams, an empty eid stops here with a toast. The loading dialog
                // was already dismissed at the top.
                if (Paper.getCurrentType() == Paper.TYPE_PAPER) {
                    //试卷时判断eid是否为空
                    if (eid.isEmpty()) {
                        CToastUtil.toastLong(H.CTX, "Error! do paper eid data error.");
                        return;
                    }
                } else if (Paper.getCurrentType() == Paper.TYPE_EXAM) {
                    //考试时判断eid是否为空
                    if (eid.isEmpty()) {
                        CToastUtil.toastLong(H.CTX, "Error! do exam eid data error.");
                        return;
                    }
                }

                // Under one second left with no temporarily saved answers counts as already over.
                // For example, a countdown of 500 or 0 goes to the report. A negative countdown,
                // or any pending temporary answers, still opens the question screen.
                if (remainTime >= 0 && remainTime < 1000 && (Paper.tempSubAnswerMap == null || Paper.tempSubAnswerMap.size() < 1)) {
                    CToastUtil.toastLong(H.CTX, "考试已经结束");
                    gotoReportActivity();
                    return;
                }

                gotoQuestionActivity();
            } else if (code == Paper.CODE_START_ANSWER_NOT_BEGIN) {
                CToastUtil.toastLong(H.CTX, "考试还未开始，等开始再来吧~");
            } else if (code == Paper.CODE_START_ANSWER_OVER) {
                CToastUtil.toastLong(H.CTX, "考试已经结束，等下次再来吧~");
            } else if (code == Paper.CODE_START_ANSWER_PERSON_OVER) {
                CToastUtil.toastLong(H.CTX, "考试已经结束");
                gotoReportActivity();
            } else if (code == Paper.CODE_START_ANSWER_EXIST_NOT_PUBLISH) {
                CToastUtil.toastLong(H.CTX, "考试已经结束");
                gotoReportActivity();
            } else if (code == Paper.CODE_JSON_NOT_LOGIN301) {
                login();
            } else {
                logger.error(data);
                CToastUtil.toastLong(H.CTX, json.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.debug(e.toString());
            FileTools.saveExceptionToLocal(e);
            dismissLoading();
            CToastUtil.toastLong(H.CTX, "Error! Analyze startAnswer data exception.");
        }
    }

    /**
     * Sums the counts of the groups before position. For example, counts 5, 3 and 4 with position
     * 2 give 5 + 3 = 8, the first question of the third group. Position 0 gives 0. Relies on
     * questionGroup being loaded, which is true whenever rows exist.
     */
    private int convertStartIndex(int position) {
        int startPos = 0;
        for (int i = 0; i < position; i++) {
            int itemCount = questionGroup.getIteml().get(i).getCount();
            startPos += itemCount;
        }
        return startPos;
    }

    private class SsoCallBack implements SSOListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(SSOHTTP ssoHttp) {
            // After login the group list is reloaded rather than the tapped action repeated.
            doPaperOrExam();
        }
    }

    private void login() {
        Dysso sso = Dysso.createInstance(H.CTX);
        sso.login(this, new SsoCallBack());
    }

    /**
     * 重启时被调用
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first so extraBundle reads the new extras. The title and the loaded
        // groups are not refreshed here.
        super.onNewIntent(intent);
        setIntent(intent);
        boolean isSuccess = extraBundle();
        if (!isSuccess) finish();
        else Log.e("onNewIntent", "onNewIntent");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears Paper's statics after the back navigation, as the title-bar back button does.
        Paper.setStaticDataNull();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //距上次获取超过20分钟时重新获取大题，为了更新数据
        if (System.currentTimeMillis() - lastGetQuestionGroupTime > 1200000) {
            doPaperOrExam();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();

        // The dialog and listener references are dropped after dismissal so they are not kept past
        // destruction.
        loadingDialog = null;
        iListGroup = null;
        System.gc();
    }
}
