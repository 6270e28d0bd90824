/*
 * Loads a paper's question data through the GetPaperData singleton and then opens the paper screen
 * with an Intent built by Paper.gotoPaper. The package-private startPaper either opens the screen
 * at once or first calls reqPaperDatas. That choice depends on the paper status and type.
 * reqPaperDatas shows a loading dialog, stores the request values in a single reused
 * PagerCallback, and sends the request. When the answer arrives, the callback hides the dialog and
 * handles the login and error-code cases with toasts. It then reads the resolved status and exam
 * id back from Paper's static fields and opens the screen. The isJumpActivity and isFinishActivity
 * flags are read when the response arrives, not when the request is made.
 */
package com.dy.ebssdk.newBean;

import android.app.Activity;
import android.content.Intent;

import com.dy.ebssdk.R;
import com.dy.ebssdk.doQuestion.upload.UploadAnswer;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.H;

public class GetPaper {

    /**
     * When true, the host activity is finished just before the paper screen is started. The value
     * is read in the response callback, so it takes effect only if it is set before the response
     * arrives.
     */
    private boolean isFinishActivity = false;
    /**
     * Optional listener. It is told about group-list results only; the start-answer path does not
     * notify it.
     */
    private IListGroup iListGroup;
    private LoadingDialog loadingDialog;
    private PagerCallback pagerCallback;
    private Activity activity;

    /**
     * Fails fast on a null activity, because every later step uses it to show dialogs, finish
     * itself or start the next screen.
     */
    public GetPaper(Activity context) {
        if (context == null) {
            throw new NullPointerException("activity can not null");
        }
        this.activity = context;
    }

    public void setIsFinishActivity(boolean isFinish) {
        this.isFinishActivity = isFinish;
    }

    /**
     * Receives group-list outcomes forwarded by PagerCallback. In onGroupInnerOk the boolean is
     * isOnly, which is true when the paper has a single group that is used by default.
     */
    public interface IListGroup {
        void onGroupInnerOk(int code, String s, QuestionGroup group, boolean is);

        void onGroupInnerError(String s, QuestionGroup group, Throwable throwable);
    }

    public void setiListGroup(IListGroup listGroup) {
        this.iListGroup = listGroup;
    }

    /**
     * Creates the dialog lazily, once per GetPaper. Later requests show the same instance again.
     */
    private void initLoadDialog(Activity activity) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, "数据加载中,请稍等...");
        }
    }

    /**
     * Safe to call when no dialog was created yet or when it is already hidden, so every callback
     * can call it unconditionally.
     */
    private void dismissLoadDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Whether a successful response should open the paper screen. Each reqPaperDatas call
     * overwrites it, and startPaper always passes true.
     */
    private boolean isJumpActivity = true;

    /**
     * 先获取数据,再打开试巻界面
     */
    void startPaper(String paperId, String paperName, String eId,
                           String tId, int status, int type, boolean isCanReDo) {
        // When the status is unknown, the data must be fetched so that GetPaperData can work out
        // the real status from the response.
        if (status == Paper.STATUS_NONE) {

            reqPaperDatas(paperId, paperName, eId, tId, status, type, isCanReDo, true);

        } else if (Paper.isJobPaperTest() || (type != Paper.TYPE_EXAM && (type == Paper.TYPE_QUESTIONNAIRE || Paper.isDoQuestionStatus(status)))) {
            // Job paper tests, questionnaires and non-exam papers in a do-question status also
            // load their data before the screen opens.
            reqPaperDatas(paperId, paperName, eId, tId, status, type, isCanReDo, true);
        } else {
            // Any other case opens the screen directly, with isDefaultGroup false and no request.
            // Exam-type papers not in a job paper test take this branch when their status is
            // known.
            Intent intent = Paper.gotoPaper(activity, status, type, paperId, paperName, eId, tId, isCanReDo, false);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Public entry for loading a paper. Passing isJumpAty false only fills Paper's static data and
     * reports to iListGroup, without opening a screen.
     */
    public void reqPaperDatas(String paperId, String paperName,
                                     String eId, String tId, int status, int type, boolean isCanReDo, boolean isJumpAty) {
        this.isJumpActivity = isJumpAty;
        initLoadDialog(activity);
        loadingDialog.show();
        if (pagerCallback == null) {
            pagerCallback = new PagerCallback();
        }
        // The single callback keeps only the most recent request's values. The response handler
        // reads them from here.
        pagerCallback.setValues(paperId, paperName, eId, tId, status, type, isCanReDo);

        // The request is asynchronous. Its result comes back through pagerCallback's methods,
        // which also hide the dialog shown above.
        GetPaperData.getInstance().getPaperData(Dysso.getToken(), type, status, paperId, paperName, eId, tId, pagerCallback);
    }

    /**
     * Bridges GetPaperData's results to the UI. It holds the values of the request in flight and
     * updates status, eId and tId as the responses resolve them.
     */
    private class PagerCallback implements GetPaperData.GetPagerCallBack {

        private String paperId;
        private String paperName;
        private String eId;
        private String tId;
        private int status;
        private boolean isCanReDo;
        private int type;

        void setValues(String paperId, String paperName, String eId,
                       String tId, int status, int type, boolean isCanReDo) {
            this.paperId = paperId;
            this.paperName = paperName;
            this.eId = eId;
            this.tId = tId;
            this.status = status;
            this.type = type;
            this.isCanReDo = isCanReDo;

        }

        @Override
        public void onGroupSuccess(int code, String s, QuestionGroup group, boolean is, boolean isOnly) {
            dismissLoadDialog();
            // The flag is GetPaperData's need-login result. In that case the host activity is
            // closed after a toast asking the user to log in.
            if (is) {//need login
                CToastUtil.toastShort(H.CTX, "请先登录");
                activity.finish();
            } else if (code != Paper.CODE_HTTP_REQUEST_OK) {//server returned an error code
                CToastUtil.toastShort(H.CTX, "获取试卷失败");
            } else {//success
                // Paper.CURRENT_STATUS has by now been resolved from the response's exam data. For
                // example, it becomes the do status when the server returned no exams.
                if (status == Paper.STATUS_NONE) {//获取当前状态
                    status = Paper.CURRENT_STATUS;
                }
                // The exam id is taken from Paper.EID, which GetPaperData fills from the request
                // or the response. It is "" when neither supplied one.
                eId = Paper.EID;
                if (isJumpActivity) {
                    // isOnly is passed on as isDefaultGroup, so a single-group paper opens
                    // straight into that group.
                    startPaper(activity, status, type, paperId, paperName, eId, tId, isCanReDo, isOnly, isFinishActivity);
                }
                if (iListGroup != null) {
                    iListGroup.onGroupInnerOk(code, s, group, isOnly);
                }
            }
        }

        @Override
        public void onGroupError(String s, QuestionGroup group, Throwable throwable) {
            // On a transport or parse error only the dialog is closed and the listener informed;
            // the screen is not opened.
            dismissLoadDialog();
            if (iListGroup != null) {
                iListGroup.onGroupInnerError(s, group, throwable);
            }
        }

        @Override
        public void onStartAnswerSuccess(int code, String s, StartAnswerDataInfo info, boolean is) {
            dismissLoadDialog();
            if (is) {//need login
                CToastUtil.toastShort(H.CTX, "请先登录");
                activity.finish();
            } else if (code != Paper.CODE_HTTP_REQUEST_OK) {//server returned an error code
                CToastUtil.toastShort(H.CTX, "获取试卷失败");
            } else {//success
                // eId and tId are taken from the start-answer result when it carries an exam. On
                // this path iListGroup is not notified.
                if (info.getExam() != null) {
                    eId = info.getExam().getId();
                    tId = info.getExam().getTid();
                }
                if (status == Paper.STATUS_NONE) {//获取当前状态
                    status = Paper.CURRENT_STATUS;
                }
                if (isJumpActivity) {
                    // This path is reached only for single-group papers in a do status, so the
                    // default group is forced on.
                    startPaper(activity, status, type, paperId, paperName, eId, tId, isCanReDo, true, isFinishActivity);
                }
            }
        }

        @Override
        public void onStartAnswerError(String s, Throwable throwable) {
            // Only the dialog is hidden here. The toast for this failure is already shown inside
            // GetPaperData.
            dismissLoadDialog();
        }
    }

    /**
     * Opens the paper screen unless the paper is a job paper test whose status is not a
     * do-question status. In that case it shows a "completed" toast and sends the submit-end
     * broadcast instead.
     */
    private void startPaper(Activity activity, int status, int type, String paperId, String paperName, String eId,
                            String tId, boolean isCanReDo, boolean isDefaultGroup, boolean isFinishAty) {

        if (!Paper.isJobPaperTest() || Paper.isDoQuestionStatus(status)) {
            Intent intent = Paper.gotoPaper(activity, status, type, paperId, paperName, eId, tId, isCanReDo, isDefaultGroup);
            if (isFinishAty) {
               activity.finish();
            }
            activity.startActivity(intent);
            //动画
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            CToastUtil.toastShort(activity.getApplicationContext(), "该评测已经完成");
            UploadAnswer.sendBroadcast_submitPaper(UploadAnswer.BROADCAST_SUBMIT_END);
        }
    }
}
