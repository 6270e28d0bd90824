/*
 * Edits one training entry of a resume. It can add a new entry, or update or delete an existing
 * one. The launching intent carries the resume id and, optionally, the existing entry. When the
 * entry is present the screen is in update mode: it fills the fields, shows the delete button, and
 * makes save send an update instead of an add. Start and end months are picked in two
 * DateSelectDialog instances and shown as yyyy-MM text, which is parsed back to milliseconds on
 * save. Add, update and delete go through ResumeDeleteUpdateHelper, and each success toasts, sets
 * RESULT_OK with a result intent and finishes.
 */
package com.dy.rcp.module.recruitment.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.dy.sdk.view.dialog.DateSelectDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Also acts as the click listener for the two time fields and the delete button, and onClick
 * dispatches on the view id.
 */
public class ActivityResumeTrainEdit extends BaseActivity implements View.OnClickListener{

    private static final String VALUE_ENTITY = "entity";
    private static final String VALUE_RESUME_ID = "resumeId";

    /**
     * Pass a null entity to open in add mode, or an existing entry to edit it. remoteData reads
     * the entry back with getSerializableExtra, so it must travel as a Serializable extra.
     */
    public static Intent getJumpIntent(Context context, String resumeId, ResumeInfoEntity.Train entity){
        Intent intent = new Intent(context , ActivityResumeTrainEdit.class);
        intent.putExtra(VALUE_RESUME_ID , resumeId);
        intent.putExtra(VALUE_ENTITY , entity);
        return intent;
    }

    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private EditText mEdName;
    private ImageView mImgName;
    private EditText mEdOrganization;
    private ImageView mImgOrganization;
    private EditText mEdContent;
    private TextView mTvCountNumb;
    private Button mBtDel;

    /**
     * Both pickers are created lazily by newStartSelectDialog and newEndSelectDialog, and
     * MObsDateSelectListener tells them apart by reference.
     */
    private DateSelectDialog mSelectStartTimeDialog;
    private DateSelectDialog mSelectEndTimeDialog;

    /**
     * Month-level format used to display picked dates and to parse them back in judgeData and
     * getPageData. For example, a date in March 2021 shows as 2021-03 and parses back to the first
     * day of that month, so the day is dropped.
     */
    private SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Scratch Date reused for every format call by resetting its time, shared by setData and the
     * date listener.
     */
    private Date mDate = new Date();

    /**
     * Null in add mode; non-null means an existing entry is being edited, as isUpdate checks.
     */
    private ResumeInfoEntity.Train mTrainEntity;
    private String mResumeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_resume_train_edit);

        // Created before anything that can save or delete, since both paths call it.
        mResumeDeleteUpdateHelper = new ResumeDeleteUpdateHelper(this);

        // Must run before judgeView, which picks add or update mode from the entity read here.
        remoteData();

        // Views are looked up first because initListener attaches helpers and listeners to them.
        initView();
        initListener();

        judgeView();
    }

    private void remoteData(){
        mTrainEntity = (ResumeInfoEntity.Train) getIntent().getSerializableExtra(VALUE_ENTITY);
        mResumeId = getIntent().getStringExtra(VALUE_RESUME_ID);
    }

    private void initView(){
        mTvStartTime = (TextView) findViewById(R.id.tvStartTime);
        mTvEndTime = (TextView) findViewById(R.id.tvEndTime);
        mEdName = (EditText) findViewById(R.id.edName);
        mImgName = (ImageView) findViewById(R.id.imgName);
        mEdOrganization = (EditText) findViewById(R.id.edOrganization);
        mImgOrganization = (ImageView) findViewById(R.id.imgOrganization);
        mEdContent = (EditText) findViewById(R.id.edContent);
        mTvCountNumb = (TextView) findViewById(R.id.tvCountNumb);
        mBtDel = (Button) findViewById(R.id.btDel);
    }

    private void initListener(){
        // Each helper ties a clear icon to its EditText; the content field gets no clear helper.
        EditTextClearHelper clearNameHelper = new EditTextClearHelper(mImgName ,mEdName);
        EditTextClearHelper clearOrganizationHelper = new EditTextClearHelper(mImgOrganization ,mEdOrganization);

        clearNameHelper.init();
        clearOrganizationHelper.init();

        // Caps the description at 200 characters, the same limit MDesTextWatcher shows as n/200.
        InputFilter inputFilter = new InputFilter.LengthFilter(200);
        mEdContent.setFilters(new InputFilter[]{inputFilter});

        mTvStartTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);

        mBtDel.setOnClickListener(this);

        mEdContent.addTextChangedListener(new MDesTextWatcher());
    }

    private void judgeView(){
        // Add mode hides delete because no stored entry exists to remove; update mode fills the
        // fields from the passed entry.
        if(!isUpdate()){
            mBtDel.setVisibility(View.GONE);
        }else{
            setData(mTrainEntity);
        }
    }

    private boolean isUpdate(){
        return mTrainEntity != null;
    }

    /**
     * Both dialogs are created here up front, whereas in add mode they are built on the first tap
     * in onClick. Null texts become empty strings before setText.
     */
    private void setData(ResumeInfoEntity.Train entity){
        newEndSelectDialog();
        newStartSelectDialog();

        String startTimeText = null;
        String endTimeText = null;
        long startTime = entity.getBegin();
        long endTime = entity.getEnd();

        String titleName;
        String orgName;
        String content;

        if(entity.getTitle() == null){
            titleName = "";
        }else{
            titleName = entity.getTitle();
        }

        if(entity.getOrg() == null){
            orgName = "";
        }else{
            orgName = entity.getOrg();
        }

        if(entity.getContent() == null){
            content = "";
        }else{
            content = entity.getContent();
        }

        // Begin and end are epoch milliseconds cut down to yyyy-MM for display, so any time in
        // June 2019 shows as 2019-06.
        mDate.setTime(startTime);
        startTimeText = mDataFormat.format(mDate);

        mDate.setTime(endTime);
        endTimeText = mDataFormat.format(mDate);

        mTvStartTime.setText(startTimeText);
        mTvEndTime.setText(endTimeText);
        mEdName.setText(titleName);
        mEdOrganization.setText(orgName);
        mEdContent.setText(content);
    }

    private void newEndSelectDialog(){
        // Built only once. The long suffixes in the max-time product keep it from overflowing int;
        // it comes to 3,153,600,000,000 ms. setYear is given the current year as text, and the day
        // column is turned off.
        if(mSelectEndTimeDialog == null){
            // the end date may lie up to 100 years in the future
            long maxTime = System.currentTimeMillis() + 100l * 365l * 24l * 60l * 60l * 1000l;
            int year = Calendar.getInstance().get(Calendar.YEAR);
            mSelectEndTimeDialog = new DateSelectDialog(this);
            mSelectEndTimeDialog.setMaxTime(maxTime);
            mSelectEndTimeDialog.setYear(year + "");
            mSelectEndTimeDialog.setOnItemOnClickListener(new MObsDateSelectListener());
            mSelectEndTimeDialog.setDayEnable(false);
        }
    }

    private void newStartSelectDialog(){
        if(mSelectStartTimeDialog == null){
            mSelectStartTimeDialog = new DateSelectDialog(this);
            // A start month cannot lie after the current time.
            mSelectStartTimeDialog.setMaxTime(System.currentTimeMillis());
            mSelectStartTimeDialog.setOnItemOnClickListener(new MObsDateSelectListener());
            mSelectStartTimeDialog.setDayEnable(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.sso_menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret ;
        // Only the save item is handled here; every other item falls through to the base class.
        if(item.getItemId() == R.id.menuSave){
            save();
            ret = true;
        }else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * A failed validation has already shown a toast and leaves the screen open. The request body
     * carries a one-element train list. In update mode the stored _id is copied into the new
     * entry, and the same mode check chooses updateResume over addResume.
     */
    private void save(){
        if(!judgeData()){
            return;
        }
        UpdateResumeBodyEntity updateResumeBodyEntity = new UpdateResumeBodyEntity();
        updateResumeBodyEntity.setTrain(new ArrayList<>());

        ResumeInfoEntity.Train pager = getPageData();

        if(isUpdate()){
            pager.set_id(mTrainEntity.get_id());
        }

        updateResumeBodyEntity.getTrain().add(pager);

        if(isUpdate()){
            mResumeDeleteUpdateHelper.updateResume(mResumeId , updateResumeBodyEntity, new MOnUpdateResumeListener());
        }else{
            mResumeDeleteUpdateHelper.addResume(mResumeId, updateResumeBodyEntity , new MOnAddResumeListener());
        }
    }

    /**
     * Reads every field into a new entry; judgeData has checked both time texts beforehand. If a
     * parse throws, the exception is printed and the partly filled entry is returned.
     */
    private ResumeInfoEntity.Train getPageData(){
        ResumeInfoEntity.Train ret = null;
        try{
            ret = new ResumeInfoEntity.Train();
            ret.setBegin(mDataFormat.parse(mTvStartTime.getText().toString()).getTime());
            ret.setEnd(mDataFormat.parse(mTvEndTime.getText().toString()).getTime());
            ret.setOrg(mEdOrganization.getText().toString());
            ret.setTitle(mEdName.getText().toString());
            ret.setContent(mEdContent.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Checks in order and toasts only the first failure: start chosen, end chosen, end not before
     * start, non-blank name, non-blank content, trimmed content longer than 6 characters. It
     * returns true only when all pass, and the organization field is not checked.
     */
    private boolean judgeData(){
        boolean ret = false;

        String startText = mTvStartTime.getText().toString();
        String endText = mTvEndTime.getText().toString();
        long startTime;
        long endTime;

        if(TextUtils.isEmpty(startText)){
            CToastUtil.toastShort(this ,  getString(R.string.rcp_please_select_start_time));
        }else if(TextUtils.isEmpty(endText)){
            CToastUtil.toastShort(this , getString(R.string.rcp_please_select_end_time));
        }else{
            startTime = 0;
            endTime = 0;

            try{
                startTime = mDataFormat.parse(startText).getTime();
                endTime = mDataFormat.parse(endText).getTime();
            }catch (Exception e){
                e.printStackTrace();
            }

            // Equal months give equal times, so an entry such as 2020-05 to 2020-05 is accepted.
            if(endTime < startTime){
                CToastUtil.toastShort(this , getString(R.string.rcp_end_time_must_be_greater_than_start_time));
            }else if(TextUtils.isEmpty(mEdName.getText().toString().trim())){
                CToastUtil.toastShort(this , getString(R.string.rcp_resume_train_please_fill_out_the_train_name));
            }else if(TextUtils.isEmpty(mEdContent.getText().toString().trim())){
                CToastUtil.toastShort(this , getString(R.string.rcp_resume_train_please_fill_int_the_train_content));
            }else if(mEdContent.getText().toString().trim().length() <= 6){
                CToastUtil.toastShort(this ,getString(R.string.rcp_resume_train_content_must_be_greater_than_6));
            }else{
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        // The new...SelectDialog call comes before show because in add mode setData never ran, so
        // the dialog may still be null.
        int id = v.getId();
        if(id == R.id.tvStartTime){
            newStartSelectDialog();
            mSelectStartTimeDialog.show();
        }else if(id == R.id.tvEndTime){
            newEndSelectDialog();
            mSelectEndTimeDialog.show();
        }else if(id == R.id.btDel){
            del();
        }
    }

    /**
     * Returns silently without a resume id or a stored entry, as in add mode. Otherwise it sends a
     * delete body holding one ObjectId for the stored _id, and the listener keeps that id for the
     * result.
     */
    private void del(){
        if(mResumeId == null){
            return;
        }
        if(mTrainEntity == null){
            return;
        }

        ResumeDeleteEntity deleteEntity = new ResumeDeleteEntity();
        deleteEntity.setTrain(new ArrayList<>());

        ResumeDeleteEntity.ObjectId objectId = new ResumeDeleteEntity.ObjectId(mTrainEntity.get_id());

        deleteEntity.getTrain().add(objectId);

        mResumeDeleteUpdateHelper.deleteResume(mResumeId , deleteEntity, new MOnDeleteResumeListener(mTrainEntity.get_id()));
    }

    /**
     * One class serves both pickers. The confirmed month is written into the text view of
     * whichever dialog is passed in, compared by reference, and the dialog is dismissed in every
     * case.
     */
    public class MObsDateSelectListener implements DateSelectDialog.OnItemOnClickListener {
        @Override
        public void onClickOk(Dialog dialog) {
            if(dialog == mSelectStartTimeDialog){
                long startTime = mSelectStartTimeDialog.getTime();
                mDate.setTime(startTime);
                String startText = mDataFormat.format(mDate);
                mTvStartTime.setText(startText);
            }else if(dialog == mSelectEndTimeDialog){
                long endTime = mSelectEndTimeDialog.getTime();
                mDate.setTime(endTime);
                String endText = mDataFormat.format(mDate);
                mTvEndTime.setText(endText);
            }
            dialog.dismiss();
        }

        @Override
        public void onClickCancel(Dialog dialog) {
            dialog.dismiss();
        }
    }

    public class MDesTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Shows the current length against the 200-character cap, for example 45/200.
            mTvCountNumb.setText(editable.toString().length() + "/200");
        }
    }

    private ResumeDeleteUpdateHelper mResumeDeleteUpdateHelper;

    /**
     * Keeps the deleted entry's id so the result intent can carry it along with
     * REQUEST_TYPE_REMOVE.
     */
    public class MOnDeleteResumeListener extends ResumeDeleteUpdateHelper.OnUpdateResumeListener{

        private String mId;
        public MOnDeleteResumeListener(String id){
            mId = id;
        }

        @Override
        public void onSuccess() {
            CToastUtil.toastShort(ActivityResumeTrainEdit.this ,
                    ActivityResumeTrainEdit.this.getString(R.string.rcp_delete_success));
            setResult(Activity.RESULT_OK, ActivityResumeEducationList.getResultIntent(ActivityResumeTrainList.REQUEST_TYPE_REMOVE , mId));
            finish();
        }

        @Override
        public void onError() {
            CToastUtil.toastShort(ActivityResumeTrainEdit.this ,
                    ActivityResumeTrainEdit.this.getString(R.string.rcp_delete_error));
        }
    }

    public class MOnUpdateResumeListener extends ResumeDeleteUpdateHelper.OnUpdateResumeListener{
        @Override
        public void onSuccess() {
            CToastUtil.toastShort(ActivityResumeTrainEdit.this ,
                    ActivityResumeTrainEdit.this.getString(R.string.rcp_update_success));
            // Update and add pass a null id; only the delete listener supplies one.
            setResult(Activity.RESULT_OK, ActivityResumeEducationList.getResultIntent(ActivityResumeTrainList.REQUEST_TYPE_UPDATE , null));
            finish();
        }

        @Override
        public void onError() {
            CToastUtil.toastShort(ActivityResumeTrainEdit.this ,
                    ActivityResumeTrainEdit.this.getString(R.string.rcp_update_error));
        }
    }

    /**
     * On error every listener only toasts, leaving the form as entered so saving can be tried
     * again.
     */
    public class MOnAddResumeListener extends ResumeDeleteUpdateHelper.OnAddResumeListener{
        @Override
        protected void onSuccess(ResumeInfoEntity bean) {
            CToastUtil.toastShort(ActivityResumeTrainEdit.this ,
                    ActivityResumeTrainEdit.this.getString(R.string.rcp_add_success));
            setResult(Activity.RESULT_OK, ActivityResumeEducationList.getResultIntent(ActivityResumeTrainList.REQUEST_TYPE_ADD , null));
            finish();
        }

        @Override
        public void onError() {
            CToastUtil.toastShort(ActivityResumeTrainEdit.this ,
                    ActivityResumeTrainEdit.this.getString(R.string.rcp_add_error));
        }
    }
}
