/*
 * Edits the job-intention section of a resume: job type, salary, job categories, a main list of
 * wished-for cities and two extra single cities. Values are loaded from the inherited beanResume
 * into fields, shown in text views and edited through filter fragments placed in the
 * frame_job_intention container, or through SelectCityActivity for the main cities. Filter results
 * come back through getSelectDatas and city-picker results through $handleCity$, which is bound by
 * HandleMsg between onCreateView and onDestroy. saveDatas checks the required fields and then
 * serializes a new Will and passes it to updateDatas under the key "will".
 */
package com.dy.sso.resume;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.dy.sdk.activity.SelectCityActivity;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cny.awf.net.http.H;

/**
 * 求职意向信息页面
 */
public class FragmentResumeIntention extends FragmentResumeC implements View.OnClickListener, FragmentResumeCondition.CancelSelectInterface {

    private View rootView;
    private TextView tv_job_type,tv_req_city,tv_req_city2,tv_req_city3,tv_salary,tv_job_name;
    private String str_job_property, str_salary;
    /**
     * str_req_city is only read by the duplicate checks in getSelectDatas; str_req_city2 and
     * str_req_city3 are kept as strings and turned into locations only at save time.
     */
    String str_req_city,str_req_city2,str_req_city3;
    private List<String> jobList;//期望工作
    /**
     * Main wished-for cities, filled from the resume or from the city picker and shown joined in
     * tv_req_city.
     */
    private List<BeanResume.Will.WorkLocation> locationList;//期望城市
    private ImageView iv_del_city2,iv_del_city3;
    private FrameLayout frameLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds before the views are built so that @Mark handlers such as $handleCity$ are
        // registered for as long as the fragment lives; onDestroy undoes it.
        HandleMsg.bind(this);
        rootView = inflater.inflate(R.layout.fragment_resume_job_intention, null);
        // The order matters: bindEvent and initViewDatas touch the views found here, and
        // initViewDatas shows the values that initDatas has just loaded.
        initViews(rootView);
        bindEvent();
        initDatas();
        initViewDatas();
        return rootView;
    }

    private void initViews(View rootView) {
        tv_job_type = (TextView) rootView.findViewById(R.id.tv_resume_job_type);
        tv_req_city = (TextView) rootView.findViewById(R.id.tv_resume_req_city);
        tv_req_city2 = (TextView) rootView.findViewById(R.id.tv_resume_req_city2);
        tv_req_city3 = (TextView) rootView.findViewById(R.id.tv_resume_req_city3);
        iv_del_city2 = (ImageView) rootView.findViewById(R.id.iv_delete_city2);
        iv_del_city3 = (ImageView) rootView.findViewById(R.id.iv_delete_city3);
        tv_salary = (TextView) rootView.findViewById(R.id.tv_resume_salary_range);
        tv_job_name = (TextView) rootView.findViewById(R.id.tv_resume_job_name);

        frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_job_intention);
    }

    private void bindEvent() {
        tv_job_type.setOnClickListener(this);
        tv_req_city.setOnClickListener(this);
        tv_req_city2.setOnClickListener(this);
        tv_req_city3.setOnClickListener(this);
        tv_salary.setOnClickListener(this);
        tv_job_name.setOnClickListener(this);
        iv_del_city2.setOnClickListener(this);
        iv_del_city3.setOnClickListener(this);

        // Lets the condition fragment report cancels to cancelSelectValue; fragmentResumeCondition
        // must already exist on the parent at this point.
        fragmentResumeCondition.setCancelSelectInterface(this);
    }

    private void initDatas() {
        // With no resume, every field stays null and the views are shown empty.
        if (beanResume != null) {
            BeanResume.Will will = beanResume.getWill();
            str_job_property = will.getProperty();
            str_salary = will.getPay();
            jobList = will.getPost();
            locationList = will.getLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HandleMsg.unbind(this);
    }

    /**
     * 已选城市，格式为 省@市@区
     */
    private ArrayList<String> getHasCity(){
        // Builds one string per location for the city picker: province "P", city "C" and district
        // "D" give "P@C@D", and an empty district gives "P@C@". A location with every part empty
        // gives "".
        ArrayList<String> list= new ArrayList<>();
        if (locationList != null) {
            for (int i = 0; i < locationList.size(); i++) {
                String str = "";
                BeanResume.Will.WorkLocation workLocation = locationList.get(i);
                if (!TextUtils.isEmpty(workLocation.getProvince())){
                    str += workLocation.getProvince();
                }
                if (!TextUtils.isEmpty(str)){
                    str += "@";
                }
                if (!TextUtils.isEmpty(workLocation.getCity())) {
                    str += workLocation.getCity();
                }
                if (!TextUtils.isEmpty(str)) {
                    str += "@";
                }
                if (!TextUtils.isEmpty(workLocation.getDistrict())) {
                    str += workLocation.getDistrict();
                }
                list.add(str);
            }
        }
        return list;
    }

    private String cityListToString(List<BeanResume.Will.WorkLocation> list) {
        // Shows only the most specific non-empty part of each location, joined by "、":
        // [{P,C,D},{P2,C2,empty}] gives "D、C2".
        String str = "";
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                BeanResume.Will.WorkLocation workLocation = list.get(i);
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

    private void cityStringToList(List<String> list){
        // Reuses and clears the existing list rather than replacing it. A null input leaves an
        // existing list cleared, or locationList null if there was none.
        if (locationList != null){
            locationList.clear();
        }
        if (list != null){
            if (locationList == null){
                locationList = new ArrayList<>();
            }
            for (int i = 0; i < list.size(); i++) {
                String location = list.get(i);
                BeanResume.Will.WorkLocation workLocation = new BeanResume.Will.WorkLocation();
                // split drops trailing empty parts, so "P@C@" yields only province and city, and
                // the district stays unset. A string with no "@" becomes a province only.
                if (location.contains("@")){
                    String[] locations = location.split("@");
                    if (locations.length >= 1){
                        workLocation.setProvince(locations[0]);
                    }
                    if (locations.length >= 2){
                        workLocation.setCity(locations[1]);
                    }
                    if (locations.length >= 3){
                        workLocation.setDistrict(locations[2]);
                    }
                }else {
                    workLocation.setProvince(location);
                }
                locationList.add(workLocation);
            }
        }
    }

    /**
     * Runs on the main thread for "common_select_city" messages. It replaces the main city list
     * with the parsed strings and redraws the city views.
     */
    @Mark("common_select_city")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $handleCity$(ArrayList<String> list ){
        cityStringToList(list);
        setCityData();
    }

    private void setCityData() {
        String cities = cityListToString(locationList);
        tv_req_city.setText(cities);
        tv_req_city2.setText(str_req_city2);
        tv_req_city3.setText(str_req_city3);
    }

    private void addReqCity(List<BeanResume.Will.WorkLocation> list, String city) {
        // getLocation decides how an extra-city string becomes a location. An empty string, or a
        // null result, adds nothing.
        BeanResume.Will.WorkLocation workLocation = TextUtils.isEmpty(city) ? null : getLocation(city);
        if (workLocation != null) {
            list.add(workLocation);
        }
    }

    private void initViewDatas() {
        tv_job_type.setText(str_job_property);
        tv_salary.setText(str_salary);
        // Joins job categories with "," and stops at the first "不限", which is left out:
        // ["A","B","不限","C"] shows "A,B".
        if (Tools.isListNotNull(jobList)) {
            String str = "";
            for (int i = 0; i < jobList.size(); i++) {
                String s = jobList.get(i);
                if (s.equals("不限")){
                    break;
                }
                if (!TextUtils.isEmpty(str)){
                    str += ",";
                }
                str += s;
            }
            tv_job_name.setText(str);
        } else {
            tv_job_name.setText("");
        }
        setCityData();
        updateCityDelImg();
    }

    private void updateCityDelImg(){
        // A delete icon is shown only while its extra-city slot holds a value, so an empty slot
        // can't be cleared again.
        if (Tools.isStringNull(str_req_city2)){
            iv_del_city2.setVisibility(View.GONE);
        }else {
            iv_del_city2.setVisibility(View.VISIBLE);
        }
        if (Tools.isStringNull(str_req_city3)){
            iv_del_city3.setVisibility(View.GONE);
        }else {
            iv_del_city3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void saveDatas(String rId) {
        // The checks run in order, and only the first missing field is reported by toast. Job type
        // is checked by its field and the others by their trimmed displayed text; nothing is sent
        // until all four are filled.
        this.rId = rId;
        if (Tools.isStringNull(str_job_property)) {
            CToastUtil.toastShort(H.CTX, "请先填写职位类型");
        } else if (Tools.isStringNull(tv_req_city.getText().toString().trim())) {
            CToastUtil.toastShort(H.CTX, "请先填写期望城市");
        } else if (Tools.isStringNull(tv_salary.getText().toString().trim())) {
            CToastUtil.toastShort(H.CTX, "请先填写薪资范围");
        } else if (Tools.isStringNull(tv_job_name.getText().toString().trim())) {
            CToastUtil.toastShort(H.CTX, "请先填写职位类别");
        } else {
            updateResumenInfo();
        }
    }

    @Override
    public void getSelectDatas(String curKey, String value) {
        // curKey is the label passed to showFilterFragment in onClick. Unknown keys change
        // nothing, but the views are still redrawn.
        switch (curKey) {
            case "工作性质":
                str_job_property = value;
                break;
            case "薪资":
                str_salary = value;
                break;
            case "职位类别":
                // A value such as "," splits into an empty array, so the previous jobList is kept.
                String[] array = value.split(",");
                if (array.length > 0) {
                    jobList = new ArrayList<>(Arrays.asList(array));
                }
                for (int i = 0; i < jobList.size(); i++) {
                    // ["A","不限","B"] becomes ["A"], which matches what initViewDatas displays.
                    if (jobList.get(i).equals("不限")){
                        // 去掉“不限”及其后的所有项
                        while (jobList.size() > i) {
                            jobList.remove(i);
                        }
                        break;
                    }
                }
                break;
            case "期望城市":
                // A city already held in another slot is refused with a toast and the slot keeps
                // its old value. The three slot cases apply the same check to the other two slots.
                if (value.equals(str_req_city2) || value.equals(str_req_city3)) {
                    CToastUtil.toastShort(H.CTX, "您已选择该城市");
                } else {
                    str_req_city = value;
                }
                break;
            case "期望城市2":
                if (value.equals(str_req_city) || value.equals(str_req_city3)) {
                    CToastUtil.toastShort(H.CTX, "您已选择该城市");
                } else {
                    str_req_city2 = value;
                }
                break;
            case "期望城市3":
                if (value.equals(str_req_city) || value.equals(str_req_city2)) {
                    CToastUtil.toastShort(H.CTX, "您已选择该城市");
                } else {
                    str_req_city3 = value;
                }
                break;
        }
        // Redraws every view, including the delete icons, after any selection.
        initViewDatas();
    }

    @Override
    public int getReplaceId() {
        return R.id.frame_job_intention;
    }

    private void updateResumenInfo(){
        // Builds a fresh Will from the current fields. The main cities are copied into a new list
        // so that appending the two extra cities leaves locationList unchanged.
        BeanResume.Will will = new BeanResume.Will();
        will.setPay(str_salary);
        List<BeanResume.Will.WorkLocation> locations = new ArrayList<>();
        if (locationList != null) {
            locations.addAll(locationList);
        }
        addReqCity(locations, str_req_city2);
        addReqCity(locations, str_req_city3);
        will.setLocation(locations);
        will.setProperty(str_job_property);
        will.setPost(jobList);
        updateDatas("will", GsonUtil.toJson(will));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_resume_job_type) {
            showFilterFragment(R.id.frame_job_intention, 2, "工作性质", str_job_property);
        } else if (id == R.id.tv_resume_salary_range) {
            showFilterFragment(R.id.frame_job_intention, 2, "薪资", str_salary);
        } else if (id == R.id.tv_resume_job_name) {
            // The category picker needs the frame shown and the current categories set before it
            // opens. cancelSelectValue hides the frame again.
            frameLayout.setVisibility(View.VISIBLE);
            setCurSelectJobValue(jobList,"职位类别");
            showFilterFragment(R.id.frame_job_intention, 1, "职位类别", null);
        } else if (id == R.id.tv_resume_req_city) {
            // Passes the already-chosen cities in "province@city@district" form. A new selection
            // is applied by $handleCity$.
            startActivity(SelectCityActivity.getJumpIntent(getContext(),getHasCity()));
        } else if (id == R.id.tv_resume_req_city2) {
            showFilterFragment(R.id.frame_job_intention, 1, "期望城市2", str_req_city2);
        } else if (id == R.id.tv_resume_req_city3) {
            showFilterFragment(R.id.frame_job_intention, 1, "期望城市3", str_req_city3);
        } else if (id == R.id.iv_delete_city2) {
            // Clears both the view and the field. The field is what updateResumenInfo reads when
            // it adds the extra cities.
            tv_req_city2.setText(null);
            str_req_city2 = null;
            updateCityDelImg();
        } else if (id == R.id.iv_delete_city3) {
            tv_req_city3.setText(null);
            str_req_city3 = null;
            updateCityDelImg();
        }
    }

    @Override
    public void cancelSelectValue(boolean isHideThis) {
        // With false, the filter fragment and its frame stay shown.
        if (isHideThis) {
            hideFilterFragment();
            frameLayout.setVisibility(View.GONE);
        }
    }
}
