/*
 * Base class for resume section fragments that owns one picker fragment and one request helper
 * shared with subclasses. onCreate places the picker in the container from getReplaceId and reads
 * the resume and user objects from the fragment arguments, which must be set. showFilterFragment
 * opens the picker and registers this fragment as its listener, so a choice returns through
 * getSelectValue to the subclass's getSelectDatas. Helper methods split separator-joined place
 * strings into a list or a work location object.
 */
package com.dy.sso.resume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dy.sdk.fragment.ChoiceCityFragment;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 简历fragment基类，管理筛选相关的fragment
 */
public abstract class FragmentResumeC extends Fragment implements FragmentResumeCondition.SelectValueInterface {
    protected FragmentResumeCondition fragmentResumeCondition;
    protected UpdateResume updateResume;
    /**
     * Argument keys read in onCreate; callers put the BeanResume and Usr objects under them.
     */
    public static String KEY_BEAN_RESUME = "BeanResumeKey";
    public static String KEY_BEAN_USR = "Usr";
    protected BeanResume beanResume;
    protected String rId;
    protected NewUserData.Data.Usr usr;
    protected String curKey;
    /**
     * Picker modes: SELECT_OTHER leads to setDatas, SELECT_MORE to setMoreDatas.
     */
    protected final int SELECT_OTHER = 1;
    protected final int SELECT_MORE = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the arguments are read, using the subclass container id; a container id of
        // 0 skips the picker.
        initConditionFragment(getReplaceId());

        beanResume = (BeanResume) getArguments().getSerializable(KEY_BEAN_RESUME);
        usr = (NewUserData.Data.Usr) getArguments().getSerializable(KEY_BEAN_USR);
    }

    /**
     * 初始化筛选fragment
     * @param replaceId fragment的容器id
     *                  0则为空，不做更改
     */
    protected void initConditionFragment(int replaceId){
        if(replaceId != 0){
            if (fragmentResumeCondition == null)
                fragmentResumeCondition = new FragmentResumeCondition();

            // commit is asynchronous, so the picker is attached on a later main-thread pass.
            getActivity().getSupportFragmentManager().beginTransaction().replace(replaceId, fragmentResumeCondition).commit();
        }
    }

    /**
     * 获取UpdateResume对象，已存在时复用并更新activity和url
     * @param activity 为了无论何时都保证获取可利用的activity，如果有多次加载网络活动的，则需要添加显示加载，取消加载dialog
     *                 否者直接传递null
     * @param url  复用对象，所以更新URL
     */
    protected UpdateResume getUpdateResume(Activity activity, String url){
        // One instance per fragment is kept and pointed at new targets, so a later activity, url
        // or callback replaces the earlier one for every request that follows.
        if(updateResume == null){
            updateResume = new UpdateResume(activity, url);
        } else{
            updateResume.setActivity(activity);
            updateResume.setUrl(url);
        }
        return updateResume;
    }

    /**
     * 更新简历数据
     */
    protected void updateDatas(String key, String jsonValue){
        // Sends one keyed part of the resume for the id in rId, which must already be set.
        String url = Config.getUpdateResumeUrl(Dysso.getToken(), rId);
        updateResume = getUpdateResume(getActivity(), url);
        updateResume.startRequest(key, jsonValue);
    }

    /**
     * 多选记得将类型设置进去，并进行初始化
     */
    protected void setCurSelectJobValue(List<String> list, String curKey){
        fragmentResumeCondition.setCurSelValue(list, curKey);
    }

    /**
     * 显示筛选条件
     * @param replaceId fragment的容器id
     * @param selectType selectType设置选择的操作类型
     * @param curKeyType 当前类型（如，性别）
     * @param curValue 当前值
     */
    protected void showFilterFragment(int replaceId, int selectType, String curKeyType, String curValue){
        curKey = curKeyType;
        if (fragmentResumeCondition == null)
            fragmentResumeCondition = new FragmentResumeCondition();

        // Replacing and then showing makes the picker visible again after hideFilterFragment has
        // hidden it.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(replaceId, fragmentResumeCondition)
                .show(fragmentResumeCondition)
                .commit();

        // Listener and values go to the same instance the transaction holds, after commit is
        // queued.
        fragmentResumeCondition.setSelectValueInterface(this);
        if(SELECT_OTHER == selectType){
            fragmentResumeCondition.setDatas(curKeyType, curValue);
        } else if(SELECT_MORE == selectType){
            fragmentResumeCondition.setMoreDatas(curKeyType, curValue);
        }
    }

    protected void hideFilterFragment(){
        // Creates an instance if none exists, so hide is never given null.
        if(fragmentResumeCondition == null){
            fragmentResumeCondition = new FragmentResumeCondition();
        }

        getActivity().getSupportFragmentManager().beginTransaction()
                .hide(fragmentResumeCondition)
                .commit();
    }

    /**
     * 获取所有有效省市的组合对象
     * @param source 全段城市组合
     * @return 除去无效市的剩余有效有市
     */
    protected List<String> getProvince_City(String source) {
        // Keeps at most the first two parts and drops empty ones: 广东-深圳-南山 gives [广东, 深圳], 广东
        // gives [广东], and an empty string gives an empty list because split returns one empty
        // part.
        String[] temp = source.split(ChoiceCityFragment.getSplit());
        Log.e("temp", Arrays.toString(temp) );
        String province;
        String city;
        List<String> sourceCity = new ArrayList<>();

        if(temp.length == 0){
            province = "";
            city = "";
        } else if(temp.length >= 2){
            province = temp[0];
            city = temp[1];
        } else{
            province = temp[0];
            city = "";
        }

        if(!Tools.isStringNull(province)){
            sourceCity.add(province);
        }
        if(!Tools.isStringNull(city)){
            sourceCity.add(city);
        }

        return sourceCity;
    }

    /**
     * 构建意向工作地点
     * @param source 所选内容
     * @return 如果拆分结果为空则返回null，否者返回构建的对象
     */
    protected BeanResume.Will.WorkLocation getLocation(String source) {
        String[] temp = source.split(ChoiceCityFragment.getSplit());
        String province;
        String city;
        BeanResume.Will.WorkLocation location;


        // 设置意向地点
        if(temp.length == 0){
            location = null;
        } else {
            if (temp.length >= 2) {
                province = temp[0];
                city = temp[1];
            } else {
                province = temp[0];
                city = "";
            }
            location = new BeanResume.Will.WorkLocation();
            location.setProvince(province);
            location.setCity(city);
        }

        return location;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(updateResume != null){
            // Releases the activity held by the shared request helper once the view is gone.
            updateResume.clearActivityReference();
        }
    }

    /**
     * 设置显示UI所显示的内容
     */
    public abstract void getSelectDatas(String strClickKey, String showValue);

    /**
     * 对Fragment执行保存操作
     * @param rId 简历ID
     */
    public abstract void saveDatas(String rId);

    /**
     * 获取要替换的ID
     * @return　当需要进行筛选操作时，返回筛选的容器的ID
     */
    public abstract int getReplaceId();

    @Override
    public void getSelectValue(String selectKey, String showValue) {
        // Passes the picker's choice to the subclass, which stores it and redraws.
        getSelectDatas(selectKey, showValue);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the picker can handle activities it started.
        if (fragmentResumeCondition != null)
            fragmentResumeCondition.onActivityResult(requestCode, resultCode, data);
    }
}
