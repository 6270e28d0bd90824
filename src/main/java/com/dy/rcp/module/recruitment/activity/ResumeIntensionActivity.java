/*
 * Lets the user edit a resume's job-intention section, which holds job nature, desired cities,
 * salary range and job categories, and saves it. The four text views act as pickers. onClick
 * records mDialogType and opens either a RecruitmentFilterDialogHelper dialog or
 * SelectCityActivity. Choices come back through onSelectFilter or the "common_select_city"
 * handler, which rewrite the texts and mLocationList. saveData reads the texts back into a new
 * Will and posts it under the "will" key, and ObsResumeIntensionInfo handles the dialog, the
 * toasts and finishing. Categories travel as a comma-joined string, while cities travel through
 * mLocationList because their display text keeps only one level per location.
 */
package com.dy.rcp.module.recruitment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.ResumeAndUsrEntity;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.SelectCityActivity;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.recruitment.data.RecruitmentFilterDialogHelper;
import com.dy.sdk.utils.recruitment.data.RecruitmentGetDataHelper;
import com.dy.sdk.utils.recruitment.data.itf.RecruitmentFilterItf;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResumeIntensionActivity extends KxBaseActivity implements View.OnClickListener, RecruitmentFilterItf.OnRecruitmentFilterSelectListener {

    public static final String KEY_RESUME = "resume";

    /**
     * These codes only choose which dialog initSelectDialog opens. TYPE_REQ_CITY is recorded, but
     * the city picker is a separate activity, so initSelectDialog has no case for it.
     */
    private static final int TYPE_JOB_TYPE = 1; //工作性质
    private static final int TYPE_REQ_CITY = 2; //期望城市
    private static final int TYPE_SALARY_RANGE = 3; // 薪资范围
    private static final int TYPE_JOB_CATEGORY = 4; //期望职业

    private TextView mTvResumeJobType;
    private TextView mTvResumeReqCity;
    private TextView mTvResumeSalaryRange;
    private TextView mTvResumeJobCategory;

    private ResumeAndUsrEntity mResumeAndUsrEntity;
    private RecruitmentFilterDialogHelper mRecruitmentFilterDialogHelper;
    private Map<String, List<String>> mTagEntityMap = new HashMap<>();

    /**
     * Refilled from each POSITION_CLASS pick to build the displayed text. saveData parses the text
     * view, not this list.
     */
    private List<String> mJobCategoryList = new ArrayList<>(); // 期望岗位，TYPE_JOB_CATEGORY使用
    /**
     * Taken from the loaded will and replaced on each city pick by cityStringToList. saveData
     * sends this list itself; the city text only decides whether it is sent. It stays null when
     * the resume has no will section.
     */
    private List<ResumeInfoEntity.Will.WorkLocation> mLocationList; // 期望城市，TYPE_REQ_CITY使用

    private int mDialogType;
    private LoadingDialog mLoadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_resume_intension);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mTvResumeJobType = (TextView) findViewById(R.id.tvResumeJobType);
        mTvResumeReqCity = (TextView) findViewById(R.id.tvResumeReqCity);
        mTvResumeSalaryRange = (TextView) findViewById(R.id.tvResumeSalaryRange);
        mTvResumeJobCategory = (TextView) findViewById(R.id.tvResumeJobCategory);
    }

    private void initListener() {
        mTvResumeJobType.setOnClickListener(this);
        mTvResumeReqCity.setOnClickListener(this);
        mTvResumeSalaryRange.setOnClickListener(this);
        mTvResumeJobCategory.setOnClickListener(this);
    }

    private void initData() {
        mResumeAndUsrEntity = (ResumeAndUsrEntity) getIntent().getSerializableExtra(KEY_RESUME);
        // The filter helper is needed by the pickers even when the resume has no will section yet.
        mRecruitmentFilterDialogHelper = new RecruitmentFilterDialogHelper(this, new RecruitmentGetDataHelper(this));
        mRecruitmentFilterDialogHelper.setRecruitmentFilterSelectListener(this); //dialog选中数据
        // Without a resume or will section the four views stay empty, but the pickers still work
        // because the helper was set up above.
        if (mResumeAndUsrEntity.getResume() != null && mResumeAndUsrEntity.getResume().getWill() != null) {
            ResumeInfoEntity.Will will = mResumeAndUsrEntity.getResume().getWill();
            mLocationList = will.getLocation();
            String jobTypeStr = will.getProperty() == null ? "" : will.getProperty();
            String reqCityStr = getReqCity(mLocationList);
            String salaryRangeStr = will.getPay() == null ? "" : will.getPay();
            String jobCategoryStr = getJobCategory(will.getPost());
            mTvResumeJobType.setText(jobTypeStr);
            mTvResumeReqCity.setText(reqCityStr);
            mTvResumeSalaryRange.setText(salaryRangeStr);
            mTvResumeJobCategory.setText(jobCategoryStr);
        }
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tvResumeJobType) {
            mDialogType = TYPE_JOB_TYPE;
            initSelectDialog();
        } else if (vId == R.id.tvResumeReqCity) {
            mDialogType = TYPE_REQ_CITY;
            // The city picker returns its result asynchronously through $handleCity$ rather than
            // onSelectFilter. getHasCity passes the current cities as province@city@district
            // strings for preselection.
            startActivity(SelectCityActivity.getJumpIntent(ResumeIntensionActivity.this, getHasCity()));
        } else if (vId == R.id.tvResumeSalaryRange) {
            mDialogType = TYPE_SALARY_RANGE;
            initSelectDialog();
        } else if (vId == R.id.tvResumeJobCategory) {
            mDialogType = TYPE_JOB_CATEGORY;
            initSelectDialog();
        }
    }


    /**
     * A new Will is built, so each empty field leaves its property unset instead of carrying over
     * the loaded value. Each non-empty field is copied from its text view.
     */
    private void saveData() {
        ResumeInfoEntity.Will will = new ResumeInfoEntity.Will();
        String salaryRangeStr = mTvResumeSalaryRange.getText().toString().trim();
        String jobTypeStr = mTvResumeJobType.getText().toString().trim();
        String jobCategoryStr = mTvResumeJobCategory.getText().toString().trim();
        String reqCityStr = mTvResumeReqCity.getText().toString().trim();
        if (!TextUtils.isEmpty(salaryRangeStr)) {
            will.setPay(salaryRangeStr);
        }
        if (!TextUtils.isEmpty(jobTypeStr)) {
            will.setProperty(jobTypeStr);
        }
        if (!TextUtils.isEmpty(reqCityStr)) {
            // The location is taken from mLocationList rather than parsed from the text, because
            // the text shows only the most specific level of each location.
            will.setLocation(mLocationList);
        }
        if (!TextUtils.isEmpty(jobCategoryStr)) {
            List<String> jobList = null;
            // The text is split on the comma that getJobCategory joins with. For example,
            // "IT,软件,Java" becomes a three-entry post list.
            String[] array = jobCategoryStr.split(",");
            if (array.length > 0) {
                jobList = new ArrayList<>(Arrays.asList(array));
            }

            for (int i = 0; i < jobList.size(); i++) {
                if (jobList.get(i).equals("不限")) {
                    for (int j = i; j < jobList.size(); j++) {
                        jobList.remove(j);
                    }
                    break;
                }
            }
            will.setPost(jobList);
        }
        // The whole serialized Will is wrapped under the "will" key, using the same raw JSON
        // composition as getRequestBody.
        HttpDataGet<CommonBean> httpDataGet = RcpApiService.getApi().updateResume(Dysso.getToken(), mResumeAndUsrEntity.getResume().get_id(),
                getRequestBody("will", GsonUtil.toJson(will)));
        httpDataGet.register(new ObsResumeIntensionInfo());
        httpDataGet.execute();
    }

    //直接拼成json
    private String getRequestBody(String tag, String value) {
        return "{\"" + tag + "\":" + value + "}";
    }

    /**
     * Each dialog is opened with the current text as its preselection. The text is read at click
     * time, so earlier picks are reflected.
     */
    private void initSelectDialog() {
        String selectStr;
        switch (mDialogType) {
            case TYPE_JOB_TYPE:
                selectStr = mTvResumeJobType.getText().toString().trim();
                mRecruitmentFilterDialogHelper.showJobNatureDialog(selectStr);
                break;
            case TYPE_SALARY_RANGE:
                selectStr = mTvResumeSalaryRange.getText().toString().trim();
                mRecruitmentFilterDialogHelper.showSalaryDialog(selectStr);
                break;
            case TYPE_JOB_CATEGORY:
                // Up to three comma-separated levels are passed to the dialog; extra parts are
                // ignored. Example: "IT,软件" opens with ("IT", "软件", null). Empty text splits to
                // [""], so the first level is passed as "".
                String[] jobArray = mTvResumeJobCategory.getText().toString().trim().split(",");
                if (jobArray.length == 1) {
                    mRecruitmentFilterDialogHelper.showPositionClassDialog(jobArray[0], null, null);
                } else if (jobArray.length == 2) {
                    mRecruitmentFilterDialogHelper.showPositionClassDialog(jobArray[0], jobArray[1], null);
                } else if (jobArray.length >= 3 && jobArray.length > 0) {
                    mRecruitmentFilterDialogHelper.showPositionClassDialog(jobArray[0], jobArray[1], jobArray[2]);
                } else {
                    mRecruitmentFilterDialogHelper.showPositionClassDialog(null, null, null);
                }
                break;
        }
    }

    /**
     * Joins each location's most specific non-empty level with "、". Example: [广东/深圳/南山, 北京 with
     * only a province] gives "南山、北京". A null or empty list gives "".
     */
    private String getReqCity(List<ResumeInfoEntity.Will.WorkLocation> list) {
        String str = "";
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ResumeInfoEntity.Will.WorkLocation workLocation = list.get(i);
                if (!TextUtils.isEmpty(str)) {
                    str += "、";
                }
                if (!TextUtils.isEmpty(workLocation.getDistrict())) {
                    str += workLocation.getDistrict();
                } else if (!TextUtils.isEmpty(workLocation.getCity())) {
                    str += workLocation.getCity();
                } else if (!TextUtils.isEmpty(workLocation.getProvince())) {
                    str += workLocation.getProvince();
                }
            }
        }
        return str;
    }

    /**
     * Joins entries with commas, and a "不限" entry ends the text, as the inline comment notes.
     * Example: ["IT", "软件", "不限", "x"] gives "IT,软件". A leading "不限" gives "".
     */
    private String getJobCategory(List<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuilder jobCatStrBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i);
            if (str.equals("不限")) {
                break; // 遇到不限即停止拼接
            }
            if (!TextUtils.isEmpty(jobCatStrBuilder.toString())) {
                jobCatStrBuilder.append(",");
            }
            jobCatStrBuilder.append(str);
        }
        return jobCatStrBuilder.toString().trim();
    }

    /**
     * A single dialog is created lazily and reused. If it is already showing, only its message
     * changes.
     */
    private void showLoading(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, message);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog.setMessage(message);
        }
    }

    private void hideLoading() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public static Intent getStartIntent(Context context, ResumeAndUsrEntity resumeAndUsrEntity) {
        Intent intent = new Intent(context, ResumeIntensionActivity.class);
        intent.putExtra(KEY_RESUME, resumeAndUsrEntity);
        return intent;
    }

    private List<String> getTagList(String key) {
        List<String> list = new ArrayList<>();
        if (mTagEntityMap != null) {
            List<String> tagList = mTagEntityMap.get(key);
            if (tagList != null && tagList.size() != 0) {
                for (int i = 0; i < tagList.size(); i++) {
                    String str = tagList.get(i);
                    if (str != null && !str.contains("不限")) { //过滤掉“不限”
                        list.add(str);
                    }
                }
            }
        }
        return list;
    }

    //获取已经有的城市
    private ArrayList<String> getHasCity() {
        // Encodes each location as province@city@district, the form cityStringToList parses.
        // Example: 广东/深圳/南山 gives "广东@深圳@南山". A province-only 北京 gives "北京@@", and split("@")
        // drops the trailing empty parts, so it parses back as a province only.
        ArrayList<String> cityList = new ArrayList<>();
        if (mLocationList != null) {
            for (int i = 0; i < mLocationList.size(); i++) {
                String city = "";
                ResumeInfoEntity.Will.WorkLocation workLocation = mLocationList.get(i);
                if (!TextUtils.isEmpty(workLocation.getProvince())) {
                    city += workLocation.getProvince();
                }
                if (!TextUtils.isEmpty(city)) {
                    city += '@';
                }
                if (!TextUtils.isEmpty(workLocation.getCity())) {
                    city += workLocation.getCity();
                }
                if (!TextUtils.isEmpty(city)) {
                    city += '@';
                }
                if (!TextUtils.isEmpty(workLocation.getDistrict())) {
                    city += workLocation.getDistrict();
                }
                cityList.add(city);
            }
        }
        return cityList;
    }


    /**
     * Receives the city picker's result, matched by this mark. Running on the main thread lets it
     * update the view directly. The list is rebuilt before the text so the text matches what
     * saveData will send.
     */
    @Mark("common_select_city")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $handleCity$(ArrayList<String> result) {
        cityStringToList(result);
        mTvResumeReqCity.setText(cityListToString(mLocationList));
    }

    /**
     * Uses the same format as getReqCity, so the text after a pick looks like the text shown at
     * load.
     */
    private String cityListToString(List<ResumeInfoEntity.Will.WorkLocation> list) {
        String str = "";
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ResumeInfoEntity.Will.WorkLocation workLocation = list.get(i);
                if (!TextUtils.isEmpty(str)) {
                    str += "、";
                }
                if (!TextUtils.isEmpty(workLocation.getDistrict())) {
                    str += workLocation.getDistrict();
                } else if (!TextUtils.isEmpty(workLocation.getCity())) {
                    str += workLocation.getCity();
                } else if (!TextUtils.isEmpty(workLocation.getProvince())) {
                    str += workLocation.getProvince();
                }
            }
        }
        return str;
    }


    /**
     * Reuses the existing list when there is one, clearing it in place; otherwise it creates a new
     * list when input arrives. A null input leaves an existing list empty. Example: "广东@深圳" sets
     * province and city and leaves district unset.
     */
    private void cityStringToList(List<String> citys) {
        if (mLocationList != null) {
            mLocationList.clear();
        }
        if (citys != null) {
            if (mLocationList == null) {
                mLocationList = new ArrayList<>();
            }
            for (int i = 0; i < citys.size(); i++) {
                String cityStr = citys.get(i);
                ResumeInfoEntity.Will.WorkLocation workLocation = new ResumeInfoEntity.Will.WorkLocation();
                if (cityStr.contains("@")) {
                    String[] cityArray = cityStr.split("@");
                    if (cityArray.length >= 1) {
                        workLocation.setProvince(cityArray[0]);
                    }
                    if (cityArray.length >= 2) {
                        workLocation.setCity(cityArray[1]);
                    }
                    if (cityArray.length >= 3) {
                        workLocation.setDistrict(cityArray[2]);
                    }
                } else {
                    workLocation.setProvince(cityStr); // 没有@时整串放入省级别
                }
                mLocationList.add(workLocation);
            }
        }
    }


    @Override
    public void onSelectFilter(List<String> result, RecruitmentFilterItf.SelectType selectType) {
        // An empty or null pick is ignored, so the current text stays. Job nature and salary take
        // only the first item.
        if (result == null || result.isEmpty()) return;
        switch (selectType) {  //根据选中类型回填内容
            case JOB_NATURE://职位性质
                mTvResumeJobType.setText(result.get(0));
                break;
            case SALARY://薪资待遇
                mTvResumeSalaryRange.setText(result.get(0));
                break;
            case POSITION_CLASS://职位分类
                if (result != null) {
                    if (mJobCategoryList == null) {
                        mJobCategoryList = new ArrayList<>();
                    } else {
                        mJobCategoryList.clear();
                    }
                    // The category list is replaced, not appended to, so each pick fully defines
                    // the categories. Because getJobCategory formats the display, entries from
                    // "不限" onward do not appear.
                    mJobCategoryList.addAll(result);
                    mTvResumeJobCategory.setText(getJobCategory(mJobCategoryList));
                }
                break;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rcp_menu_save, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Drives the save's lifecycle on screen. onBegin shows the saving dialog and onComplete hides
     * it. onError toasts the failure with the server message appended. onNext toasts success, sets
     * RESULT_OK and closes the screen.
     */
    class ObsResumeIntensionInfo extends ObserverAdapter<CommonBean> {
        @Override
        public void onNext(CommonBean model) {
            super.onNext(model);
            CToastUtil.toastShort(ResumeIntensionActivity.this, getString(R.string.rcp_common_saved));
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading(getString(R.string.rcp_common_saving));
        }


        @Override
        public void onError(int errCode, String errMessage) {
            super.onError(errCode, errMessage);
            CToastUtil.toastShort(ResumeIntensionActivity.this, getString(R.string.rcp_common_save_failed_reason) + errMessage);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }
    }
}
