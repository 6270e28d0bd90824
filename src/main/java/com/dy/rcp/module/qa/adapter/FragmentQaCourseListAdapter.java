/*
 * Shows a list of courses and keeps, alongside them, how many questions each course has. When
 * `call` receives objects, it first hands them to the superclass. It then merges the per-course
 * question info from any `ListUsrCourseEntity` into a map keyed by course id. The row holder reads
 * that map through `getQaCount` and reads `getKey` to highlight titles. Map entries are only added
 * or replaced, never removed.
 */
package com.dy.rcp.module.qa.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.entity.ListUsrCourseEntity;
import com.dy.rcp.entity.independent.QaInfoEntity;
import com.dy.rcp.module.qa.adapter.holder.FragmentQaCourseListAdapterHolder;

import java.util.HashMap;
import java.util.Map;

public class FragmentQaCourseListAdapter extends BaseMultipleTypeAdapter {

    /**
     * Text the holder highlights in each course title; when null or empty, titles are shown plain.
     */
    private String mKey;

    /**
     * Course id to question info, built up across every `call`.
     */
    private Map<String, QaInfoEntity> mQaMap;

    public FragmentQaCourseListAdapter(Context context, String key) {
        super(context);
        mQaMap = new HashMap<>();

        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    @Override
    public void call(Object... objs) {
        super.call(objs);

        // With no objects there is nothing to merge; the superclass has already seen the call.
        if (objs == null || objs.length == 0){
            return;
        }

        for(int i=0 ; i<objs.length ; i++){
            Object entity = objs[i];

            if(entity instanceof ListUsrCourseEntity){

                ListUsrCourseEntity data = (ListUsrCourseEntity) entity;

                if(data == null || data.getData() == null)
                    continue;

                Map<String ,QaInfoEntity> qas = data.getData().getCourseQA();

                if(qas == null) continue;

                // putAll replaces an existing entry for the same course id, so if id "c1" held
                // total 3 and a later page brings 5, the count becomes 5.
                mQaMap.putAll(qas);

            }
        }
    }

    /**
     * Returns 0 for a course id that has no entry yet.
     */
    public int getQaCount(String cid) {

        QaInfoEntity qa = mQaMap.get(cid);

        return qa == null ? 0 :qa.getTotal();

    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new FragmentQaCourseListAdapterHolder(0)};
    }
}
