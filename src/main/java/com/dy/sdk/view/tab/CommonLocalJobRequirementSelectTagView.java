/*
 * Shows a bar of three tabs for location, position and requirements, and tapping a tab opens its
 * drop-down popup below the bar. The location and position popups are built on the first tap, and
 * each starts one HTTP load whose observer turns the response into a level-1 list plus level-2 and
 * level-3 maps for that popup. Selections from each popup are stored in per-tab fields, and after
 * every select or reset all three current selections are passed together to the
 * OnTagSelectListener. A dismiss listener unchecks the tab whose popup closed. The location
 * response is kept in mTagData, which the public getters use to map names to own keys and to
 * return a params map, falling back to the requirements popup's data when it is absent.
 */
package com.dy.sdk.view.tab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.sdk.R;
import com.dy.sdk.api.CommonAPIService;
import com.dy.sdk.entity.CommonLoadPageEntity;
import com.dy.sdk.entity.CommonLoadSearchTagEntity;
import com.dy.sdk.entity.independent.CommonConditionsTagEntity;
import com.dy.sdk.entity.independent.CommonLoadPageItemEntity;
import com.dy.sdk.entity.independent.CommonSearchTagEntity;
import com.dy.sdk.view.tab.windows.CommonRecruitConditionsWindow;
import com.dy.sdk.view.tab.windows.CommonThreeTagSelectWindow;
import com.dy.sdk.view.tab.windows.adapter.entity.CommonSelectTagEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 地点、职位、要求的标签选择视图
 */
public class CommonLocalJobRequirementSelectTagView extends FrameLayout implements View.OnClickListener {
    /**
     * Tab children found by id in the inflated layout: tagChild1 is location, tagChild2 position,
     * tagChild3 requirements; onClick and the dismiss listener rely on this pairing.
     */
    private CommonTagChildView mTagChild1;
    private CommonTagChildView mTagChild2;
    private CommonTagChildView mTagChild3;
    // 一级地点/二级地点/三级地点
    private List<String> mSelectLocalData;
    // 一级职位/二级职位/三级职位
    private List<String> mSelectPositionData;
    // 要求的选择数据
    private Map<String, List<String>> mSelectConditionsData;
    /**
     * Each popup stays null until its tab is first tapped, then is reused, which is why
     * setLocalData and the getters null-check them.
     */
    private CommonThreeTagSelectWindow mLocalWindow;
    private CommonThreeTagSelectWindow mPositionWindow;
    private CommonRecruitConditionsWindow mConditionsWindows;
    /**
     * Whole location response, set in ObsLoadLocalData.onNext; null until the location popup has
     * loaded once.
     */
    private CommonLoadSearchTagEntity mTagData;

    public CommonLocalJobRequirementSelectTagView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here with null attrs, so initView runs exactly once
     * on either path.
     */
    public CommonLocalJobRequirementSelectTagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        // Inflated with a null parent, so the layout root's own layout_ attributes are ignored and
        // addView gives it this FrameLayout's default params.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_view_local_job_requirement_layout, null, false);
        addView(rootView);

        // findViewById searches this view's own tree, so these lookups only succeed after the root
        // has been added above.
        mTagChild1 = (CommonTagChildView) findViewById(R.id.tagChild1);
        mTagChild2 = (CommonTagChildView) findViewById(R.id.tagChild2);
        mTagChild3 = (CommonTagChildView) findViewById(R.id.tagChild3);

        // Default labels; the location and position onReset handlers restore these same strings
        // after a selection replaced them.
        mTagChild1.setTagText("地点");
        mTagChild2.setTagText("职位");
        mTagChild3.setTagText("要求");

        // 点击事件
        mTagChild1.setOnClickListener(this);
        mTagChild2.setOnClickListener(this);
        mTagChild3.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to a fixed dimension with EXACTLY, whatever the parent asked; the width
        // spec is passed through unchanged.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) getContext().getResources().getDimension(R.dimen.common_select_tag_height), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        // Only the three tab ids are handled; a click from any other view does nothing.
        int id = v.getId();
        if (id == R.id.tagChild1) {
            // 点击地点
            showLocalWindow();
        } else if (id == R.id.tagChild2) {
            // 点击职位
            showPositionWindow();
        } else if (id == R.id.tagChild3) {
            // 点击要求
            showConditionsWindow();
        }
    }

    /**
     * May stay null; every notify site checks it first.
     */
    private OnTagSelectListener mTagSelectListener;

    public void setTagSelectListener(OnTagSelectListener selectListener) {
        this.mTagSelectListener = selectListener;
    }

    /**
     * 点击要求
     */
    private void showConditionsWindow() {
        // Built once; later taps reuse the same instance, so its state survives between openings.
        if (mConditionsWindows == null) {
            mConditionsWindows = new CommonRecruitConditionsWindow(getContext());
            mConditionsWindows.setCheckTagListener(new MCheckTagListener());
            mConditionsWindows.setOnDismissListener(new OnMDismissListener(mConditionsWindows));
        }
        // Tapping the tab while its popup is open closes it; the dismiss then triggers
        // OnMDismissListener, which unchecks this tab.
        if (mConditionsWindows.isShowing()) {
            mConditionsWindows.dismiss();
        } else {
            // Only this tab gets the check color and the other two get the uncheck color; the
            // other popups are not dismissed here.
            mTagChild3.check();
            mTagChild1.setColorUnCheck();
            mTagChild2.setColorUnCheck();
            mTagChild3.setColorCheck();
            // Anchored to the whole bar, so the popup drops below the full row rather than below
            // the tapped tab.
            mConditionsWindows.showAsDropDown(this);
        }
    }

    /**
     * Callbacks from the requirements popup: a confirmed choice or a reset.
     */
    class MCheckTagListener implements CommonRecruitConditionsWindow.OnCheckTagListener {
        @Override
        public void onCheck(Map<String, List<String>> map) {
            mConditionsWindows.dismiss();
            // The popup's map is stored by reference and replaces any earlier conditions.
            mSelectConditionsData = map;

            if (mTagSelectListener != null) {
                mTagSelectListener.onSelectTag(mSelectLocalData, mSelectPositionData, mSelectConditionsData);
            }
        }

        @Override
        public void onReset() {
            // Cleared in place rather than replaced, so the listener receives the same, now empty,
            // map object; if nothing was ever chosen it stays null.
            if (mSelectConditionsData != null) {
                mSelectConditionsData.clear();
            }
            // Only the color is reset; the requirements tab's text is never changed on select, so
            // there is no label to restore.
            mTagChild3.setColorUnCheck();
            mConditionsWindows.dismiss();
            if (mTagSelectListener != null) {
                mTagSelectListener.onSelectTag(mSelectLocalData, mSelectPositionData, mSelectConditionsData);
            }
        }
    }

    /**
     * 点击职位
     */
    private void showPositionWindow() {
        // The position request is created and run only here, on the first tap, so the data is
        // fetched once for the life of this view.
        if (mPositionWindow == null) {
            mPositionWindow = new CommonThreeTagSelectWindow(getContext());
            mPositionWindow.setOnDismissListener(new OnMDismissListener(mPositionWindow));
            mPositionWindow.setLocalWindowSelectListener(new MPositionWindowSelectListener());
            // 加载职位数据
            HttpDataGet<CommonLoadPageEntity> loadPositionData = CommonAPIService.getApi().loadRecruitConditions();
            // The observer is registered and the request handed to the popup before execute starts
            // it.
            loadPositionData.register(new ObsLoadPositionData());
            mPositionWindow.registerHttpDataGet(loadPositionData);
            loadPositionData.execute();
        }
        if (mPositionWindow.isShowing()) {
            mPositionWindow.dismiss();
        } else {
            // Same toggle and recolor pattern as the requirements tab, with only the position tab
            // highlighted.
            mTagChild2.check();
            mTagChild1.setColorUnCheck();
            mTagChild2.setColorCheck();
            mTagChild3.setColorUnCheck();
            mPositionWindow.showAsDropDown(this);
        }
    }

    /**
     * 点击地点
     */
    private void showLocalWindow() {
        if (mLocalWindow == null) {
            mLocalWindow = new CommonThreeTagSelectWindow(getContext());
            mLocalWindow.setOnDismissListener(new OnMDismissListener(mLocalWindow));
            mLocalWindow.setLocalWindowSelectListener(new MLocalWindowSelectListener());

            // 加载地点数据
            HttpDataGet<CommonLoadSearchTagEntity> loadLocalData = CommonAPIService.getApi().loadSearchTags();
            loadLocalData.register(new ObsLoadLocalData());
            mLocalWindow.registerHttpDataGet(loadLocalData);
            loadLocalData.execute();
        }
        if (mLocalWindow.isShowing()) {
            mLocalWindow.dismiss();
        } else {
            mTagChild1.check();
            mTagChild1.setColorCheck();
            mTagChild2.setColorUnCheck();
            mTagChild3.setColorUnCheck();
            mLocalWindow.showAsDropDown(this);
        }
    }

    /**
     * 加载职位数据
     */
    class ObsLoadPositionData extends ObserverAdapter<CommonLoadPageEntity> {
        @Override
        public void onNext(CommonLoadPageEntity pageEntity) {
            super.onNext(pageEntity);
            // Each level of the response is null-checked; if any is missing the popup simply
            // receives no data.
            if (pageEntity.getData() != null && pageEntity.getData().getPage() != null && pageEntity.getData().getPage().getItems() != null) {
                // Only the "p_resume" entry of the page items is used.
                if (pageEntity.getData().getPage().getItems().get("p_resume") != null) {
                    CommonLoadPageItemEntity pItemEntity = pageEntity.getData().getPage().getItems().get("p_resume");
                    if (pItemEntity.getData() != null && pItemEntity.getData().getRoot() != null && pItemEntity.getData().getRoot() != null && pItemEntity.getData().getRoot().getChilds() != null) {
                        // 一级数据
                        List<CommonConditionsTagEntity> root = pItemEntity.getData().getRoot().getChilds();

                        // Builds names for level 1, a map keyed by level-1 name, and a map keyed
                        // by "level1@level2". Example: root child A with child B whose children
                        // are x and y yields level1Datas [A], level2Data {A → (A,[B])}, level3Data
                        // {"A@B" → (B,[x,y])}.
                        List<String> level1Datas = new ArrayList<>();
                        Map<String, CommonSelectTagEntity> level2Data = new HashMap<>();
                        Map<String, CommonSelectTagEntity> level3Data = new HashMap<>();

                        for (int i = 0; i < root.size(); i++) {
                            // 一级职位对象
                            CommonConditionsTagEntity level1Entity = root.get(i);
                            // 一级职位名称
                            String level1Name = level1Entity.getName();
                            List<CommonConditionsTagEntity> level2Childs = level1Entity.getChilds();

                            // 二级数据不为空的处理
                            if (level2Childs != null) {
                                // 二级数据的所有值
                                List<String> level2Datas = new ArrayList<>();
                                for (int j = 0; j < level2Childs.size(); j++) {
                                    CommonConditionsTagEntity level2Entity = level2Childs.get(j);
                                    // 二级职位名称
                                    String level2Name = level2Entity.getName();

                                    List<String> level2Tag = new ArrayList<>();
                                    level2Tag.add(level2Name);
                                    List<CommonConditionsTagEntity> level3Childs = level2Entity.getChilds();
                                    // 三级数据不为空的处理
                                    if (level3Childs != null) {
                                        // 三级数据的所有值
                                        List<String> level3Datas = new ArrayList<>();
                                        for (int k = 0; k < level2Entity.getChilds().size(); k++) {
                                            CommonConditionsTagEntity level3Entity = level2Entity.getChilds().get(k);
                                            // 二级职位的所有三级数据
                                            String level3Name = level3Entity.getName();
                                            level3Datas.add(level3Name);
                                        }
                                        // level3 以一级key@二级key 为key
                                        level3Data.put(level1Name + "@" + level2Name, new CommonSelectTagEntity(level2Name, level3Datas));
                                    }

                                    // 二级数据的集合
                                    level2Datas.add(level2Name);
                                }
                                // 以一级职位名称为key  以一级职位名称的所有数据为value
                                level2Data.put(level1Name, new CommonSelectTagEntity(level1Name, level2Datas));
                            }

                            // 一级数据的集合
                            level1Datas.add(level1Entity.getName());
                        }

                        // The level-1 entity is given an empty title, unlike the location data,
                        // which uses the type name.
                        mPositionWindow.setData(new CommonSelectTagEntity("", level1Datas), level2Data, level3Data);
                    }
                }
            }
        }
    }

    /**
     * 加载地点数据
     */
    class ObsLoadLocalData extends ObserverAdapter<CommonLoadSearchTagEntity> {
        @Override
        public void onNext(CommonLoadSearchTagEntity searchTagEntity) {
            super.onNext(searchTagEntity);
            // The whole response is cached before filtering, so the own-key getters can see every
            // level, not just the chosen type.
            mTagData = searchTagEntity;
            // 只设置“工作地点”类型的数据
            setLocalData("工作地点", searchTagEntity);
        }
    }

    /**
     * Finds the first level-1 entry whose name equals typeName and uses its tags as the level-1
     * list. The level-2 and level-3 maps are copied from the whole response without filtering by
     * that type. If no entry matches, the popup gets no data.
     */
    private void setLocalData(String typeName, CommonLoadSearchTagEntity searchTagEntity) {
        // 选择地点
        if (searchTagEntity.getData() != null && searchTagEntity.getData().getLevel1() != null) {
            for (int i = 0; i < searchTagEntity.getData().getLevel1().size(); i++) {
                CommonSearchTagEntity commonSearchTagEntity = searchTagEntity.getData().getLevel1().get(i);
                // 区域类型的数据
                String name = commonSearchTagEntity.getName();
                if (!TextUtils.isEmpty(name) && name.equals(typeName)) {
                    // 一级数据对象
                    CommonSelectTagEntity level1data = new CommonSelectTagEntity(commonSearchTagEntity.getName(), commonSearchTagEntity.getTags());
                    // 二级、三级数据对象
                    Map<String, CommonSelectTagEntity> level2Data = new HashMap<>();
                    Map<String, CommonSelectTagEntity> level3Data = new HashMap<>();
                    // Keys are kept as they are; each key maps to an entity titled with the key
                    // and holding that entry's tags, and null entries are skipped.
                    Map<String, CommonSearchTagEntity> level2 = searchTagEntity.getData().getLevel2();
                    Map<String, CommonSearchTagEntity> level3 = searchTagEntity.getData().getLevel3();
                    if (level2 != null) {
                        for (String key : level2.keySet()) {
                            CommonSearchTagEntity tagEntity = level2.get(key);
                            if (tagEntity != null) {
                                level2Data.put(key, new CommonSelectTagEntity(key, tagEntity.getTags()));
                            }
                        }
                    }

                    if (level3 != null) {
                        for (String key : level3.keySet()) {
                            CommonSearchTagEntity tagEntity = level3.get(key);
                            if (tagEntity != null) {
                                level3Data.put(key, new CommonSelectTagEntity(key, tagEntity.getTags()));
                            }
                        }
                    }

                    // The observer is only registered after mLocalWindow is assigned, so this
                    // check guards calls made from elsewhere.
                    if (mLocalWindow != null){
                        mLocalWindow.setData(level1data, level2Data, level3Data);
                    }
                    // Stops after the first match, so later level-1 entries with the same name are
                    // ignored.
                    break;
                }
            }
        }
    }

    /**
     * One instance is created per popup with that popup passed in, and it tells them apart by
     * reference.
     */
    class OnMDismissListener implements PopupWindow.OnDismissListener {
        private PopupWindow mView;

        OnMDismissListener(PopupWindow view) {
            this.mView = view;
        }

        @Override
        public void onDismiss() {
            // Compared by reference against the fields; only unCheck is called, and the color set
            // when the popup opened is not touched here.
            if (mView == mLocalWindow) {
                mTagChild1.unCheck();
            } else if (mView == mPositionWindow) {
                mTagChild2.unCheck();
            } else if (mView == mConditionsWindows) {
                mTagChild3.unCheck();
            }
        }
    }

    /**
     * 地点的选择、切换逻辑
     */
    class MLocalWindowSelectListener implements CommonThreeTagSelectWindow.OnLocalWindowSelectListener {

        @Override
        public void onSelect(String s1, String s2, String s3) {
            // A new list is built on each select, so a list given to the listener earlier is not
            // changed by this select.
            mLocalWindow.dismiss();
            mSelectLocalData = new ArrayList<>();
            // Null or empty values are skipped, so the list holds zero to three entries in level
            // order.
            if (!TextUtils.isEmpty(s1)) {
                mSelectLocalData.add(s1);
            }
            if (!TextUtils.isEmpty(s2)) {
                mSelectLocalData.add(s2);
            }
            if (!TextUtils.isEmpty(s3)) {
                mSelectLocalData.add(s3);
            }
            if (!mSelectLocalData.isEmpty()) {
                // Scans from the deepest level upward and labels the tab with the first value not
                // containing "不限". Example: [X, Y, "不限"] labels the tab Y; if every value contains
                // it, the old label stays.
                for (int i = mSelectLocalData.size() - 1; i >= 0; i--) {
                    String str = mSelectLocalData.get(i);
                    if (str != null && !str.contains("不限")) {
                        mTagChild1.setTagText(str);
                        break;
                    }
                }
            }
            // All three stored selections are sent; ones never chosen are still null.
            if (mTagSelectListener != null) {
                mTagSelectListener.onSelectTag(mSelectLocalData, mSelectPositionData, mSelectConditionsData);
            }
        }

        @Override
        public void onReset() {
            // Cleared in place, so a list the listener kept from the last onSelect becomes empty
            // too; if none was ever chosen it stays null.
            if (mSelectLocalData != null) {
                mSelectLocalData.clear();
            }
            mTagChild1.setColorUnCheck();
            mTagChild1.setTagText("地点");
            mLocalWindow.dismiss();
            if (mTagSelectListener != null) {
                mTagSelectListener.onSelectTag(mSelectLocalData, mSelectPositionData, mSelectConditionsData);
            }
        }
    }

    /**
     * 职位的选择、切换逻辑
     */
    class MPositionWindowSelectListener implements CommonThreeTagSelectWindow.OnLocalWindowSelectListener {

        @Override
        public void onSelect(String s1, String s2, String s3) {
            // Same flow as the location listener, applied to the position popup,
            // mSelectPositionData and the second tab.
            mPositionWindow.dismiss();
            mSelectPositionData = new ArrayList<>();
            if (!TextUtils.isEmpty(s1)) {
                mSelectPositionData.add(s1);
            }
            if (!TextUtils.isEmpty(s2)) {
                mSelectPositionData.add(s2);
            }
            if (!TextUtils.isEmpty(s3)) {
                mSelectPositionData.add(s3);
            }
            if (!mSelectPositionData.isEmpty()) {
                for (int i = mSelectPositionData.size() - 1; i >= 0; i--) {
                    String str = mSelectPositionData.get(i);
                    if (str != null && !str.contains("不限")) {
                        mTagChild2.setTagText(str);
                        break;
                    }
                }
            }
            if (mTagSelectListener != null) {
                mTagSelectListener.onSelectTag(mSelectLocalData, mSelectPositionData, mSelectConditionsData);
            }
        }

        @Override
        public void onReset() {
            if (mSelectPositionData != null) {
                mSelectPositionData.clear();
            }
            mTagChild2.setColorUnCheck();
            mTagChild2.setTagText("职位");
            mPositionWindow.dismiss();
            if (mTagSelectListener != null) {
                mTagSelectListener.onSelectTag(mSelectLocalData, mSelectPositionData, mSelectConditionsData);
            }
        }
    }

    /**
     * Each argument is null for a tab never chosen and empty after that tab was reset.
     */
    public interface OnTagSelectListener {
        /**
         * 标签类型选中回调
         *
         * @param localData      选中的地点
         * @param positionData   选中的职位
         * @param conditionsData 选中的要求
         */
        void onSelectTag(List<String> localData, List<String> positionData, Map<String, List<String>> conditionsData);
    }


    /**
     * 获取参数的name-value键值对
     *
     * @return 键值对的Map
     */
    public Map<String, String> getParamsMap() {
        // Prefers the map in the cached location response and falls back to the requirements
        // popup's map; returns null when neither exists.
        Map<String, String> map = null;
        if (mTagData != null && mTagData.getData() != null && mTagData.getData().getMap() != null) {
            map = mTagData.getData().getMap();
        } else if (mConditionsWindows != null) {
            map = mConditionsWindows.getParamsMap();
        }
        return map;
    }


    /**
     * 根据一级地点的name获取该一级地点在列表中的own
     *
     * @param name 一级地点的name
     * @return own，找不到时为空字符串
     */
    public String getLevel1OwnKey(String name) {
        // Linear search by exact name through the level-1 list; a matching entry with a null own
        // yields "".
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // 地点数据
        CommonLoadSearchTagEntity localData = getTagData();
        if (localData != null && localData.getData() != null && localData.getData().getLevel1() != null) {
            List<CommonSearchTagEntity> level1 = localData.getData().getLevel1();
            if (level1 != null) {
                for (int i = 0; i < level1.size(); i++) {
                    CommonSearchTagEntity tagEntity = level1.get(i);
                    if (!TextUtils.isEmpty(tagEntity.getName()) && name.equals(tagEntity.getName())) {
                        // 一级地点的name值与名称相等的时候，返回own
                        return tagEntity.getOwn() == null ? "" : tagEntity.getOwn();
                    }
                }
            }
        }
        return "";
    }

    /**
     * 获取二级地点数据中第一项的own
     *
     * @param name 二级地点的name，为空时返回空字符串
     * @return own
     */
    public String getLevel2OwnKey(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // 地点数据
        CommonLoadSearchTagEntity localData = getTagData();
        if (localData != null && localData.getData() != null && localData.getData().getLevel2() != null) {
            Map<String, CommonSearchTagEntity> level2 = localData.getData().getLevel2();
            if (level2 == null) {
                return "";
            }
            // The name is only checked for emptiness and is not used in the lookup; the result is
            // the own of whichever entry the map's iteration yields first, passed through even if
            // null, and an empty map gives "".
            Set<String> ketSet = level2.keySet();
            for (String key : ketSet) {
                // 只取第一项
                return level2.get(key).getOwn();
            }
        }
        return "";
    }

    /**
     * 获取三级地点数据中第一项的own
     *
     * @param name 三级地点的name，为空时返回空字符串
     * @return own
     */
    public String getLevel3OwnKey(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // 地点数据
        CommonLoadSearchTagEntity localData = getTagData();
        if (localData != null && localData.getData() != null && localData.getData().getLevel3() != null) {
            Map<String, CommonSearchTagEntity> level3 = localData.getData().getLevel3();
            if (level3 == null) {
                return "";
            }
            // Same as getLevel2OwnKey, on the level-3 map: the name only gates the call and the
            // first iterated entry's own is returned.
            Set<String> ketSet = level3.keySet();
            for (String key : ketSet) {
                // 只取第一项
                return level3.get(key).getOwn();
            }
        }
        return "";
    }

    /**
     * 获取选择地点tag的数据
     *
     * @return 地点数据，没有时为null
     */
    private CommonLoadSearchTagEntity getTagData() {
        // The cached location response wins; the requirements popup's data is used only when
        // nothing was loaded here.
        if (mTagData != null) {
            return mTagData;
        } else if (mConditionsWindows != null && mConditionsWindows.getData() != null) {
            return mConditionsWindows.getData();
        }
        return null;
    }

}
