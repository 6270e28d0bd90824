/*
 * Adapter for company evaluation (comment) items that uses a single holder type. Alongside the
 * list handled by the base class, call merges lookup maps from each LoadCommentEntity it receives.
 * Items can then resolve resume info by uid through getUsr and a recruitment title by id through
 * getRecruitName.
 */
package com.dy.rcp.module.recruitment.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.entity.LoadCommentEntity;
import com.dy.rcp.module.recruitment.adapter.holder.FragmentCompanyEvaAdapterHolder;

import java.util.HashMap;
import java.util.Map;

public class FragmentCompanyEvaAdapter extends BaseMultipleTypeAdapter {
    /**
     * Both maps are keyed by id and filled by call across every page. A repeated key is
     * overwritten by the newer value, and nothing in this class clears them.
     */
    private Map<String,LoadCommentEntity.DataEntity.ResumeInfo> mUsr = new HashMap<>();
    private Map<String,LoadCommentEntity.DataEntity.CommentRecruitInfoEntity> mRecruit = new HashMap<>();

    public FragmentCompanyEvaAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new FragmentCompanyEvaAdapterHolder(0)};
    }

    /**
     * After the base handling, only LoadCommentEntity arguments that carry data contribute; any
     * other object is ignored.
     */
    @Override
    public void call(Object... objs) {
        super.call(objs);
        if (objs == null || objs.length == 0){
            return;
        }
        for (int i = 0; i < objs.length; i++) {
            Object obj = objs[i];
            if (obj instanceof LoadCommentEntity){
                LoadCommentEntity entity = (LoadCommentEntity) obj;
                if (entity == null || entity.getData() == null){
                    continue;
                }
                if (entity.getData().getResumeInfo() != null) {
                    Map<String,LoadCommentEntity.DataEntity.ResumeInfo> usr = entity.getData().getResumeInfo();
                    mUsr.putAll(usr);
                }
                if(entity.getData().getRecruit() != null) {
                    mRecruit.putAll(entity.getData().getRecruit());
                }
            }
        }
    }

    public LoadCommentEntity.DataEntity.ResumeInfo getUsr(String uid){
        return mUsr.get(uid);
    }

    public String getRecruitName(String id){
        LoadCommentEntity.DataEntity.CommentRecruitInfoEntity ext = mRecruit.get(id);
        // An unknown id yields an empty string rather than null; a known entry whose title is null
        // still returns null.
        return ext != null ? ext.getTitle() : "";
    }

}
