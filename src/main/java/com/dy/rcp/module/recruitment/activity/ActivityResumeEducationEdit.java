/*
 * Lets the user add, edit or delete one education entry of a resume, then reports the outcome back
 * to ActivityResumeEducationList. The launching intent carries the resume id and, for edits, the
 * existing entry; a null entry means add mode, which hides the delete button. Start and end months
 * come from two DateSelectDialog instances built on first use and are shown as "yyyy-MM" text.
 * Degree and professional class come from RecruitmentFilterInfoHelper callbacks. Saving validates
 * the form, rebuilds an entry from the on-screen text and sends it through
 * ResumeDeleteUpdateHelper; each success listener sets RESULT_OK with a type code and finishes.
 */
package com.dy.rcp.module.recruitment.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.kxmodule.help.EditTextClearHelper;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.entity.UpdateResumeBodyEntity;
import com.dy.rcp.entity.independent.ResumeDeleteEntity;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcp.module.recruitment.util.ResumeDeleteUpdateHelper;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.recruitment.data.itf.RecruitmentFilterItf;
import com.dy.sdk.utils.recruitment.helper.RecruitmentFilterInfoHelper;
import com.dy.sdk.view.dialog.DateSelectDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * function 教育背景编辑页面
 *          功能：添加、修改、删除
 */
public class ActivityResumeEducationEdit extends BaseActivity implements View.OnClickListener, RecruitmentFilterItf.OnRecruitmentFilterSelectListener {

    /**
     * Extra key for the serialized education entry; remoteData reads it back with the same key.
     */
    private static final String VALUE_ENTITY = "entity";
    /**
     * Passing null for obj opens the page in add mode, as the list's add menu does; a non-null
     * entry opens edit mode with its fields prefilled by setData.
     */
    public static Intent getJumpIntent(Context context, String _id,  ResumeInfoEntity.Education obj){
        Intent intent = new Intent(context, ActivityResumeEducationEdit.class);
        intent.putExtra(VALUE_ENTITY,obj);
        intent.putExtra(VALUE_RESUME_ID,_id);
        return intent;
    }


    private ImageView mImgScrollName;
    private ImageView mImgCollegeDel;
    private ImageView mImgProClassNameDel;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private TextView mTvDegreeName;
    private TextView mTvProClass;
    private EditText mEdProClassName;
    private TextView mTvCountNumb;
    private EditText mEdScrollName;
    private EditText mEdCollegeName;
    private EditText mEdProDes;
    private Button mBtDel;

    /**
     * One "yyyy-MM" formatter both displays chosen times and parses the text back into
     * milliseconds, so a parsed time lands on the first day of the month at local midnight.
     */
    private SimpleDateFormat mDataFormat;
    /**
     * Reused holder: callers set its time and then format it, instead of creating a new Date for
     * each conversion.
     */
    private Date mDate;
    /**
     * Null until newEndSelectDialog first runs, which happens on a tap of the end field or in
     * setData.
     */
    private DateSelectDialog mSelectEndTimeDialog;
    private DateSelectDialog mSelectStartTimeDialog;
    private RecruitmentFilterInfoHelper mFilterHelper;

    /**
     * Entry passed in by the launching intent. Its presence decides update versus add in isUpdate,
     * and its _id goes into saved and deleted bodies.
     */
    private ResumeInfoEntity.Education mEducationEntity;
    private ResumeDeleteUpdateHelper mResumeDeleteUpdateHelper;
    private static final String VALUE_RESUME_ID = "resumeId";
    private String mResumeId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_resume_education_edit);
        mDataFormat = new SimpleDateFormat("yyyy-MM");
        mDate = new Date();
        mResumeDeleteUpdateHelper = new ResumeDeleteUpdateHelper(this);
        mFilterHelper = new RecruitmentFilterInfoHelper(this);
        // remoteData must run before judgeView, which reads the entry through isUpdate. initView
        // must run before initListener and judgeView, which use the views it finds.
        remoteData();
        initView();
        initListener();
        judgeView();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sso_menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the save item is handled here; every other item falls through to the base class.
        if(item.getItemId() == R.id.menuSave){
            save();
            result = true;
        }
        else result = super.onOptionsItemSelected(item);
        return result;
    }

    private void remoteData() {
        mEducationEntity = (ResumeInfoEntity.Education) getIntent().getSerializableExtra(VALUE_ENTITY);
        mResumeId = getIntent().getStringExtra(VALUE_RESUME_ID);
    }

    private void judgeView() {
        // In add mode there is nothing to delete, so the button is removed from the layout; in
        // edit mode the form is filled from the passed entry.
        if(!isUpdate()){
            /** hidden del */
            mBtDel.setVisibility(View.GONE);
        }
        else {
            setData(mEducationEntity);
        }
    }

    private boolean isUpdate(){
        return (mEducationEntity!= null);
    }

    private void initView() {
        mImgScrollName =  findViewById(R.id.imgScrollName);
        mImgCollegeDel =  findViewById(R.id.imgCollegeDel);
        mImgProClassNameDel =  findViewById(R.id.imgProClassNameDel);
        mTvStartTime =  findViewById(R.id.tvStartTime);
        mTvEndTime =  findViewById(R.id.tvEndTime);
        mTvDegreeName =  findViewById(R.id.tvDegreeName);
        mTvProClass =  findViewById(R.id.tvProClass);
        mEdProClassName =  findViewById(R.id.edProClassName);
        mTvCountNumb =  findViewById(R.id.tvCountNumb);
        mEdScrollName =  findViewById(R.id.edScrollName);
        mEdCollegeName =  findViewById(R.id.edCollegeName);
        mEdProDes =  findViewById(R.id.edProDes);
        mBtDel =  findViewById(R.id.btDel);
    }

    private void initListener() {
        EditTextClearHelper imgScrollHelper = new EditTextClearHelper(mImgScrollName, mEdScrollName);
        EditTextClearHelper imgCollegeHelper = new EditTextClearHelper(mImgCollegeDel, mEdCollegeName);
        EditTextClearHelper imgProClassHelper = new EditTextClearHelper(mImgProClassNameDel, mEdProClassName);
        imgScrollHelper.init();
        imgCollegeHelper.init();
        imgProClassHelper.init();

        /** 只允许输入200 */
        mEdProDes.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});


        mTvStartTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mTvDegreeName.setOnClickListener(this);
        mTvProClass.setOnClickListener(this);
        mBtDel.setOnClickListener(this);
        // The watcher is attached before judgeView runs, so the setText in setData also updates
        // the counter for a prefilled description.
        mEdProDes.addTextChangedListener(new MDesTextWatcher());
        mFilterHelper.setRecruitmentFilterSelectListener(this);
    }


    /**
     * Validation gates the request. On failure judgeData has already shown a toast and nothing is
     * sent; on success the body carries a one-element education list in both modes.
     */
    private void save(){
        if(judgeData()){
            UpdateResumeBodyEntity body = new UpdateResumeBodyEntity();
            body.setEducation(new ArrayList<ResumeInfoEntity.Education>());

            ResumeInfoEntity.Education obj = getPageData();
            // getPageData builds the entry without an _id, so only update mode copies the existing
            // entry's _id onto it.
            if(isUpdate()){
                obj.set_id(mEducationEntity.get_id());
            }
            body.getEducation().add(obj);

            // Update and add use different helper calls and listeners, which report different
            // result types to the list.
            if(isUpdate()){
                mResumeDeleteUpdateHelper.updateResume(mResumeId,body,new MOnUpdateResumeListener());
            }
            else {
                mResumeDeleteUpdateHelper.addResume(mResumeId,body,new MOnAddResumeListener());
            }
        }

    }

    private void del(){
        // Both ids are required. In add mode mEducationEntity is null and the button is hidden, so
        // nothing happens here.
        if (mResumeId != null){
            if(mEducationEntity != null){
                ResumeDeleteEntity body = new ResumeDeleteEntity();
                body.setEducation(new ArrayList<ResumeDeleteEntity.ObjectId>());
                // The delete body lists only this entry's id. The same id goes to the listener so
                // the list can drop the matching row.
                ResumeDeleteEntity.ObjectId obj = new ResumeDeleteEntity.ObjectId(mEducationEntity.get_id());
                body.getEducation().add(obj);

                mResumeDeleteUpdateHelper.deleteResume(mResumeId,body,new MOnDeleteResumeListener(mEducationEntity.get_id()));
            }
        }
    }

    /**
     * Builds a fresh entry purely from what is on screen. If either date text fails to parse, the
     * exception is caught and the new object comes back with no fields set, because setBegin runs
     * only after both parses.
     */
    private ResumeInfoEntity.Education getPageData() {
        ResumeInfoEntity.Education result = null;

        try {
            result = new ResumeInfoEntity.Education();

            // For example, "2015-09" parses to 1 September 2015 at local midnight, and that
            // millisecond value becomes begin.
            Date start = mDataFormat.parse(mTvStartTime.getText().toString());
            Date end = mDataFormat.parse(mTvEndTime.getText().toString());
            result.setBegin(start.getTime());
            result.setEnd(end.getTime());

            result.setEdu(mTvDegreeName.getText().toString());
            result.setSpecialty(mEdProClassName.getText().toString());
            result.setCollege(mEdCollegeName.getText().toString());

            result.setDesc(mEdProDes.getText().toString());
            result.setSchool(mEdScrollName.getText().toString());

            /**  直接进行拆分 */
            List<String> category = new ArrayList<>();
            // Reverses the join done in onSelectFilter and setData, so "A、B" becomes ["A","B"].
            // judgeData rejects an empty class text before this runs from save.
            String[] categoryList = mTvProClass.getText().toString().split("、");
            category.addAll(Arrays.asList(categoryList));
            result.setCategory(category);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tvStartTime){
            newStartSelectDialog();
            mSelectStartTimeDialog.show();
        } else if(id == R.id.tvEndTime){
            newEndSelectDialog();
            mSelectEndTimeDialog.show();
        } else if(id == R.id.tvDegreeName){
            mFilterHelper.showDegreeDialog();
        } else if(id == R.id.tvProClass){
            mFilterHelper.showProfessionalClassDialog();
        } else if(id == R.id.btDel){
            del();
        }
    }

    private void newEndSelectDialog() {
        // Each dialog is created once and then reused on later taps and by setData.
        if(mSelectEndTimeDialog == null){
            /** 结束时间最多可选到当前时间后100年 */
            long maxTime = System.currentTimeMillis() + 3153600000000L;
            int year = Calendar.getInstance().get(Calendar.YEAR);
            mSelectEndTimeDialog = new DateSelectDialog(this);
            mSelectEndTimeDialog.setMaxTime(maxTime);
            mSelectEndTimeDialog.setYear(year + "");
            // Both dialogs share the same listener class, which tells them apart by reference.
            mSelectEndTimeDialog.setOnItemOnClickListener(new MObsDateSelectListener());
            /** 不允许选择天 */
            mSelectEndTimeDialog.setDayEnable(false);
        }
    }

    private void newStartSelectDialog() {
        if(mSelectStartTimeDialog == null){
            mSelectStartTimeDialog = new DateSelectDialog(this);
            // The start month cannot be later than now, while the end month may lie up to the
            // limit above in the future.
            mSelectStartTimeDialog.setMaxTime(System.currentTimeMillis());
            mSelectStartTimeDialog.setOnItemOnClickListener(new MObsDateSelectListener());
            /** 不允许选择天 */
            mSelectStartTimeDialog.setDayEnable(false);
        }
    }

    @Override
    public void onSelectFilter(List<String> select, RecruitmentFilterItf.SelectType type) {
        // Degree is a single choice: only the first selection is shown, and a null or empty list
        // leaves the current text. Every other type is treated as professional class.
        if(type == RecruitmentFilterItf.SelectType.DEGREE){
            if(select != null && !select.isEmpty()){
                mTvDegreeName.setText(select.get(0) == null ? "" : select.get(0));
            }
        }
        else {
            // Joins the non-empty picks with "、", so ["A","","B"] becomes "A、B". An empty
            // selection clears the field.
            String text = "";
            for(int i=0;i<select.size();i++){
                String obj = select.get(i);
                if(!TextUtils.isEmpty(obj)){
                    if(!TextUtils.isEmpty(text)){
                        text += "、";
                    }
                    text += obj;
                }
            }
            mTvProClass.setText(text);
        }

    }

    private void setData(ResumeInfoEntity.Education obj) {
        // Both dialogs are created here so their times can be set before the user taps a date
        // field.
        newEndSelectDialog();
        newStartSelectDialog();


        /** start */
        long start = obj.getBegin();

        /** end */
        long end = obj.getEnd();

        /** desc */
        String desc = obj.getDesc() == null ? "" :obj.getDesc();

        /** school */
        String school = obj.getSchool() == null ? "" :obj.getSchool();

        /** college */
        String college = obj.getCollege() == null ? "" :obj.getCollege();

        /** degree */
        String degree = obj.getEdu() == null ? "" :obj.getEdu();

        /** category */
        List<String> category = obj.getCategory() == null ? new ArrayList<String>() :obj.getCategory();

        /** specialty */
        String specialty = obj.getSpecialty() == null ? "" : obj.getSpecialty();

        // Seeding the dialogs with the stored times keeps their pickers in step with the displayed
        // text.
        mSelectStartTimeDialog.setTime(start);
        mSelectEndTimeDialog.setTime(end);

        // Uses the same formatter as the dialogs' OK path, so prefilled and picked times show in
        // the same format.
        mDate.setTime(start);
        String startStr = mDataFormat.format(mDate);
        mDate.setTime(end);
        String endStr = mDataFormat.format(mDate);

        mEdProDes.setText(desc);
        mEdScrollName.setText(school);
        // Places the cursor at the end of the prefilled school name.
        mEdScrollName.setSelection(school.length());
        mTvDegreeName.setText(degree);
        mEdCollegeName.setText(college);
        mEdProClassName.setText(specialty);

        mTvStartTime.setText(startStr);
        mTvEndTime.setText(endStr);

        /** 对category进行合并 */
        String categoryStr = "";
        // Same join as onSelectFilter, so a stored list ["A","B"] shows as "A、B" and splits back
        // unchanged in getPageData.
        for(int i=0;i<category.size();i++){
            String str = category.get(i);
            if(!TextUtils.isEmpty(str)){
                if(!TextUtils.isEmpty(categoryStr)){
                    categoryStr += "、";
                }
                categoryStr += str;
            }
        }
        mTvProClass.setText(categoryStr);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: start,
     * end, date order, school, degree, professional class, then specialty name. It returns true
     * only when all of them pass. Text fields are trimmed, so whitespace alone counts as empty;
     * the date texts are not trimmed.
     */
    private boolean judgeData() {
        boolean result = false;

        String start = mTvStartTime.getText().toString();
        String end = mTvEndTime.getText().toString();

        if(TextUtils.isEmpty(start)){
            CToastUtil.toastShort(this,getString(R.string.rcp_please_select_start_time));
        }
        else if(TextUtils.isEmpty(end)){
            CToastUtil.toastShort(this,getString(R.string.rcp_please_select_end_time));
        }
        else {
            long startTime = 0;
            long endTime = 0;
            // A parse failure leaves the value at 0. Equal months pass, because only an end
            // strictly earlier than the start is rejected.
            try {
                startTime = mDataFormat.parse(start).getTime();
                endTime = mDataFormat.parse(end).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(endTime < startTime){
                CToastUtil.toastShort(this,getString(R.string.rcp_end_time_must_be_greater_than_start_time));
            }
            else if(TextUtils.isEmpty(mEdScrollName.getText().toString().trim())){
                CToastUtil.toastShort(this,getString(R.string.rcp_scroll_not_null));
            }
            else if(TextUtils.isEmpty(mTvDegreeName.getText().toString().trim())){
                CToastUtil.toastShort(this,getString(R.string.rcp_please_select_degree));
            }
            else if(TextUtils.isEmpty(mTvProClass.getText().toString().trim())){
                CToastUtil.toastShort(this,getString(R.string.rcp_please_select_pro));
            }
            else if(TextUtils.isEmpty(mEdProClassName.getText().toString().trim())){
                CToastUtil.toastShort(this,getString(R.string.rcp_please_input_pro_name));
            }
            else result = true;
        }



        return result;
    }

    /**
     * Handles OK and Cancel from both date dialogs; both buttons dismiss the dialog that sent
     * them.
     */
    public class MObsDateSelectListener implements DateSelectDialog.OnItemOnClickListener{

        @Override
        public void onClickOk(Dialog tag) {
            // The dialog passed in is compared by reference to decide which text field receives
            // the formatted month.
            if(tag == mSelectStartTimeDialog){
                long time = mSelectStartTimeDialog.getTime();
                mDate.setTime(time);
                String date = mDataFormat.format(mDate);
                mTvStartTime.setText(date);
            }
            else if(tag == mSelectEndTimeDialog){
                long time = mSelectEndTimeDialog.getTime();
                mDate.setTime(time);
                String date = mDataFormat.format(mDate);
                mTvEndTime.setText(date);
            }
            tag.dismiss();
        }

        @Override
        public void onClickCancel(Dialog tag) {
            tag.dismiss();
        }
    }

    public class MDesTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Shows the current length against the 200 allowed by the LengthFilter, for example
            // "37/200".
            mTvCountNumb.setText(editable.toString().length() + "/200");
        }
    }

    /**
     * Keeps the deleted entry's id so the success path can return it to the list.
     */
    public class MOnDeleteResumeListener extends ResumeDeleteUpdateHelper.OnUpdateResumeListener{

        private String mId;
        public MOnDeleteResumeListener(String id){
            mId = id;
        }


        @Override
        public void onSuccess() {
            CToastUtil.toastShort(ActivityResumeEducationEdit.this,ActivityResumeEducationEdit.this.getString(R.string.rcp_delete_success));
            // The list receives REQUEST_TYPE_REMOVE with this id and removes the matching row
            // locally. On error nothing is set or finished, so the page stays open.
            ActivityResumeEducationEdit.this.setResult(RESULT_OK, ActivityResumeEducationList.getResultIntent(ActivityResumeEducationList.REQUEST_TYPE_REMOVE,mId));
            ActivityResumeEducationEdit.this.finish();
        }

        @Override
        public void onError() {
            CToastUtil.toastShort(ActivityResumeEducationEdit.this,ActivityResumeEducationEdit.this.getString(R.string.rcp_delete_error));
        }
    }

    public class MOnUpdateResumeListener extends ResumeDeleteUpdateHelper.OnUpdateResumeListener{

        @Override
        public void onSuccess() {
            CToastUtil.toastShort(ActivityResumeEducationEdit.this,ActivityResumeEducationEdit.this.getString(R.string.rcp_update_success));
            // Update and add return no id; the list handles these types through its refresh
            // layout.
            ActivityResumeEducationEdit.this.setResult(RESULT_OK, ActivityResumeEducationList.getResultIntent(ActivityResumeEducationList.REQUEST_TYPE_UPDATE,null));
            ActivityResumeEducationEdit.this.finish();
        }

        @Override
        public void onError() {
            CToastUtil.toastShort(ActivityResumeEducationEdit.this,ActivityResumeEducationEdit.this.getString(R.string.rcp_update_error));
        }
    }

    public class MOnAddResumeListener extends ResumeDeleteUpdateHelper.OnAddResumeListener{

        @Override
        protected void onSuccess(ResumeInfoEntity entity) {
            CToastUtil.toastShort(ActivityResumeEducationEdit.this,ActivityResumeEducationEdit.this.getString(R.string.rcp_add_success));
            // The entity passed to onSuccess is not used here; only the add type is reported.
            ActivityResumeEducationEdit.this.setResult(RESULT_OK, ActivityResumeEducationList.getResultIntent(ActivityResumeEducationList.REQUEST_TYPE_ADD,null));
            ActivityResumeEducationEdit.this.finish();
        }

        @Override
        public void onError() {
            CToastUtil.toastShort(ActivityResumeEducationEdit.this,ActivityResumeEducationEdit.this.getString(R.string.rcp_add_error));
        }
    }

}
