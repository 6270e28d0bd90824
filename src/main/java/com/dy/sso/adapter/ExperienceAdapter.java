/*
 * Shows the résumé entries of one kind (education, job, training or internship) in a RecyclerView
 * list, with the kind fixed by the type constant given to the constructor. The list is replaced by
 * refresh and extended by next. For training lists, refresh also requests course appraisals over
 * HTTP, and the async callback writes them into the matching entries before redrawing. Binding
 * first copies each bean's fields into shared generic slots, then setVhData lays those slots out.
 * Click listeners stored on each holder get their per-row data during binding and open the editor,
 * a study-trace screen, or toggle text expansion.
 */
package com.dy.sso.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sso.activity.ExperienceActivity;
import com.dy.sso.activity.ExperienceEditorActivity;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.bean.CrsAppraise;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class ExperienceAdapter extends RecyclerView.Adapter<ExperienceAdapter.ExperienceViewHolder> {
    private Context mContext;
    /**
     * Holds beans of the single class that matches mType; every cast in this adapter assumes that,
     * so a mixed list throws ClassCastException wherever it is read.
     */
    private List<Object> mList;
    /**
     * Résumé id from the constructor; OnClickEdit falls back to it only when resumeId is null or
     * empty.
     */
    private String mActivityResumeId;
    /**
     * One of the ExperienceActivity TYPE_ constants; it picks the bean class and which fields fill
     * each view.
     */
    private int mType;
    /**
     * Width of one sample character, measured lazily on the first bind and reused by the
     * three-line overflow test.
     */
    private float singleCharWidth = 0f;
    /**
     * Set only by addOtherData; stays null until a String is passed there.
     */
    private String resumeId;
    /**
     * mPaint, mFormat and mDate are created lazily on first use and reused across all binds.
     */
    private Paint mPaint;
    private SimpleDateFormat mFormat;
    private Date mDate;
    private HashMap<String, Object> mHash;

    /**
     * Returns the first entry's id, or "" when the list is empty, the id is null, or mType matches
     * none of the four kinds.
     */
    public String getFirstObjId(){
        String result = "";
        if(mList != null && !mList.isEmpty()){
            if(mType == ExperienceActivity.TYPE_EDUCATION){
                BeanResume.Education bean = (BeanResume.Education) mList.get(0);
                result = bean.get_id() == null ? "" : bean.get_id();
            }else if(mType == ExperienceActivity.TYPE_JOB){
                BeanResume.Work bean = (BeanResume.Work) mList.get(0);
                result = bean.get_id() == null ? "" : bean.get_id();
            }else if(mType == ExperienceActivity.TYPE_TRAINING){
                BeanResume.Train bean = (BeanResume.Train) mList.get(0);
                result = bean.get_id() == null ? "" : bean.get_id();
            }else if(mType == ExperienceActivity.TYPE_INTERNSHIP){
                BeanResume.Internship bean = (BeanResume.Internship) mList.get(0);
                result = bean.get_id() == null ? "" : bean.get_id();
            }
        }
        return result;
    }

    /**
     * Replaces the first entry whose id equals obj's id, keeping its position, then redraws the
     * whole list. If nothing matches or either id is null, the list is left as it is and obj is
     * not added. A bean of the wrong class is caught and only printed.
     */
    public void updateItem(Object obj){
        try{
            for(int j = 0; j < mList.size(); j++){
                Object item = mList.get(j);
                String _id = null;
                String newId = null;
                if(mType == ExperienceActivity.TYPE_INTERNSHIP){
                    _id = ((BeanResume.Internship)item).get_id();
                    newId = ((BeanResume.Internship)obj).get_id();
                }else if(mType == ExperienceActivity.TYPE_JOB){
                    _id = ((BeanResume.Work)item).get_id();
                    newId = ((BeanResume.Work)obj).get_id();
                }else if(mType == ExperienceActivity.TYPE_TRAINING){
                    _id = ((BeanResume.Train)item).get_id();
                    newId = ((BeanResume.Train)obj).get_id();
                }else if(mType == ExperienceActivity.TYPE_EDUCATION){
                    _id = ((BeanResume.Education)item).get_id();
                    newId = ((BeanResume.Education)obj).get_id();
                }
                if(_id != null && newId != null && _id.equals(newId)){
                    mList.remove(j);
                    mList.add(j, obj);
                    notifyDataSetChanged();
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getResumeId() {
        return resumeId;
    }

    /**
     * The resumeId argument goes to mActivityResumeId, not to the resumeId field, so getResumeId
     * returns null until addOtherData supplies a String.
     */
    public ExperienceAdapter(Context context, int type, String resumeId) {
        super();
        this.mContext = context;
        this.mType = type;
        mList = new ArrayList<>();
        mHash = new HashMap<>();
        mActivityResumeId = resumeId;
    }

    /**
     * Merges each Map argument into mHash and takes each String as resumeId; a later String
     * overwrites an earlier one, and nulls and other types are skipped.
     */
    public void addOtherData(Object[] objs){
        if(objs != null){
            for(Object obj : objs){
                if(obj != null && obj instanceof Map){
                    mHash.putAll((Map)obj);
                }
                if(obj != null && obj instanceof String){
                    resumeId = (String) obj;
                }
            }
        }
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later next calls append into
     * that same list. A null list is ignored and the current data stays.
     */
    public void refresh(List list) {
        if (list != null) {
            this.mList = list;
            // Starts the appraisal request before the redraw; its result arrives later through
            // HCallAppraise and patches the entries in place.
            loadTrainingEva();
            notifyDataSetChanged();
        }
    }

    /**
     * Only training lists make a request: the cids of the "platform" entries are collected and
     * passed to Config.getGroupCrsAppraise. The request is sent even when no entry is a platform
     * course, in which case the cid list is empty.
     */
    private void loadTrainingEva(){
        try{
            if(mType == ExperienceActivity.TYPE_TRAINING){
                List<String> cidList = new ArrayList<>();
                for (int i = 0; i < mList.size(); i++) {
                    BeanResume.Train train = (BeanResume.Train) mList.get(i);
                    if(train != null && train.getType() != null && train.getType().equals("platform")){
                        String cid = train.getCid();
                        cidList.add(cid);
                    }
                }
                String url = Config.getGroupCrsAppraise(cidList);
                H.doGet(url, new HCallAppraise());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles the appraisal response by walking whatever mList holds when the response arrives,
     * which may differ from the list the request was built from.
     */
    class HCallAppraise extends HCallback.HCacheCallback{

        @Override
        public void onError(CBase request, String resp, Throwable e) throws Exception {
            // Only logs; the entries keep their current content text.
            Log.e("HCallAppraise", "" + e);
        }

        @Override
        public void onSuccess(CBase request, HResp resp, String content) throws Exception {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            try {
                CrsAppraise app = GsonUtil.fromJson(content, CrsAppraise.class);
                // Any parse failure, non-zero code or missing appraise map leaves the list
                // untouched.
                if (app == null || app.getCode() != 0 || app.getData() == null || app.getData().getAppraise() == null) {
                    return;
                }
                Map<String, CrsAppraise.DataBean.AppraiseBean> map = app.getData().getAppraise();
                boolean isAdd = false;
                if(map != null && !map.isEmpty()) {
                    // Copies each appraisal onto the platform entry whose cid is its key; a cid
                    // with no appraisal keeps its content.
                    for (int i = 0; i < mList.size(); i++) {
                        BeanResume.Train train = (BeanResume.Train) mList.get(i);
                        if("platform".equals(train.getType())){
                            isAdd = true;
                            String cid = train.getCid();
                            CrsAppraise.DataBean.AppraiseBean bean = map.get(cid);
                            if(bean != null){
                                train.setContent(bean.getContent());
                            }
                        }
                    }
                }
                // Redraws whenever a platform entry exists, even if no cid matched.
                if(isAdd) {
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends a further page onto the current list; a null page is ignored.
     */
    public void next(List list) {
        if (list != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }


    @Override
    public ExperienceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_ attributes in the item XML are not
        // applied.
        View view = View.inflate(mContext, R.layout.item_experience_layout, null);
        ExperienceViewHolder vh = new ExperienceViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ExperienceViewHolder holder, int position) {
        // Each field is copied into a generic slot whose meaning depends on mType. For example,
        // city holds the school, job title or internship organisation, and edu holds the degree,
        // department, score text or post name.
        Object obj = mList.get(position);
        long startTime = 0;
        long endTime = 0;
        String edu = "";
        String city = "";
        String hobby = "";
        String college = "";
        String content = "";
        boolean isMore = false;
        String _id = "";
        String jobCity = "";
        // Holders are recycled, so the collapsed state and the "expand" label are reset here;
        // otherwise a row expanded earlier would stay open for new data.
        holder.tvContent.setMaxLines(3);
        holder.tvExpand.setText(mContext.getString(R.string.expand));
        // The edit listener is told which bean this row shows, so a tap on a recycled holder edits
        // the current entry.
        holder.onClickEdit.obj = obj;
        try {
            if (mType == ExperienceActivity.TYPE_EDUCATION) {
                BeanResume.Education bean = (BeanResume.Education) obj;
                _id = bean.get_id();
                startTime = bean.getBegin();
                endTime = bean.getEnd();
                city = bean.getSchool();
                edu = bean.getEdu();
                hobby = bean.getSpecialty();
                content = bean.getDesc();
                college = bean.getCollege();
            } else if (mType == ExperienceActivity.TYPE_JOB) {
                BeanResume.Work bean = (BeanResume.Work) obj;
                _id = bean.get_id();
                startTime = bean.getBegin();
                endTime = bean.getEnd();
                city = bean.getTitle();
                edu = bean.getDepartment();
                hobby = bean.getPostName();
                content = bean.getContent();
                jobCity = bean.getCity();
            } else if (mType == ExperienceActivity.TYPE_TRAINING) {
                BeanResume.Train bean = (BeanResume.Train) obj;
                // isMore marks platform courses, which get the study-trace link, a score line in
                // place of the organisation, and no edit area.
                if(bean.getType() != null && bean.getType().equals("platform")){
                    isMore = true;
                }
                holder.onClickMore.cid = bean.getCid();
                holder.onClickMore.uid = Dysso.getUid();
                _id = bean.get_id();
                startTime = bean.getBegin();
                endTime = bean.getEnd();
                city = bean.getTitle();
                if(isMore){
                    String s = bean.getScore();
                    // Builds the platform course's score line; a missing score is shown as "0".
                    edu = mContext.getString(R.string.kuxiaoEdu) + " " + mContext.getString(R.string.TotalScore)
                            + (TextUtils.isEmpty(s) ? "0" : s) + mContext.getString(R.string.cent);
                }else {
                    edu = bean.getOrg();
                }
                hobby = "";
                content = bean.getContent();
                if(TextUtils.isEmpty(content)){
                    // A training entry without an appraisal shows this fixed placeholder text, so
                    // its content line is never hidden.
                    content = "暂无评价";
                }

                //平台课则不可编辑
                String type = bean.getType();
                if(type != null && type.equals("platform")){
                    holder.edLayout.setVisibility(View.GONE);
                }else {
                    holder.edLayout.setVisibility(View.VISIBLE);
                }
            } else if (mType == ExperienceActivity.TYPE_INTERNSHIP) {
                BeanResume.Internship bean = (BeanResume.Internship) obj;
                _id = bean.get_id();
                startTime = bean.getBegin();
                endTime = bean.getEnd();
                city = bean.getOrg();
                edu = bean.getPostName();
                hobby = "";
                content = bean.getContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null ids become "" so that the equals checks below cannot throw.
        if (_id == null) {
            _id = "";
        }

        //展示网络异常，数据获取失败等界面
        if (_id.equals("[%netWork%]")) {
            holder.layoutContent.setVisibility(View.GONE);
            holder.layoutError.setVisibility(View.VISIBLE);
            holder.tvErrorStatus.setText(mContext.getString(R.string.netWordError));
        } else if (_id.equals("[%loadError%]")) {
            holder.layoutContent.setVisibility(View.GONE);
            holder.layoutError.setVisibility(View.VISIBLE);
            holder.tvErrorStatus.setText(mContext.getString(R.string.loadDataError));
        } else if (_id.equals("[%notData%]")) {
            holder.layoutContent.setVisibility(View.GONE);
            holder.layoutError.setVisibility(View.VISIBLE);
            holder.tvErrorStatus.setText(mContext.getString(R.string.sso_DidNotFindTheRelevantData));
        } else {
            holder.layoutContent.setVisibility(View.VISIBLE);
            holder.layoutError.setVisibility(View.GONE);
            setVhData(holder, startTime, endTime, edu, city, hobby, content, college, isMore, jobCity);
        }
    }

    /**
     * Fills the content views from the generic slots, hiding a view whose text is null or empty
     * and combining edu, college and hobby into one line.
     */
    private void setVhData(ExperienceViewHolder holder, long startTime, long endTime, String edu, String city, String hobby, String content, String college, boolean isMore, String jobCity) {
        // Gives "begin 至 end", each part as year-month.
        String time = formatTime(startTime) + " 至 " + formatTime(endTime);
        if (time == null || time.isEmpty()) {
            holder.tvTime.setVisibility(View.GONE);
        } else {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(time);
        }
        // tvEdu appears only for education (degree) and job (city); training and internship rows
        // always hide it.
        if ((mType == ExperienceActivity.TYPE_EDUCATION && edu != null && !edu.isEmpty())
                || (mType == ExperienceActivity.TYPE_JOB && jobCity != null && !jobCity.isEmpty())) {
            holder.tvEdu.setVisibility(View.VISIBLE);
            if(mType == ExperienceActivity.TYPE_EDUCATION) {
                holder.tvEdu.setText(edu);
            }else {
                holder.tvEdu.setText(jobCity);
            }
        } else {
            holder.tvEdu.setVisibility(View.GONE);
        }
        if (content == null || content.isEmpty()) {
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(content);
        }
        // For non-education kinds, college is always "", so the text is "edu/hobby" when both are
        // set, else whichever one is set. For example, department "Sales" and post "Manager" give
        // "Sales/Manager", and a platform course shows its score line alone.
        if (mType != ExperienceActivity.TYPE_EDUCATION) {
            if ((edu == null || edu.isEmpty()) && (hobby == null || hobby.isEmpty()) &&
                    (college == null || college.isEmpty())) {
                holder.tvHobby.setVisibility(View.GONE);
            } else {
                String s;
                if((college == null || college.isEmpty()) && (edu != null && !edu.isEmpty()) && (hobby != null && !hobby.isEmpty())){
                    s = edu + "/" + hobby;
                }else if((college == null || college.isEmpty()) && (edu == null || edu.isEmpty())){
                    s = hobby;
                }else{
                    s = edu + (TextUtils.isEmpty(college) ? "" : "/" + college) + (TextUtils.isEmpty(hobby) ? "" : "/" + hobby);
                }
                holder.tvHobby.setText(s);
                holder.tvHobby.setVisibility(View.VISIBLE);
            }
        } else {
            // For education, the degree is already in tvEdu, so this line joins college and
            // specialty. College "Science" with specialty "Physics" gives "Science/Physics"; an
            // empty college gives the specialty alone.
            if ((hobby == null || hobby.isEmpty()) && (college == null || college.isEmpty())) {
                holder.tvHobby.setVisibility(View.GONE);
            } else {
                String s;
                if((college != null && !college.isEmpty()) || (hobby == null || hobby.isEmpty())){
                    s = college + (TextUtils.isEmpty(hobby) ? "" : "/" + hobby);
                }else {
                    s = hobby;
                }
                holder.tvHobby.setText(s);
                holder.tvHobby.setVisibility(View.VISIBLE);
            }
        }
        if (city == null || city.isEmpty()) {
            holder.tvCity.setVisibility(View.GONE);
        } else {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText(city);
        }
        // Both branches reset the bottom line's top margin, because a recycled holder keeps the
        // margin from its last row: 0 under the study-trace link, 10dp otherwise.
        if(isMore){
            holder.layoutMore.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) holder.bottomLine.getLayoutParams();
            par.setMargins(0, 0, 0, 0);
            holder.bottomLine.setLayoutParams(par);
        }else {
            holder.layoutMore.setVisibility(View.GONE);
            LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) holder.bottomLine.getLayoutParams();
            par.setMargins(0, com.dy.sdk.utils.ScreenUtil.dip2px(mContext, 10), 0, 0);
            holder.bottomLine.setLayoutParams(par);
        }
        // Estimates whether content needs more than three lines: usable line width is the screen
        // minus 40dp, times three, minus one character. On a 1080px screen at density 3 that is
        // (1080 − 120) × 3 = 2880px minus one character; wider content shows the expand toggle.
        float width = getTextWidth(content);
        if (singleCharWidth == 0f) {
            singleCharWidth = getTextWidth("测");
        }
        if (width >= (com.dy.sdk.utils.ScreenUtil.getScreenWidth(mContext) - com.dy.sdk.utils.ScreenUtil.dip2px(mContext, 40)) * 3 - singleCharWidth) {
            holder.tvExpand.setVisibility(View.VISIBLE);
        } else {
            holder.tvExpand.setVisibility(View.GONE);
        }
    }

    /**
     * 计算这个字符串的宽度，用它来判断当前内容是否
     * 能够在3行以内显示出来
     */
    private float getTextWidth(String text) {
        // Measures with a standalone Paint sized from a dimension resource rather than the
        // TextView's own paint; null text measures as zero width.
        if (text == null) {
            text = "";
        }
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setTextSize(mContext.getResources().getDimension(R.dimen.textSize_level5_14));
        }
        float width = mPaint.measureText(text, 0, text.length());
        return width;
    }

    /**
     * Reuses one SimpleDateFormat and one Date, so every call overwrites mDate. The output follows
     * the default time zone.
     */
    private String formatTime(long time) {
        if (mFormat == null) {
            mFormat = new SimpleDateFormat("yyyy-MM");
            mDate = new Date();
        }
        mDate.setTime(time);
        return mFormat.format(mDate);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Finds the row's views once and attaches one listener of each kind; binding only updates the
     * listeners' fields.
     */
    class ExperienceViewHolder extends RecyclerView.ViewHolder {
        public View bottomLine;
        public TextView tvEdit;
        public View layoutMore;
        public TextView tvErrorStatus;
        public View layoutContent;
        public View layoutError;
        public TextView tvTime;
        public TextView tvCity;
        public TextView tvHobby;
        public TextView tvContent;
        public TextView tvExpand;
        public View edLayout;
        public TextView tvEdu;
        public OnClickEdit onClickEdit;
        public OnClickExpand onClickExpand;
        public OnClickMore onClickMore;

        public ExperienceViewHolder(View itemView) {
            super(itemView);
            bottomLine = itemView.findViewById(R.id.bottomLine);
            tvEdit = (TextView) itemView.findViewById(R.id.tvEdit);
            layoutMore = itemView.findViewById(R.id.layoutMore);
            tvErrorStatus = (TextView) itemView.findViewById(R.id.tvErrorStatus);
            layoutContent = itemView.findViewById(R.id.layoutContent);
            layoutError = itemView.findViewById(R.id.layoutError);
            // The error panel's height is the screen height minus 50dp minus the status bar. For a
            // 1920px screen at density 3, that is 1920 − 150 − status bar height.
            layoutError.getLayoutParams().height = com.dy.sdk.utils.ScreenUtil.getScreenHeight(mContext) -
                    com.dy.sdk.utils.ScreenUtil.dip2px(mContext, 50) - com.dy.sdk.utils.ScreenUtil.getStatusHeight(mContext);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvCity = (TextView) itemView.findViewById(R.id.tvCity);
            tvHobby = (TextView) itemView.findViewById(R.id.tvHobby);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvExpand = (TextView) itemView.findViewById(R.id.tvExpand);
            edLayout = itemView.findViewById(R.id.edLayout);
            tvEdu = (TextView) itemView.findViewById(R.id.tvEdu);
            onClickEdit = new OnClickEdit();
            onClickExpand = new OnClickExpand();
            onClickMore = new OnClickMore();
            layoutMore.setOnClickListener(onClickMore);
            edLayout.setOnClickListener(onClickEdit);
            tvExpand.setOnClickListener(onClickExpand);
            onClickExpand.vh = this;
        }
    }

    /**
     * Opens the study-trace screen by class name with the course cid and the current uid, both set
     * during binding. A screen that cannot be resolved throws, and the exception is caught and
     * printed.
     */
    class OnClickMore implements View.OnClickListener{

        String uid;
        String cid;

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                intent.setClassName(mContext, "com.dy.imsa.ui.activity.GuideStudyActivity");
                intent.putExtra("title", "学习痕迹");
                intent.putExtra("uid", uid);
                intent.putExtra("cid", cid);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles by comparing the label with the expand string: the full text with the label changed,
     * or back to three lines.
     */
    class OnClickExpand implements View.OnClickListener {
        ExperienceViewHolder vh;

        @Override
        public void onClick(View v) {
            if (vh != null) {
                String textStatus = vh.tvExpand.getText().toString();
                if (textStatus.equals(mContext.getString(R.string.expand))) {
                    vh.tvContent.setMaxLines(Integer.MAX_VALUE);
                    vh.tvExpand.setText(mContext.getString(R.string.away));
                } else {
                    vh.tvContent.setMaxLines(3);
                    vh.tvExpand.setText(mContext.getString(R.string.expand));
                }
            }
        }
    }

    /**
     * Opens the editor for the bound bean with a result request to ExperienceActivity's request
     * code. mContext must be an Activity; otherwise the cast fails and the exception is only
     * printed. The resumeId from addOtherData wins over the constructor's id.
     */
    class OnClickEdit implements View.OnClickListener {
        Object obj;

        @Override
        public void onClick(View v) {
            if (obj != null) {
                try {
                    ((Activity) mContext).startActivityForResult(ExperienceEditorActivity.getJumpIntent(mContext, (Serializable)
                            obj, resumeId == null || resumeId.isEmpty() ? mActivityResumeId : resumeId), ExperienceActivity.START_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For training, only non-platform entries count toward the limit. For example, 12 trainings of
     * which 3 are platform give 9, so the result is false. Other kinds count every entry, and any
     * count above 10 returns true.
     */
    public boolean isMax() {
        if(mType == ExperienceActivity.TYPE_TRAINING) {
            int index = 0;
            for (int i = 0; i < mList.size(); i++) {
                Object obj = mList.get(i);
                BeanResume.Train train = (BeanResume.Train) obj;
                if(train.getType() == null || !train.getType().equals("platform")){
                    index++;
                }
            }
            if(index > 10){
                return true;
            }
        }else {
            if (mList.size() > 10) {
                return true;
            }
        }
        return false;
    }
}
