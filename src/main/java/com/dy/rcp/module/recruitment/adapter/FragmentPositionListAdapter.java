/*
 * Adapter for job position lists, optionally in search mode with the keyword mName. It has two
 * holders: positions with argument 0 and a search-info row with argument 1. When a keyword is set,
 * refresh and next call addSearchInfoToList, which inserts the keyword as a String element into
 * the incoming data at most once per refresh cycle. call gathers organization user maps, which
 * getOrgPhoto and getOrgName read; getInfo is a static summary formatter.
 */
package com.dy.rcp.module.recruitment.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.entity.FindJobEntity;
import com.dy.rcp.entity.independent.FindJobPositionEntity;
import com.dy.rcp.module.recruitment.adapter.holder.FragmentPositionListAdapterHolder;
import com.dy.rcp.module.recruitment.adapter.holder.FragmentPositionListAdapterSearchInfoHolder;
import com.dy.sso.bean.NewUserData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPositionListAdapter extends BaseMultipleTypeAdapter {
    private Map<String,NewUserData.Data.Usr> mUsrMap = new HashMap<>();
    private String mName;
    /**
     * Becomes true once the keyword row has been inserted. refresh resets it so a new first page
     * can get a row; next keeps it so later pages never get a second one.
     */
    private boolean mIsSetSearchInfo;

    public FragmentPositionListAdapter(Context context, String name) {
        super(context);
        mName = name;
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new FragmentPositionListAdapterHolder(0, mName),new FragmentPositionListAdapterSearchInfoHolder(1)};
    }

    @Override
    public void refresh(List[] lists) {
        mIsSetSearchInfo = false;
        if (TextUtils.isEmpty(mName)){
            super.refresh(lists);
        }else {
            addSearchInfoToList(lists);
            super.refresh(lists);
        }
    }

    @Override
    public void next(List[] lists) {
        // For example, with keyword "Java": if every title on page 1 contains it, no row is added.
        // If page 2 starts with "Designer", the row goes in before that item.
        if (TextUtils.isEmpty(mName) || mIsSetSearchInfo){
            super.next(lists);
        }else {
            addSearchInfoToList(lists);
            super.next(lists);
        }
    }

    /**
     * Walks the lists in order and inserts mName before the first FindJobPositionEntity whose
     * title does not contain it. The check is case-sensitive, a null title counts as "", and the
     * lists must be mutable. For example, ["Java dev", "Android"] becomes ["Java dev", "Java",
     * "Android"].
     */
    private void addSearchInfoToList(List[] lists){
        for (int i = 0; i < lists.length; i++) {
            if(mIsSetSearchInfo){
                return;
            }
            List list = lists[i];
            for (int j = 0; j < list.size(); j++) {
                Object entity = list.get(j);
                if (entity instanceof FindJobPositionEntity){
                    FindJobPositionEntity findEntity = (FindJobPositionEntity) entity;
                    String title = findEntity.getTitle() == null ? "" : findEntity.getTitle();
                    int index = title.indexOf(mName);
                    if (index == -1){
                        mIsSetSearchInfo = true;
                        list.add(j,new String(mName));
                        // The break only leaves the inner loop; the flag check at the top of the
                        // outer loop then returns before the next list.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each FindJobEntity with organization data merges its uid-keyed users into mUsrMap, and later
     * values replace earlier ones for the same uid.
     */
    @Override
    public void call(Object... objs) {
        super.call(objs);
        if (objs == null || objs.length == 0){
            return;
        }
        for (int i = 0; i < objs.length; i++) {
            Object obj = objs[i];
            if (obj instanceof FindJobEntity){
                FindJobEntity job = (FindJobEntity) obj;
                if (job == null || job.getData() == null || job.getData().getOrg() == null){
                    continue;
                }
                Map<String,NewUserData.Data.Usr> usr = job.getData().getOrg();
                mUsrMap.putAll(usr);
            }
        }
    }

    /**
     * Returns the first logo entry, or "" when the user, attrs, org info or logo list is missing
     * or empty.
     */
    public String getOrgPhoto(String uid){
        NewUserData.Data.Usr u = getOrgInfo(uid);
        if (u == null){
            return "";
        }
        if (u.getAttrs() == null || u.getAttrs().getOrgInfo() == null || u.getAttrs().getOrgInfo().getLogo() == null) {
            return "";
        }
        List<String> imgs = u.getAttrs().getOrgInfo().getLogo();
        if (imgs == null || imgs.isEmpty()) {
            return "";
        }
        return imgs.get(0);
    }

    /**
     * Returns "" when the user or org info is missing or the name is null.
     */
    public String getOrgName(String uid){
        NewUserData.Data.Usr u = getOrgInfo(uid);
        if (u == null){
            return "";
        }
        String name = "";
        if (u.getAttrs() != null && u.getAttrs().getOrgInfo() != null) {
            name = u.getAttrs().getOrgInfo().getName();
        }
        if (name == null){
            name = "";
        }
        return name;
    }

    public NewUserData.Data.Usr getOrgInfo(String uid){
        return mUsrMap.get(uid);
    }

    /**
     * Joins the experience, required education and first property with " / ", skipping empty
     * parts. The experience text carries the 经验 prefix, so it is non-empty whenever bean is
     * present. For example, expe "3年", edu "本科", property ["全职"] gives "经验3年 / 本科 / 全职"; a null
     * bean gives "".
     */
    public static String getInfo(FindJobPositionEntity bean){
        String s = "";
        String expe = "";
        String requireEdu = "";
        String property = "";
        if (bean != null){
            expe = "经验" + bean.getExpe();
            requireEdu = bean.getRequireEdu();

            List<String> properties = bean.getProperty();
            if (properties != null && !properties.isEmpty()) {
                property = properties.get(0);
            }
        }
        if (expe != null && !expe.isEmpty()){
            s = s + expe;
        }
        if (requireEdu != null && !requireEdu.isEmpty()){
            if (expe != null && !expe.isEmpty()) {
                s = s + " / ";
            }
            s = s + requireEdu;
        }
        if (property != null && !property.isEmpty()){
            if ((expe != null && !expe.isEmpty()) || (requireEdu != null && !requireEdu.isEmpty())) {
                s = s + " / ";
            }
            s = s + property;
        }
        return s;
    }
}
