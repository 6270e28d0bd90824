/*
 * List adapter for resume internship entries, with a single holder built with argument 0. It also
 * stores a resume id that callers set and read back; no code in this class reads it.
 */
package com.dy.rcp.module.recruitment.adapter;

import android.content.Context;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.dy.rcp.module.recruitment.adapter.holder.ActivityResumeInternshipAdapterHolder;

public class ActivityResumeInternshipAdapter extends BaseMultipleTypeAdapter {
    /**
     * Null until setResumeId is called.
     */
    private String mResumeId;

    public String getResumeId() {
        return mResumeId;
    }

    public void setResumeId(String resumeId) {
        mResumeId = resumeId;
    }

    public ActivityResumeInternshipAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemHolder[] getItemHolder() {
        return new ItemHolder[]{new ActivityResumeInternshipAdapterHolder(0)};
    }
}
