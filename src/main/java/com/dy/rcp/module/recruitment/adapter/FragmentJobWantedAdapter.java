/*
 * Adapter for job application (delivery) items. Its single holder receives the constructor's
 * context, and the data type fixed at construction is exposed through getDataType. Each
 * ResumeEntity passed to call adds its deliveries to mList and merges its recruit, user and exam
 * maps into lookup maps. The getters return these maps directly.
 */
package com.dy.rcp.module.recruitment.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.entity.ResumeEntity;
import com.dy.rcp.entity.independent.FindJobPositionEntity;
import com.dy.rcp.module.recruitment.adapter.holder.FragmentJobWantedAdapterHolder;
import com.dy.sso.bean.NewUserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentJobWantedAdapter extends BaseMultipleTypeAdapter {
    /**
     * Deliveries are appended on every call; nothing in this class clears this list.
     */
    private List<ResumeEntity.DataEntity.DeliveryEntity> mList = new ArrayList<>();
    private Map<String,FindJobPositionEntity> mHashMapRecruit = new HashMap<>();
    private Map<String,NewUserData.Data.Usr> mHashMapUsr = new HashMap<>();
    private HashMap<String, ResumeEntity.DataEntity.Exam> mHashMapExam = new HashMap<>();
    /**
     * The default of 1 is always replaced by the constructor argument.
     */
    private int mDataType = 1;
    private Context mContext;

    public FragmentJobWantedAdapter(Context context,int dataType) {
        super(context);
        mContext = context;
        mDataType = dataType;
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new FragmentJobWantedAdapterHolder(0, mContext)};
    }

    @Override
    public void call(Object... objs) {
        super.call(objs);
        if (objs == null || objs.length == 0){
            return;
        }
        for (int i = 0; i < objs.length; i++) {
            Object obj = objs[i];
            if (obj instanceof ResumeEntity){
                ResumeEntity job = (ResumeEntity) obj;
                // An entity without deliveries is skipped entirely, so its recruit, user and exam
                // maps are not merged either.
                if (job == null || job.getData() == null || job.getData().getDeliverys() == null){
                    continue;
                }
                mList.addAll(job.getData().getDeliverys());
                if (job.getData().getRecruit() != null) {
                    mHashMapRecruit.putAll(job.getData().getRecruit());
                }
                if (job.getData().getUsr() != null) {
                    mHashMapUsr.putAll(job.getData().getUsr());
                }
                if (job.getData().getExamInfo() != null) {
                    mHashMapExam.putAll(job.getData().getExamInfo());
                }
            }
        }
    }

    /**
     * These getters return the live maps, so a caller that changes them changes the adapter's
     * lookup data.
     */
    public Map<String, FindJobPositionEntity> getHashMapRecruit() {
        return mHashMapRecruit;
    }

    public Map<String, NewUserData.Data.Usr> getHashMapUsr() {
        return mHashMapUsr;
    }

    public HashMap<String, ResumeEntity.DataEntity.Exam> getHashMapExam() {
        return mHashMapExam;
    }

    public int getDataType(){
        return mDataType;
    }
}
