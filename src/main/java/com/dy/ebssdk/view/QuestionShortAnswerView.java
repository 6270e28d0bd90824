/*
 * Renders one short-answer question: a numbered HTML stem, a text box and an attachment strip of
 * pictures, recordings and other files. setDatas must run first. It loads any saved answer for the
 * question id from Paper.submitAnswerMap and uses the status to choose between read-only and
 * answering mode. In answering mode a TextWatcher pushes changed text into
 * Paper.setHandleDoAnswerData. Photos picked through dealPickPhotoView and recordings from
 * dealRecordSound are appended to fileShowList, handed to PhotoUploadUtil and redrawn. Taps on
 * attachments are routed by MIME type to an image viewer, video, text, document or generic
 * preview.
 */
package com.dy.ebssdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.EbsQuestionListActivity;
import com.dy.ebssdk.callback.DealPhotoListener;
import com.dy.ebssdk.newBean.FileShowBean;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QuestionInfo;
import com.dy.ebssdk.util.FileTools;
import com.dy.ebssdk.util.PhotoUploadUtil;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotoPicker;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.GreenTheme;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.utils.CTagHandler;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sdk.view.CTextView;
import com.dy.sdk.view.record.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

/**
 * 简答题(文本编辑状态)
 */
public class QuestionShortAnswerView extends LinearLayout implements CTagHandler.OnHtmlTagClickListener, DealPhotoListener, View.OnClickListener {
    /**
     * Passed as the last argument to CPhotoViewActivity.getIntent by both image-viewing paths, the
     * stem images and the attached images.
     */
    private static String QUESTION_SHORT_ANSWER = "简答题";
    private Context context;
    /**
     * Set by setDatas; Paper.isDoQuestionStatus on this value decides whether the view is editable
     * or read-only.
     */
    private int status;
    /**
     * Text answer as loaded or typed: "" when nothing was saved, null after the user clears a
     * previously differing answer. It is passed along with the attachments to PhotoUploadUtil.
     */
    private String userAnswer;
    private String questionType;
    private int number;
    private String questionDesc, questionId;
    /**
     * Attachments for this question, recreated empty by every setDatas call, so setDatas must run
     * before any click, pick or recording that reads it. The pickers cap it at
     * PhotoShowView.NUMBER_COUNT_MAX.
     */
    private List<FileShowBean> fileShowList;

    private ImageView iv_select_pic, iv_select_sound;
    private PhotoShowView view_attachment, view_photoShow;
    private LinearLayout lin_attachment;
    private TextView tv_short_answer_text, tv_shortAnswer_number, tv_must_do;
    private CTextView tv_shortAnswer_desc;
    private EditText et_short_answer;
    /**
     * Kept across setDatas calls so the same instance can be removed before the box is refilled
     * and added again afterwards.
     */
    private ShortAnswerWatcher shortAnswerWatcher;    //监听输入框字符变化


    public QuestionShortAnswerView(Context context) {
        this(context, null);
    }

    public QuestionShortAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so inflation happens on every construction path.
     */
    public QuestionShortAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent, so the layout root's own LayoutParams are not applied;
        // addView below supplies match-parent width and wrap-content height instead.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ebs_view_short_answer_question, null);
        initQuestionDescView(rootView);

        tv_short_answer_text = (TextView) rootView.findViewById(R.id.tv_short_answer_text);
        et_short_answer = (EditText) rootView.findViewById(R.id.et_short_answer);
        iv_select_pic = (ImageView) rootView.findViewById(R.id.iv_select_pic);
        iv_select_sound = (ImageView) rootView.findViewById(R.id.iv_select_sound);
        view_photoShow = (PhotoShowView) rootView.findViewById(R.id.view_photoShow);

        addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Looks up the stem widgets: required mark, number, HTML stem and attachment area.
     */
    private void initQuestionDescView(View rootView) {
        tv_must_do = (TextView) rootView.findViewById(R.id.tv_must_do_img);
        tv_shortAnswer_number = (TextView) rootView.findViewById(R.id.tv_question_number);
        tv_shortAnswer_desc = (CTextView) rootView.findViewById(R.id.tv_question_desc);
        lin_attachment = (LinearLayout) rootView.findViewById(R.id.lin_attachment);
        view_attachment = (PhotoShowView) rootView.findViewById(R.id.view_attachment);
    }

    /**
     * Binds the view to one question and must precede every other public call, because it sets
     * questionId and creates fileShowList. number is the displayed index; status selects read-only
     * or editable mode.
     */
    public void setDatas(int status, String questionType, int number, QuestionInfo questionInfo) {
        boolean isAllowUpload = true;
        this.status = status;
        this.questionType = questionType;
        this.number = number;
        // On any exception here the trace is printed and saved locally, and binding continues with
        // whatever fields were already set, so values from a previous bind can remain.
        try {
            this.questionDesc = questionInfo.getC().getTitle();
            this.questionId = questionInfo.getI();
            fileShowList = new ArrayList<>();
            if (Paper.isShowMustDoImg(questionInfo)) {
                tv_must_do.setVisibility(View.VISIBLE);
            } else {
                tv_must_do.setVisibility(View.GONE);
            }

            // Saved answers are keyed by question id. The "answer" entry is cast to String, so a
            // value of another type throws ClassCastException and ends in the catch below.
            if (Paper.submitAnswerMap.containsKey(questionId)) {
                shortAnswerMap = Paper.submitAnswerMap.get(questionId);
                userAnswer = (String) shortAnswerMap.get("answer");
            } else {
                userAnswer = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileTools.saveExceptionToLocal(e);
        }

        setQuestionDescData(questionInfo);

        // The hint wording depends on whether the current paper is a questionnaire, and with
        // uploads allowed it also invites attaching files.
        if (isAllowUpload) {
            if (Paper.getCurrentType() == Paper.TYPE_QUESTIONNAIRE) {
                et_short_answer.setHint("请填写你的回答或选择附件上传");
            } else {
                et_short_answer.setHint("请输入你的答案或选择附件上传");
            }
            view_photoShow.setVisibility(VISIBLE);
            view_photoShow.setDealPhotoListener(this);
        } else {
            if (Paper.getCurrentType() == Paper.TYPE_QUESTIONNAIRE) {
                et_short_answer.setHint("请填写你的回答");
            } else {
                et_short_answer.setHint("请输入你的答案");
            }
            view_photoShow.setVisibility(GONE);
        }

        // The watcher is detached before setText, so loading the saved answer is never reported as
        // the user answering. It is re-attached only in editable mode, after the text is set.
        if (shortAnswerWatcher != null) {
            et_short_answer.removeTextChangedListener(shortAnswerWatcher);
        }
        if (!Paper.isDoQuestionStatus(status)) {
            // Read-only mode: the attachment strip is drawn in mode 2, an empty answer is replaced
            // by placeholder text, and the picture button, sound button and text box are disabled.
            if (isAllowUpload) {
                view_photoShow.setPhotos(fileShowList, 2);
            }
            et_short_answer.setText(userAnswer == null || "".equals(userAnswer) ? "您未填写文本答案" : userAnswer);
            et_short_answer.setTextColor(getResources().getColor(R.color.color_text_black_xihei));
            iv_select_pic.setEnabled(false);
            iv_select_sound.setEnabled(false);
            et_short_answer.setEnabled(false);

            if (Paper.getCurrentType() == Paper.TYPE_QUESTIONNAIRE) {
                tv_short_answer_text.setText(context.getString(R.string.ebs_user_answer_blank2));
            } else {
                tv_short_answer_text.setText(context.getString(R.string.ebs_user_answer_blank));
            }
        } else {
            // Editable mode: the attachment strip is drawn in mode 1 and reports clicks and
            // deletions back to this view.
            if (isAllowUpload) {
                view_photoShow.setPhotos(fileShowList, 1);
            }
            et_short_answer.setText(userAnswer);
            if (shortAnswerWatcher == null) {
                shortAnswerWatcher = new ShortAnswerWatcher();
            }
            et_short_answer.addTextChangedListener(shortAnswerWatcher);
            tv_short_answer_text.setText(context.getString(R.string.ebs_do_question_area));
            iv_select_pic.setOnClickListener(this);
            iv_select_sound.setOnClickListener(this);
            // Even in answering status, when Paper.isNotPreviewType() is false the inputs are
            // disabled; the click listeners stay attached, but disabled views do not deliver
            // clicks.
            if (!Paper.isNotPreviewType()) {
                iv_select_pic.setEnabled(false);
                iv_select_sound.setEnabled(false);
                et_short_answer.setEnabled(false);
            }
        }
    }

    /**
     * Saved entry for questionId taken from Paper.submitAnswerMap; only its "answer" key is read
     * here.
     */
    private Map<String, Object> shortAnswerMap;

    /**
     * Sets the number and renders the title as HTML with network images; taps on those images
     * return through onHtmlClick. The attachment row is shown only for a non-empty list, otherwise
     * it is hidden.
     */
    private void setQuestionDescData(QuestionInfo questionInfo) {
        //设置题号
        tv_shortAnswer_number.setText(number + "");
        //设置题干
        tv_shortAnswer_desc.setTextHtml(context, questionDesc, CTextView.TAG_IMG, CTextView.TYPE_NET, this);
        List<FileShowBean> attachList = null;
        if (null != attachList && attachList.size() > 0) {
            lin_attachment.setVisibility(View.VISIBLE);
            view_attachment.setDealPhotoListener(this);
            view_attachment.setPhotos(attachList, 2);
        } else {
            lin_attachment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons refuse with a toast once fileShowList already holds NUMBER_COUNT_MAX items.
        int i = v.getId();
        if (i == R.id.iv_select_sound) {
            if (fileShowList.size() == PhotoShowView.NUMBER_COUNT_MAX) {
                CToastUtil.toastShort(H.CTX, "只能选择" + PhotoShowView.NUMBER_COUNT_MAX + "个附件");
            }
        } else if (i == R.id.iv_select_pic) {
            if (fileShowList.size() >= PhotoShowView.NUMBER_COUNT_MAX) {
                CToastUtil.toastShort(H.CTX, "只能选择" + PhotoShowView.NUMBER_COUNT_MAX + "个附件");
            } else {
                // The picker opens with its camera entry enabled and content type 2, limited to
                // the remaining room: if the maximum were 9 with 3 attached, 6 more could be
                // chosen. The context must be an Activity, and the result comes back through the
                // host to dealPickPhotoView.
                BaseTheme theme = new GreenTheme();
                theme.setIsCanTakePhoto(true);//打开拍照入口
                theme.setContentType(2);
                theme.setMaxSelectImageSize(PhotoShowView.NUMBER_COUNT_MAX - fileShowList.size());
                PhotoPicker.startPhotoPicker((Activity) context, theme);
            }
        }
    }

    /**
     * @desc 监听文本中的图片点击
     */
    @Override
    public void onHtmlClick(String htmlTitle, ArrayList<String> urlList, int index) {
        // Opens the stem's image URLs in the viewer, starting at the tapped index.
        Intent intent = CPhotoViewActivity.getIntent(context, urlList, index, QUESTION_SHORT_ANSWER);
        context.startActivity(intent);
    }

    /**
     * @param urlList  附件列表
     * @param position 点击的位置
     * @desc 监听附件点击
     */
    @Override
    public void onClickPhoto(List<FileShowBean> urlList, int position) {
        // The order of tests matters. The "default" URL opens the picker. Otherwise the MIME type
        // derived from the title is matched by substring against image, video, audio and text,
        // then doc-convertible names are tried, and anything left goes to the generic preview.
        FileShowBean bean = urlList.get(position);
        String fileType = MimeUtils.getPathContentType(bean.getTitle());
        String contentUrl = FileShowBean.getQuestionAttachUrl(bean);
        if ("default".equals(contentUrl)) {
            BaseTheme theme = new GreenTheme();
            theme.setIsCanTakePhoto(true);//打开拍照入口
            theme.setContentType(2);
            theme.setMaxSelectImageSize(PhotoShowView.NUMBER_COUNT_MAX - urlList.size());
            PhotoPicker.startPhotoPicker((Activity) context, theme);
        } else if (fileType.contains("image")) {       //图片
            lookBigPhotos(urlList, position, "image");
        } else if (fileType.contains("video")) {         //视频
            // Video requires the host to be EbsQuestionListActivity; media on the current paper
            // are paused before the player opens.
            EbsQuestionListActivity activity = (EbsQuestionListActivity) context;
            activity.pauseAllMedia(Paper.PAPERID);
            FileShowBean.openVideoFile(context, bean.getTitle(), bean.getFid());
        } else if (fileType.contains("audio")) {         //音频
            playSoundFile(context, bean.getTitle(), contentUrl);
        } else if (fileType.contains("text")) {          //文本
            FileShowBean.openTextFile(context, bean.getTitle(), bean.getFid());
        } else if (FileShowBean.isCanChangeToDoc(bean.getTitle())) {        //doc
            FileShowBean.openDocFile(context, bean.getTitle(), bean.getFid());
        } else {
            judgeFile(bean);
        }
    }

    protected void playSoundFile(Context context, String title, String localUrl) {
    }

    /**
     * 点击录音结束后，返回录音对象
     *
     * @param record
     */
    public void dealRecordSound(Record record) {
        // Adds the recording as a local-path attachment and then follows the same steps as a photo
        // pick: start the upload, record the attachment set for the question, and redraw in
        // editable mode.
        FileShowBean bean = new FileShowBean();
        bean.setUrl(record.getRecordPath());
        bean.setTitle(FileShowBean.getUrlFileName(record.getRecordPath()));
        fileShowList.add(bean);
        PhotoUploadUtil.getInstance().uploadPhotos(questionId, userAnswer, fileShowList);
        PhotoUploadUtil.getInstance().setPhotosUploadComplete(questionId, userAnswer, fileShowList);
        view_photoShow.setPhotos(fileShowList, 1);
    }

    /**
     * @desc 查看大图
     */
    private void lookBigPhotos(List<FileShowBean> urlList, int position, String fileType) {
        // The viewer receives only URLs of the matching type, so the start index is moved down by
        // the number of non-matching items before position. For example, with [image, audio,
        // image] and position 2, number is 1 and the viewer opens index 1 of two images.
        int number = 0;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < urlList.size(); i++) {
            if (MimeUtils.getPathContentType(urlList.get(i).getTitle()).contains(fileType)) {
                list.add(FileShowBean.getQuestionAttachUrl(urlList.get(i)));
            } else {
                if (i < position) {
                    number++;
                }
            }

        }
        Intent intent = CPhotoViewActivity.getIntent(context, (ArrayList<String>) list, (position - number), QUESTION_SHORT_ANSWER);
        context.startActivity(intent);
    }

    /**
     * @param fileBean
     * @desc some other file cache or preview
     */
    public void judgeFile(FileShowBean fileBean) {
        // Fallback for types not handled above, opened with the "other" label.
        FileShowBean.openPreviewFile(context, "other", fileBean.getTitle(), fileBean.getFid());
    }

    public void removeCallBack() {
        // Unregisters subCallBack from the shared CDownLoad instance so it stops receiving
        // download events.
        CDownLoad.getInstance(H.CTX).removeDownCallBack(subCallBack);
    }

    private CDownLoad.DownCallBack subCallBack;

    private void initCallBack() {
        // Builds the listener only once. onSuccess and onError compare the URL against each
        // attachment's URL and toast once for every match.
        if (subCallBack == null) {
            subCallBack = new CDownLoad.DownCallBack() {
                @Override
                public void onProcess(DlmC downTag, float currentSize, float sumSize) {

                }

                @Override
                public void onSuccess(String taskId, String url, String locUrl, DlmC downTag, HResp resp) {
                    for (int pp = 0; pp < fileShowList.size(); pp++) {
                        if (url.equals(FileShowBean.getQuestionAttachUrl(fileShowList.get(pp)))) {
                            CToastUtil.toastLong(H.CTX, "文件下载到" + locUrl);
                        }
                    }
                }

                @Override
                public void onError(DlmC downTag, String url, Throwable e) {
                    for (int pp = 0; pp < fileShowList.size(); pp++) {
                        if (downTag.getUrl().equals(FileShowBean.getQuestionAttachUrl(fileShowList.get(pp)))) {
                            CToastUtil.toastLong(H.CTX, "文件下载失败");
                        }
                    }
                }
            };
        }
    }

    private class ShortAnswerWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed text is reported only when it differs from the saved answer; with no
            // saved entry or a null saved answer, any non-empty text counts. For example, with
            // "abc" saved, typing "abc " trims to "abc" and nothing is reported.
            String currentAnswer = et_short_answer.getText().toString().trim();
            boolean isHasDoAnswer = false;
            if (Paper.submitAnswerMap.containsKey(questionId)) {
                if (Paper.submitAnswerMap.get(questionId).get("answer") != null) {
                    if (!Paper.submitAnswerMap.get(questionId).get("answer").equals(currentAnswer)) {
                        isHasDoAnswer = true;
                    }
                } else {
                    if (!"".equals(currentAnswer)) {
                        isHasDoAnswer = true;
                    }
                }
            } else {
                if (!"".equals(currentAnswer)) {
                    isHasDoAnswer = true;
                }
            }

            if (isHasDoAnswer) {
                // Clearing the box hands null rather than "" to Paper.setHandleDoAnswerData.
                if ("".equals(currentAnswer)) {
                    userAnswer = null;
                } else {
                    userAnswer = currentAnswer;
                }

                Paper.setHandleDoAnswerData(questionType, questionId, userAnswer, true);
            }
        }
    }

    /**
     * 图片删除点击
     *
     * @param newUrlList
     * @param deleteUrl
     * @param position
     */
    @Override
    public void onDeletePhoto(List<FileShowBean> newUrlList, String deleteUrl, int position) {
        // Cancels the upload task for the deleted URL and records the list supplied by the strip
        // as this question's attachment set, together with the current text answer.
        PhotoUploadUtil.getInstance().removeTask(deleteUrl, true);
        PhotoUploadUtil.getInstance().setPhotosUploadComplete(questionId, userAnswer, newUrlList);
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     * @desc 通过相册/录音/相机获取地址地址再处理
     */
    public void dealPickPhotoView(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful photo-pick result; other request codes and cancelled picks are
        // ignored.
        if ((requestCode == PhotoPicker.REQUEST_CODE_PICK_PHOTO) && (resultCode == Activity.RESULT_OK)) {
            //是否是使用系统图库选择图片
            data.getBooleanExtra("pickPhotoPrimitive", false);
            //获取选择后地址集合
            ArrayList<Photo> photos = (ArrayList<Photo>) data.getSerializableExtra("pickPhotoData");
            //删选后的地址集合，防止重复上传
            List<FileShowBean> pList = new ArrayList<>();
            if (photos != null && !photos.isEmpty()) {
                for (Photo photo : photos) {
                    String headerUrl = photo.getDataPath();
                    boolean isContains = false;
                    // A picked path equal to an existing attachment's URL is skipped, so
                    // re-picking an attached photo neither adds nor uploads it again.
                    for (int pp = 0; pp < fileShowList.size(); pp++) {
                        if (FileShowBean.getQuestionAttachUrl(fileShowList.get(pp)).equals(headerUrl)) {
                            isContains = true;
                            break;
                        }
                    }
                    if (!isContains) {
                        FileShowBean bean = new FileShowBean();
                        bean.setUrl(headerUrl);
                        bean.setTitle(FileShowBean.getUrlFileName(headerUrl));
                        pList.add(bean);
                    }
                }
            }

            // Upload and redraw happen only when something new was added; the whole list,
            // including earlier attachments, is passed to PhotoUploadUtil.
            if (pList.size() >= 1) {
                fileShowList.addAll(pList);
                //多选图片是否上传文件文件服务器
                PhotoUploadUtil.getInstance().uploadPhotos(questionId, userAnswer, fileShowList);
                PhotoUploadUtil.getInstance().setPhotosUploadComplete(questionId, userAnswer, fileShowList);
                view_photoShow.setPhotos(fileShowList, 1);
            }
        }
    }
}
