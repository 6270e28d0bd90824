/*
 * Loads two sets of recruitment filter options from the server and reshapes them into the flat
 * lists and nested label maps that resume and job pickers use. The constructor calls readData,
 * which starts the loadSearchTags and loadRecruitConditions requests. The inner observers store
 * each response in mSearchTag or mLoadPager and toggle a running flag per request. Every public
 * getter first checks that its response has arrived; if not, it calls readData again, shows a
 * toast and returns null. The caller gets no callback when the data arrives, so it has to call the
 * getter again later.
 */
package com.dy.sdk.utils.recruitment.data;

import android.content.Context;
import android.text.TextUtils;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.sdk.api.CommonAPIService;
import com.dy.sdk.entity.CommonLoadPageEntity;
import com.dy.sdk.entity.CommonLoadSearchTagEntity;
import com.dy.sdk.entity.independent.CommonConditionsTagEntity;
import com.dy.sdk.entity.independent.CommonLoadPageItemEntity;
import com.dy.sdk.entity.independent.CommonSearchTagEntity;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.recruitment.data.bean.ResumeThreeLevelEntity;
import com.dy.sdk.utils.recruitment.data.itf.RecruitmentGetDataItf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Both inner observer classes are non-static, so they write straight into this helper's fields;
 * the getters only ever read those fields.
 */
public class RecruitmentGetDataHelper implements RecruitmentGetDataItf {

    private CommonLoadPageEntity mLoadPager;  //loadRecruitConditions接口返回的数据
    /**
     * Null until the loadSearchTags observer's onNext runs; nothing shown here clears it, so once
     * it is set readData never requests it again.
     */
    private CommonLoadSearchTagEntity mSearchTag;


    private Context mContext;
    /**
     * Set to true in the observers' onBegin and false in onComplete; readData checks these flags
     * so a repeated call does not start a second request while one is still in flight.
     */
    private boolean mIsRunSearchTagGetData;  //查询loadSearchTags 接口正在运行中
    private boolean mIsRunLoadPageGetData;  //查询loadRecruitConditions 接口正在运行中

    public RecruitmentGetDataHelper(Context context) {
        this.mContext = context;
        readData();
    }

    /**
     * Each of the two requests is started only when its response is still missing and its flag is
     * not set, so calling this again after both have loaded does nothing.
     */
    public void readData() {
        //加载搜索标签
        if (!mIsRunSearchTagGetData && mSearchTag == null) {
            // The observer is registered before execute, so onBegin and onNext can reach this
            // helper's fields.
            HttpDataGet<CommonLoadSearchTagEntity> obs = CommonAPIService.getApi().loadSearchTags();
            ObsLoadSearchTag obserable = new ObsLoadSearchTag();
            obs.register(obserable);
            obs.execute();
        }
        //加载页面标签
        if (!mIsRunLoadPageGetData && mLoadPager == null) {
            HttpDataGet<CommonLoadPageEntity> obs = CommonAPIService.getApi().loadRecruitConditions();
            ObsLoadPage obserable = new ObsLoadPage();
            obs.register(obserable);
            obs.execute();
        }
    }

    /**
     * Receives the loadSearchTags response that getProfessionalClassData, getPlaceData and the
     * single-list getters read.
     */
    public class ObsLoadSearchTag extends ObserverAdapter<CommonLoadSearchTagEntity> {

        @Override
        public void onBegin() {
            super.onBegin();
            mIsRunSearchTagGetData = true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mIsRunSearchTagGetData = false;
        }

        @Override
        public void onNext(CommonLoadSearchTagEntity commonLoadSearchTagEntity) {
            super.onNext(commonLoadSearchTagEntity);
            // A later successful response replaces the stored one outright.
            mSearchTag = commonLoadSearchTagEntity;
        }

        @Override
        public void onError(int ret, String e) {
            // mSearchTag is left unchanged, so it stays null after a failed first load and the
            // next getter call starts the request again through isReadTagData.
            super.onError(ret, e);
            //出现异常
        }
    }

    /**
     * Receives the loadRecruitConditions response that only getPositionClassData reads.
     */
    public class ObsLoadPage extends ObserverAdapter<CommonLoadPageEntity> {

        @Override
        public void onBegin() {
            super.onBegin();
            mIsRunLoadPageGetData = true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mIsRunLoadPageGetData = false;
        }

        @Override
        public void onNext(CommonLoadPageEntity commonLoadPageEntity) {
            super.onNext(commonLoadPageEntity);
            mLoadPager = commonLoadPageEntity;
        }

        @Override
        public void onError(int ret, String e) {
            super.onError(ret, e);
            //出现异常
        }
    }

    /**
     * 判断接口是否返回数据了。
     */
    private boolean isReadTagData() {
        // A false result means the data is not cached yet; a new request has been started if none
        // was running, and the user sees a short toast.
        if (mSearchTag == null) {
            readData();
            CToastUtil.toastShort(mContext, "获取数据中...");
            return false;
        }
        return true;
    }

    /**
     * 判断接口是否返回数据了。
     */
    private boolean isReadPageData() {
        if (mLoadPager == null) {
            readData();
            CToastUtil.toastShort(mContext, "获取数据中...");
            return false;
        }
        return true;
    }

    /**
     * Builds a three-level position tree. The gate is isReadPageData, which checks mLoadPager and
     * re-requests it with a toast while it is missing.
     */
    @Override
    public ResumeThreeLevelEntity getPositionClassData() {
        boolean isRead = isReadPageData();
        if (!isRead) {
            return null;
        }
        // Each nested level of the response can be null independently, so the whole chain is
        // checked before it is walked.
        if (mLoadPager == null || mLoadPager.getData() == null
                || mLoadPager.getData().getPage() == null || mLoadPager.getData().getPage().getItems() == null) {
            return null;
        }
        // Only the items entry under the key p_resume is used; if that key is missing, the method
        // returns null.
        CommonLoadPageItemEntity tmpRoot = mLoadPager.getData().getPage().getItems().get("p_resume");
        if (tmpRoot == null || tmpRoot.getData() == null || tmpRoot.getData().getRoot() == null) {
            return null;
        }

        List<CommonConditionsTagEntity> childs = tmpRoot.getData().getRoot().getChilds();
        List<String> list_1 = new ArrayList<>();  //一级标签
        Map<String, List<String>> map_2 = new HashMap<>();  //根据一级标签分组的二级标签
        Map<String, List<String>> map_3 = new HashMap<>();  //根据二级标签分组的三级标签
        // Example: childs = [A with children [A1 with children [x, y], A2 with null children]]
        // gives list_1 = [A], map_2 = {A: [A1, A2]}, map_3 = {A1: [x, y]}.
        if (childs != null) {
            for (int i = 0; i < childs.size(); i++) {
                //第一层：
                CommonConditionsTagEntity tagEntity = childs.get(i);
                String value = tagEntity.getName();
                list_1.add(value); //添加到一级标签内

                List<CommonConditionsTagEntity> tmpChild = tagEntity.getChilds();
                // A first-level tag with no children stays in list_1 but gets no map_2 entry.
                if (tmpChild == null) {
                    continue;
                }

                List<String> list_2 = new ArrayList<>();

                //第二层：
                for (int j = 0; j < tmpChild.size(); j++) {
                    CommonConditionsTagEntity tagEntity_2 = tmpChild.get(j);
                    String value_2 = tagEntity_2.getName();
                    list_2.add(value_2);

                    if (tagEntity_2.getChilds() == null) {
                        continue;
                    }

                    List<String> list3 = new ArrayList<>();

                    //第三层：
                    for (int k = 0; k < tagEntity_2.getChilds().size(); k++) {
                        CommonConditionsTagEntity entity_3 = tagEntity_2.getChilds().get(k);
                        String jobType_3 = entity_3.getName();
                        list3.add(jobType_3);
                    }
                    // map_3 is keyed only by the second-level name, so if two second-level tags
                    // under different first-level tags share a name, the later put replaces the
                    // earlier list.
                    map_3.put(value_2, list3);
                }
                map_2.put(value, list_2);
            }
        }

        // If childs is null, the result holds an empty list and two empty maps, not null.
        ResumeThreeLevelEntity resumeLevel3Entity = new ResumeThreeLevelEntity(list_1, map_2, map_3);
        return resumeLevel3Entity;
    }

    @Override
    public ResumeThreeLevelEntity getProfessionalClassData() {
        boolean isRead = isReadTagData();
        // Returns null both while the data is still loading and when the response has no extra
        // block.
        if (!isRead || mSearchTag == null || mSearchTag.getData() == null || mSearchTag.getData().getExtra() == null) {
            return null;
        }

        List<CommonLoadSearchTagEntity.DataEntity.ExtraInfoEntity> pro = mSearchTag.getData().getExtra().getProfession();
        if (pro == null) {
            return null;
        }

        List<String> listOne = new ArrayList<>();
        Map<String, List<String>> listTwo = new HashMap<>();
        // Duplicate names appear twice in listOne, but listTwo keeps only the tags of the last
        // entry with that name.
        for (int i = 0; i < pro.size(); i++) {
            CommonLoadSearchTagEntity.DataEntity.ExtraInfoEntity bean = pro.get(i);
            listOne.add(bean.getName());
            if (bean.getTags() != null) {
                listTwo.put(bean.getName(), bean.getTags());
            }
        }

        // Only two levels are built here; the third map is passed as null.
        ResumeThreeLevelEntity threeBean = new ResumeThreeLevelEntity(listOne, listTwo, null);
        return threeBean;
    }

    /**
     * 通过loadSearchTags接口获取，
     * 返回data的extra属性-》
     * jobStatus
     */
    @Override
    public List<String> getJobStatusList() {
        boolean isRead = isReadTagData();
        if (isRead && mSearchTag != null && mSearchTag.getData() != null) {
            CommonLoadSearchTagEntity.DataEntity.ExtraEntity extraEntity = mSearchTag.getData().getExtra();
            if (extraEntity == null) {
                return null;
            }
            List<CommonLoadSearchTagEntity.DataEntity.ExtraInfoEntity> list = extraEntity.getJobStatus();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    CommonLoadSearchTagEntity.DataEntity.ExtraInfoEntity rootChildEntity = list.get(i);
                    if (rootChildEntity == null || TextUtils.isEmpty(rootChildEntity.getName())) {
                        continue;
                    }
                    // Only the first entry named 求职状态 that has a non-empty tag list is used;
                    // entries with that name but null or empty tags are skipped and the search
                    // goes on.
                    if (rootChildEntity.getName().equals("求职状态") && rootChildEntity.getTags() != null && !rootChildEntity.getTags().isEmpty()) {
                        return rootChildEntity.getTags();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 福利待遇通过loadSearchTags接口获取，
     * 返回data的extra属性-》
     * benefits
     */
    @Override
    public List<String> getBenefitsList() {
        boolean isRead = isReadTagData();
        if (isRead && mSearchTag != null && mSearchTag.getData() != null) {
            CommonLoadSearchTagEntity.DataEntity.ExtraEntity extraEntity = mSearchTag.getData().getExtra();
            if (extraEntity == null) {
                return null;
            }
            List<CommonLoadSearchTagEntity.DataEntity.ExtraInfoEntity> list = extraEntity.getBenefits();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    CommonLoadSearchTagEntity.DataEntity.ExtraInfoEntity rootChildEntity = list.get(i);
                    if (rootChildEntity == null || TextUtils.isEmpty(rootChildEntity.getName())) {
                        continue;
                    }
                    // Same matching rule as getJobStatusList, applied to the benefits list and the
                    // name 福利待遇.
                    if ("福利待遇".equals(rootChildEntity.getName()) && rootChildEntity.getTags() != null && !rootChildEntity.getTags().isEmpty()) {
                        return rootChildEntity.getTags();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public ResumeThreeLevelEntity getPlaceData() {
        boolean isRead = isReadTagData();

        if (!isRead || mSearchTag == null || mSearchTag.getData() == null) {
            return null;
        }

        // The place tree comes from three parallel structures: level1 lists named tag groups,
        // level2 maps each first-level tag to its children, and level3 maps each second-level tag
        // to its children.
        List<CommonSearchTagEntity> ins = mSearchTag.getData().getLevel1();
        /**
         * 第2层：
         * 以第1层标签为键的标签数据
         */
        Map<String, CommonSearchTagEntity> level2 = mSearchTag.getData().getLevel2();

        /**
         * 第3层：
         * 以第2层标签为键的标签数据
         */
        Map<String, CommonSearchTagEntity> level3 = mSearchTag.getData().getLevel3();


        if (ins == null || ins.isEmpty()) {
            return null;
        }

        List<String> listOne = null;
        int i = 0;
        // There is no break, so if several valid entries are named 工作地点, the last one decides
        // listOne; if none match, listOne stays null.
        for (i = 0; i < ins.size(); i++) {
            CommonSearchTagEntity bean = ins.get(i);
            if (bean == null || bean.getTags() == null || bean.getTags().isEmpty() || TextUtils.isEmpty(bean.getName())) {
                continue;
            }
            if ("工作地点".equals(bean.getName())) {
                listOne = bean.getTags();  //拿工作地点的一级数据
            }
        }

        // The result is cut short at the first missing level, so callers may get null second or
        // third maps even when listOne is filled.
        if (level2 == null || level2.isEmpty()) {
            return new ResumeThreeLevelEntity(listOne, null, null);
        }

        Map<String, List<String>> listTwo = new HashMap<>();
        // Only first-level tags from listOne are looked up; level2 keys with no matching
        // first-level tag are left out, and if listOne is null the map stays empty.
        for (i = 0; listOne != null && i < listOne.size(); i++) { //根据第1层的数据，拿到对应的第2层数据
            String key = listOne.get(i);
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            CommonSearchTagEntity bean = level2.get(key);
            if (bean == null || bean.getTags() == null || bean.getTags().isEmpty()) {
                continue;
            }
            listTwo.put(key, bean.getTags());
        }

        if (level3 == null || level3.isEmpty()) {
            return new ResumeThreeLevelEntity(listOne, listTwo, null);
        }

        // Unlike level2, level3 is copied key by key with no filtering against listTwo's values;
        // only blank keys and entries with empty tags are dropped.
        Map<String, List<String>> listThree = new HashMap<>();
        Set<String> set = level3.keySet();
        for (String key : set) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            CommonSearchTagEntity bean = level3.get(key);
            if (bean == null || bean.getTags() == null || bean.getTags().isEmpty()) {
                continue;
            }
            listThree.put(key, bean.getTags());
        }

        return new ResumeThreeLevelEntity(listOne, listTwo, listThree);
    }

    @Override
    public List<String> getEnglishLevelList() {
        boolean isRead = isReadTagData();
        if (isRead) {
            // The five getters here share one pattern: after the read gate they scan level1 for
            // the first group with the given name and return its tags as they are, which can be
            // null or empty.
            List<CommonSearchTagEntity> dataEntity = getLevelData();
            if (dataEntity == null) {
                return null;
            }
            for (int i = 0; i < dataEntity.size(); i++) {
                CommonSearchTagEntity bean = dataEntity.get(i);
                String name = bean.getName();
                if (name != null && name.equals("英语程度")) {
                    return bean.getTags();
                }
            }
        }
        return null;
    }

    @Override
    public List<String> getSalaryList() {
        boolean isRead = isReadTagData();
        if (isRead) {
            // Matches the group named 薪资.
            List<CommonSearchTagEntity> dataEntity = getLevelData();
            if (dataEntity == null) {
                return null;
            }
            for (int i = 0; i < dataEntity.size(); i++) {
                CommonSearchTagEntity bean = dataEntity.get(i);
                String name = bean.getName();
                if (name != null && name.equals("薪资")) {
                    return bean.getTags();
                }
            }
        }
        return null;
    }

    @Override
    public List<String> getJobNatureList() {
        boolean isRead = isReadTagData();
        if (isRead) {
            // Matches the group named 工作性质.
            List<CommonSearchTagEntity> dataEntity = getLevelData();
            if (dataEntity == null) {
                return null;
            }
            for (int i = 0; i < dataEntity.size(); i++) {
                CommonSearchTagEntity bean = dataEntity.get(i);
                String name = bean.getName();
                if (name != null && name.equals("工作性质")) {
                    return bean.getTags();
                }
            }
        }
        return null;
    }

    @Override
    public List<String> getWorkExperienceList() {
        boolean isRead = isReadTagData();
        if (isRead) {
            // Matches the group named 工作经验.
            List<CommonSearchTagEntity> dataEntity = getLevelData();
            if (dataEntity == null) {
                return null;
            }
            for (int i = 0; i < dataEntity.size(); i++) {
                CommonSearchTagEntity bean = dataEntity.get(i);
                String name = bean.getName();
                if (name != null && name.equals("工作经验")) {
                    return bean.getTags();
                }
            }
        }
        return null;
    }

    @Override
    public List<String> getDegreeList() {
        boolean isRead = isReadTagData();
        if (isRead) {
            // Matches the group named 学历要求.
            List<CommonSearchTagEntity> dataEntity = getLevelData();
            if (dataEntity == null) {
                return null;
            }
            for (int i = 0; i < dataEntity.size(); i++) {
                CommonSearchTagEntity bean = dataEntity.get(i);
                String name = bean.getName();
                if (name != null && name.equals("学历要求")) {
                    return bean.getTags();
                }
            }
        }
        return null;
    }

    /**
     * 获取搜索标签的一级标签列表。
     */
    private List<CommonSearchTagEntity> getLevelData() {
        // Shows no toast and starts no request; the callers run isReadTagData first.
        if (mSearchTag == null || mSearchTag.getData() == null) {
            return null;
        }
        return mSearchTag.getData().getLevel1();
    }
}
