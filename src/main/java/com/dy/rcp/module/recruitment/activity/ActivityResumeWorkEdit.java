/*
 * Lets the user add, edit or delete one work-experience entry of a resume and reports the outcome
 * back to ActivityResumeWorkList through a result Intent. The mode depends on the Work entity
 * passed in the Intent: null means add, with the delete button hidden, and non-null means update,
 * with every field filled in from that entity. Start and end dates come from two DateSelectDialogs
 * and are shown as "yyyy-MM" text. On save that text is parsed back to milliseconds, so
 * mDataFormat and mDate are shared by the prefill, the dialog callbacks and save. The city is
 * picked through RecruitmentFilterDialogHelper and kept as "-"-joined text in the city field.
 * Requests go through ResumeDeleteUpdateHelper, and the three listener classes set the result for
 * the list page and then close the screen.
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
import com.dy.sdk.fragment.ChoiceCityFragment;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.recruitment.data.RecruitmentFilterDialogHelper;
import com.dy.sdk.utils.recruitment.data.RecruitmentGetDataHelper;
import com.dy.sdk.utils.recruitment.data.itf.RecruitmentFilterItf;
import com.dy.sdk.view.dialog.DateSelectDialog;
import com.dy.sso.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 *     desc   : 简历新增/编辑工作经历页面
 * </pre>
 */
public class ActivityResumeWorkEdit extends BaseActivity implements View.OnClickListener, RecruitmentFilterItf.OnRecruitmentFilterSelectListener {

    /**
     * Intent extra keys; getJumpIntent writes them and remoteData reads them back, so both sides
     * must use these same constants.
     */
    private static final String VALUE_RESUME_ID = "resumeId";
    private static final String VALUE_ENTITY = "entity";
    /**
     * Separator inside the city field text: handleSelectedPlace joins the picked province, city
     * and region with it, and getProvince_City splits on it.
     */
    private static final String SPLIT_PLACE = "-";

    /**
     * Month-precision format shared by the prefill, the dialog callbacks and save; the day is
     * dropped, so "2020-03" parses to 1 March 2020 00:00 in the default time zone.
     */
    private SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Reused Date instance; every format call sets its time first, so no old value leaks into the
     * text.
     */
    private Date mDate  = new Date();
    private String mResumeId; //简历id 更新用
    private DateSelectDialog mSelectStartTimeDialog; //开始时间选择器
    private DateSelectDialog mSelectEndTimeDialog; //结束时间选择器
    private EditText mEdCompany; //公司
    private EditText mEdCity; //城市
    private EditText mEdDepartment; //部门
    private EditText mEdPosition; //职位名称
    private EditText mEdContent; //工作描述

    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private ImageView mImgCompany;
    private ImageView mImgCity;
    private ImageView mImgDepartment;
    private ImageView mImgPosition;
    private TextView mTvCountNumb; //字数统计
    private Button mBtDel;
    /**
     * Non-null only in update mode; isUpdate, save and del all branch on it.
     */
    private ResumeInfoEntity.Work mWorkEntity;
    private ResumeDeleteUpdateHelper mResumeDeleteUpdateHelper;
    private RecruitmentFilterDialogHelper mRecruitmentFilterDialogHelper;

    /**
     * 外部跳转此页面
     * @param context 入口参数
     * @param resumeId 简历id
     * @param entity 工作经历数据 新增时为null
     */
    public static Intent getJumpIntent(Context context, String resumeId, ResumeInfoEntity.Work entity) {
        Intent intent = new Intent(context, ActivityResumeWorkEdit.class);
        intent.putExtra(VALUE_RESUME_ID, resumeId);
        // The entity travels as a Serializable extra; passing null opens the page in add mode.
        intent.putExtra(VALUE_ENTITY, entity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_resume_work_edit);
        mResumeDeleteUpdateHelper = new ResumeDeleteUpdateHelper(this);
        // remoteData must run before judgeView, which reads mWorkEntity, and initView must run
        // before initListener, which attaches to the views it finds.
        remoteData();
        initView();
        initListener();
        judgeView();
    }

    /**
     * 接收外部数据
     */
    private void remoteData() {
        // With no entity extra this is null, which selects add mode.
        mWorkEntity = (ResumeInfoEntity.Work) getIntent().getSerializableExtra(VALUE_ENTITY);
        mResumeId = getIntent().getStringExtra(VALUE_RESUME_ID);
        RecruitmentGetDataHelper getDataHelper = new RecruitmentGetDataHelper(this);
        mRecruitmentFilterDialogHelper = new RecruitmentFilterDialogHelper(this, getDataHelper);
        // The place dialog reports its choice back through onSelectFilter, because this activity
        // is registered as the listener here.
        mRecruitmentFilterDialogHelper.setRecruitmentFilterSelectListener(this);
    }

    /**
     * 控件相关初始化
     */
    private void initView() {
        mTvStartTime = (TextView) findViewById(R.id.tvStartTime);
        mTvEndTime = (TextView) findViewById(R.id.tvEndTime);
        mEdCompany = (EditText) findViewById(R.id.edCompany);
        mImgCompany = (ImageView) findViewById(R.id.imgCompany);
        mEdCity = (EditText) findViewById(R.id.edCity);
        mImgCity = (ImageView) findViewById(R.id.imgCity);
        mEdDepartment = (EditText) findViewById(R.id.edDepartment);
        mImgDepartment = (ImageView) findViewById(R.id.imgDepartment);
        mEdPosition = (EditText) findViewById(R.id.edPosition);
        mImgPosition = (ImageView) findViewById(R.id.imgPosition);
        mEdContent = (EditText) findViewById(R.id.edContent);
        mTvCountNumb = (TextView) findViewById(R.id.tvCountNumb);
        mBtDel = (Button) findViewById(R.id.btDel);
    }

    /**
     * 各种listener初始化
     */
    private void initListener() {
        EditTextClearHelper helper1 = new EditTextClearHelper(mImgCompany, mEdCompany);
        EditTextClearHelper helper2 = new EditTextClearHelper(mImgCity,mEdCity);
        EditTextClearHelper helper3 = new EditTextClearHelper(mImgDepartment, mEdDepartment);
        EditTextClearHelper helper4 = new EditTextClearHelper(mImgPosition, mEdPosition);
        helper1.init();
        helper2.init();
        helper3.init();
        helper4.init();
        // Caps the description at 200 characters, the same limit shown by the "/200" counter in
        // MDesTextWatcher.
        mEdContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        mTvStartTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        // Tapping the city field opens the place dialog, seeded with the field's current text.
        mEdCity.setOnClickListener(this);
        mBtDel.setOnClickListener(this);
        mEdContent.addTextChangedListener(new MDesTextWatcher());
    }

    /**
     * 判断是新增还是更新 新增时隐藏删除按钮 更新时填充数据
     */
    private void judgeView() {
       if(!isUpdate()) {
           mBtDel.setVisibility(View.GONE); //不显示删除
       } else {
           setData(mWorkEntity);
       }
    }

    /**
     * 是否是更新操作 (判断的条件是 ResumeInfoEntity.Work != null)
     * @return true -> 更新 false -> 新增
     */
    private boolean isUpdate() {
        return mWorkEntity != null;
    }

    /**
     * 初始化页面不为空的数据
     */
    private void setData(ResumeInfoEntity.Work entity) {

        // In update mode both dialogs are created up front; the null checks inside make later
        // onClick calls reuse these instances.
        newEndSelectDialog();
        newStartSelectDialog();

        long startTime = entity.getBegin();
        long endTime = entity.getEnd();

        // Null fields become empty strings before setText.
        String company = entity.getTitle() == null ? "" : entity.getTitle();
        String city = entity.getCity() == null ? "" : entity.getCity();
        String department =  entity.getDepartment() == null ? "" : entity.getDepartment();
        String position =  entity.getPostName() == null ? "" : entity.getPostName();
        String content = entity.getContent() == null ? "" : entity.getContent();

        // Stored millis are shown at month precision: a begin date in mid-March 2020 shows
        // "2020-03", and saving without changes sends 1 March 2020 00:00.
        mDate.setTime(startTime);
        String startText = mDataFormat.format(mDate);
        mDate.setTime(endTime);
        String endText = mDataFormat.format(mDate);

        mTvStartTime.setText(startText);
        mTvEndTime.setText(endText);

        mEdCompany.setText(company);
        mEdCity.setText(city);
        mEdDepartment.setText(department);
        mEdPosition.setText(position);
        mEdContent.setText(content);
    }

    /**
     * 新创建结束时间选择器
     */
    private void newEndSelectDialog() {
        if(mSelectEndTimeDialog == null) {
            // Upper bound is roughly 100 years ahead, counted as 365-day years: 100 × 365 ×
            // 86,400,000 ms = 3,153,600,000,000 ms. The leading 100L keeps the product in long
            // arithmetic.
            long time = System.currentTimeMillis() + 100L * 365 * 24 * 60 * 60 * 1000L; //当前时间的100的年
            int year = Calendar.getInstance().get(Calendar.YEAR);

            mSelectEndTimeDialog = new DateSelectDialog(this);
            mSelectEndTimeDialog.setMaxTime(time);
            mSelectEndTimeDialog.setYear(year + "");
            mSelectEndTimeDialog.setOnItemOnClickListener(new MObsDateSelectListener());

            mSelectEndTimeDialog.setDayEnable(false);
        }
    }

    /**
     * 新创建开始时间选择器
     */
    private void newStartSelectDialog() {
        if (mSelectStartTimeDialog == null) {
            mSelectStartTimeDialog = new DateSelectDialog(this);
            // The start date cannot be later than the moment the dialog is created.
            mSelectStartTimeDialog.setMaxTime(System.currentTimeMillis());
            // Both dialogs use the same listener class, and onClickOk tells them apart by
            // reference.
            mSelectStartTimeDialog.setOnItemOnClickListener(new MObsDateSelectListener());

            mSelectStartTimeDialog.setDayEnable(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sso_menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle;
        if(item.getItemId() == R.id.menuSave) {
            isHandle = true;
            save();
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }

    /**
     * 判断是新增还是更新操作
     */
    private void save() {
        // Nothing is sent unless judgeData passes. The body always holds exactly one Work built
        // from the page, and in update mode it carries the existing _id so that the request refers
        // to the entry being edited.
        if(judgeData()) {
            UpdateResumeBodyEntity bodyEntity = new UpdateResumeBodyEntity();
            bodyEntity.setWork(new ArrayList<ResumeInfoEntity.Work>());
            ResumeInfoEntity.Work work = getPageData();
            if(isUpdate()) {
                work.set_id(mWorkEntity.get_id());
            }
            bodyEntity.getWork().add(work);
            if(isUpdate()) {
                mResumeDeleteUpdateHelper.updateResume(mResumeId, bodyEntity, new MOnUpdateResumeListener());
            } else {
                mResumeDeleteUpdateHelper.addResume(mResumeId, bodyEntity, new MOnAddResumeListener());
            }
        }
    }

    /**
     * 获得页面的数据
     */
    private ResumeInfoEntity.Work getPageData() {
        // If a date text fails to parse, the stack trace is printed and the Work is still
        // returned, with the fields after the failing setter left unset.
        ResumeInfoEntity.Work work = null;
        try {
            work = new ResumeInfoEntity.Work();
            work.setBegin(mDataFormat.parse(mTvStartTime.getText().toString()).getTime());
            work.setEnd(mDataFormat.parse(mTvEndTime.getText().toString()).getTime());
            work.setTitle(mEdCompany.getText().toString());
            work.setCity(mEdCity.getText().toString());
            work.setDepartment(mEdDepartment.getText().toString());
            work.setPostName(mEdPosition.getText().toString());
            work.setContent(mEdContent.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return work;
    }

    /**
     * 判断页面数据是否合法
     * @return true -> 合法 false -> 不合法
     */
    private boolean judgeData() {
        // Checks run in this order, and the first failure shows a toast and returns false: start
        // empty, end empty, end before start, company blank, position blank, description blank,
        // description of 6 characters or fewer after trimming. For example, start "2020-05" with
        // end "2020-03" fails. Equal months pass, because only a strictly earlier end is rejected.
        // A 7-character description is the shortest accepted.
        boolean isData = false;
        long startTime = 0;
        long endTime = 0;
        String startText = mTvStartTime.getText().toString();
        String endText = mTvEndTime.getText().toString();

        if((TextUtils.isEmpty(startText))) {
            CToastUtil.toastShort(this, getString(R.string.rcp_please_select_start_time));
        } else if ((TextUtils.isEmpty(endText))) {
            CToastUtil.toastShort(this, getString(R.string.rcp_please_select_end_time));
        } else {
            // A parse failure leaves that time at 0 for the comparison below.
            try {
                startTime = mDataFormat.parse(startText).getTime();
                endTime = mDataFormat.parse(endText).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(endTime < startTime) {
                CToastUtil.toastShort(this, getString(R.string.rcp_end_time_must_be_greater_than_start_time));
            } else if ((TextUtils.isEmpty(mEdCompany.getText().toString().trim()))) {
                CToastUtil.toastShort(this, getString(R.string.rcp_resume_work_please_fill_in_the_company));
            } else if ((TextUtils.isEmpty(mEdPosition.getText().toString().trim()))) {
                CToastUtil.toastShort(this, getString(R.string.rcp_resume_work_please_fill_in_the_position));
            } else if ((TextUtils.isEmpty(mEdContent.getText().toString().trim()))) {
                CToastUtil.toastShort(this, getString(R.string.rcp_resume_work_please_fill_in_the_content));
            } else if(mEdContent.getText().toString().trim().length() <= 6) {
                CToastUtil.toastShort(this, getString(R.string.rcp_resume_work_content_must_be_greater_than_6));
            } else {
                isData = true;
            }
        }
        return isData;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvStartTime) {
            // The dialogs are created lazily in add mode and reused after that.
            newStartSelectDialog();
            mSelectStartTimeDialog.show();
        } else if (id == R.id.tvEndTime) {
            newEndSelectDialog();
            mSelectEndTimeDialog.show();
        } else if (id == R.id.edCity) {
            showPlaceDialog(mEdCity.getText().toString());
        } else if (id == R.id.btDel) {
            del();
        }
    }

    private void showPlaceDialog(String placeStr) {
        // Positions 0, 1 and 2 of the split become province, city and region; empty parts stay
        // null and anything past the third part is ignored. For example, "A-B" gives province A,
        // city B and region null.
        List<String> placeList = getProvince_City(placeStr);
        String province = null;
        String city = null;
        String region = null;

        String currentPlace;
        for (int i = 0; i < placeList.size(); i++) {
            currentPlace = placeList.get(i);
            if (!TextUtils.isEmpty(currentPlace)) {
                if (i == 0) {
                    province = currentPlace;
                } else if (i == 1) {
                    city = currentPlace;
                } else if (i == 2) {
                    region = currentPlace;
                }
            }
        }
        mRecruitmentFilterDialogHelper.showJobPlaceDialog(province, city, region);
    }

    /**
     * 获取省市县数据
     *
     * @param sourceCity 原字符串
     * @return List
     */
    private List<String> getProvince_City(String sourceCity) {
        // String.split drops trailing empty strings, so "A-" yields ["A"], while an empty field
        // yields [""], which leaves all three values null.
        String[] temp = sourceCity.split(SPLIT_PLACE);
        List<String> sourceCityList = new ArrayList<>(Arrays.asList(temp));
        return sourceCityList;
    }

    /**
     * 删除操作
     */
    private void del() {
        // Deleting needs both the resume id and an existing entry; if either is missing the tap
        // does nothing.
        if(mResumeId == null)
            return;

        if(mWorkEntity == null)
            return;

        ResumeDeleteEntity entity = new ResumeDeleteEntity();
        entity.setWork(new ArrayList<ResumeDeleteEntity.ObjectId>());

        ResumeDeleteEntity.ObjectId objectId = new ResumeDeleteEntity.ObjectId(mWorkEntity.get_id());
        entity.getWork().add(objectId);
        // The id is also handed to the listener so that the list page can remove the matching row.
        mResumeDeleteUpdateHelper.deleteResume(mResumeId, entity, new MOnDeleteResumeListener(mWorkEntity.get_id()));
    }

    @Override
    public void onSelectFilter(List<String> list, RecruitmentFilterItf.SelectType selectType) {
        // Only job-place selections are handled; every other type is ignored.
        switch (selectType) {
            case JOB_PLACE:
                handleSelectedPlace(list);
                break;
            default:
                break;
        }
    }

    private void handleSelectedPlace(List<String> list) {
        // Joins the picked levels with "-" and stops at the "no limit" entry, dropping the dash
        // that was already appended. For example, [P, C, no limit] builds "P-C-" and then trims it
        // to "P-C". A "no limit" first entry, or a list that Tools.isListNotNull rejects, leaves
        // the city field empty.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; Tools.isListNotNull(list) && i < list.size(); i++) {
            if (getString(R.string.rcp_common_no_limit).equals(list.get(i))) {
                int index = sb.lastIndexOf(SPLIT_PLACE);
                if (index >= 0) {
                    sb.delete(index, index + 1);
                }
                break;
            }

            sb.append(list.get(i));

            if (i < list.size() -1) {
                sb.append(SPLIT_PLACE);
            }
        }

        mEdCity.setText(sb.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On any OK result the city text is taken from ChoiceCityFragment.getChoiceCityResult for
        // this request code and written into the city field.
        if(resultCode == RESULT_OK) {
            String cityResult = ChoiceCityFragment.getChoiceCityResult(requestCode, resultCode, data);
            mEdCity.setText(cityResult);
        }
    }

    /**
     * 日期选择 DateSelectDialog 监听
     */
    public class MObsDateSelectListener implements DateSelectDialog.OnItemOnClickListener {

        @Override
        public void onClickOk(Dialog dialog) {
            // Both dialogs share this listener, so the dialog reference decides which TextView is
            // updated. Any other dialog is only dismissed.
            if(dialog == mSelectStartTimeDialog) {
                long startTime = mSelectStartTimeDialog.getTime();
                mDate.setTime(startTime);
                String startText = mDataFormat.format(mDate);
                mTvStartTime.setText(startText);
            } else if(dialog == mSelectEndTimeDialog) {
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

    /**
     * 工作描述 字数统计监听
     */
    public class MDesTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the untrimmed length, for example "12/200"; the length filter keeps this at
            // 200 or below.
            mTvCountNumb.setText(s.toString().length() + "/200");
        }
    }

    /**
     * 简历添加监听
     */
    public class MOnAddResumeListener extends ResumeDeleteUpdateHelper.OnAddResumeListener {
        @Override
        protected void onSuccess(ResumeInfoEntity bean) {
            CToastUtil.toastShort(ActivityResumeWorkEdit.this, getString(R.string.rcp_add_success));
            // An add result carries no id, because the list page handles it without matching any
            // row.
            setResult(RESULT_OK, ActivityResumeWorkList.getResultIntent(ActivityResumeWorkList.REQUEST_TYPE_ADD, null));
            finish();
        }

        @Override
        public void onError() {
            // On failure the page stays open, so the user can retry.
            CToastUtil.toastShort(ActivityResumeWorkEdit.this, getString(R.string.rcp_add_error));
        }
    }

    /**
     * 简历更新监听
     */
    public class MOnUpdateResumeListener extends ResumeDeleteUpdateHelper.OnUpdateResumeListener {
        @Override
        public void onSuccess() {
            CToastUtil.toastShort(ActivityResumeWorkEdit.this, getString(R.string.rcp_update_success));
            // Like an add, an update result carries no id.
            setResult(RESULT_OK, ActivityResumeWorkList.getResultIntent(ActivityResumeWorkList.REQUEST_TYPE_UPDATE, null));
            finish();
        }

        @Override
        public void onError() {
            CToastUtil.toastShort(ActivityResumeWorkEdit.this, getString(R.string.rcp_update_error));
        }
    }

    /**
     * 简历删除监听
     */
    public class MOnDeleteResumeListener extends ResumeDeleteUpdateHelper.OnUpdateResumeListener {

        /**
         * The id of the deleted entry, sent back so the list page can find and remove the row
         * locally.
         */
        private String mId;

        public MOnDeleteResumeListener(String id) {
            mId = id;
        }

        @Override
        public void onSuccess() {
            CToastUtil.toastShort(ActivityResumeWorkEdit.this, getString(R.string.rcp_delete_success));
            // The REQUEST_TYPE_REMOVE result must include mId; the list page returns early when
            // the id is null.
            setResult(RESULT_OK, ActivityResumeWorkList.getResultIntent(ActivityResumeWorkList.REQUEST_TYPE_REMOVE, mId));
            finish();
        }

        @Override
        public void onError() {
            CToastUtil.toastShort(ActivityResumeWorkEdit.this, getString(R.string.rcp_delete_error));
        }
    }
}
