/*
 * Sends add, update and remove edits for one resume to the server, each as a one-element list
 * passed to updateResumeElement with the current token, and reports the result through listener
 * callbacks. addResume shows the loading dialog at once, while update and remove show it from
 * ObsUpdate.onBegin, and both observers hide it in onComplete. ObsAdd hands the returned resume
 * data to its listener, ObsUpdate only signals success, and both send errors through
 * loadDataError. One LoadingDialog is created on first use and reused by every request made
 * through the same helper.
 */
package com.dy.rcp.module.recruitment.util;

import android.content.Context;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.UpdateResumeBodyEntity;
import com.dy.rcp.entity.UpdateResumeElementEntity;
import com.dy.rcp.entity.independent.ResumeDeleteEntity;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

/**
 * 简历相关的信息删除和修改
 */
public class ResumeDeleteUpdateHelper {

    /**
     * Shared by all requests from this helper, so when requests overlap, the first one to complete
     * hides the dialog for all of them.
     */
    private LoadingDialog mLoading;
    private Context mContext;

    /**
     * The context is used only to build the loading dialog and read its text resource.
     */
    public ResumeDeleteUpdateHelper(Context mContext) {
        this.mContext = mContext;
    }

    private void showLoading() {
        if (mLoading == null) {
            mLoading = new LoadingDialog(mContext, mContext.getResources().getString(R.string.rcp_loading));
        }
        mLoading.show();
    }

    private void hideLoading() {
        // Covers hide being called before any show, when no dialog has been created yet.
        if (mLoading != null) {
            mLoading.dismiss();
        }

    }

    /**
     * 增加简历元素
     *
     * @param rid             简历id
     * @param bean            修改说明
     * @param mOnResumeUpdate 修改结果回调
     */
    public void addResume(String rid, UpdateResumeBodyEntity bean, OnAddResumeListener mOnResumeUpdate) {
        // Loading is shown before the request is built, unlike update and remove, which show it
        // from ObsUpdate.onBegin.
        showLoading();
        // The caller's bean is changed in place, so it still carries type "add" after this call.
        bean.setType("add");
        // The endpoint takes a list of edits, and each call here sends exactly one.
        List<UpdateResumeBodyEntity> list = new ArrayList<>();
        list.add(bean);
        HttpDataGet<UpdateResumeElementEntity> dataGet = RcpApiService.getApi()
                .updateResumeElement(Dysso.getToken(), rid, list);
        dataGet.register(new ObsAdd(mOnResumeUpdate));
        dataGet.execute();
    }

    /**
     * Observer for add requests, which passes the data from the response on to the listener.
     */
    class ObsAdd extends ObserverAdapter<UpdateResumeElementEntity> {

        private OnAddResumeListener mListener;

        public ObsAdd(OnAddResumeListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Only the listener is told here; the dialog is hidden only in onComplete.
            loadDataError(mListener);
        }

        @Override
        public void onNext(UpdateResumeElementEntity resumeEntity) {
            super.onNext(resumeEntity);
            if (mListener != null) {
                // getData is passed through as returned, with no check of its own.
                mListener.onSuccess(resumeEntity.getData());
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }
    }

    /**
     * 修改简历需要的操作
     *
     * @param rid             简历id
     * @param bean            修改说明
     * @param mOnResumeUpdate 修改结果回调
     */
    public void updateResume(String rid, UpdateResumeBodyEntity bean, OnUpdateResumeListener mOnResumeUpdate) {
        // Same request shape as addResume but with type "update", and no loading shown here,
        // because ObsUpdate shows it when the request begins.
        bean.setType("update");
        List<UpdateResumeBodyEntity> list = new ArrayList<>();
        list.add(bean);
        HttpDataGet<UpdateResumeElementEntity> dataGet = RcpApiService.getApi()
                .updateResumeElement(Dysso.getToken(), rid, list);
        dataGet.register(new ObsUpdate(mOnResumeUpdate));
        dataGet.execute();
    }


    /**
     * 删除简历需要的操作
     *
     * @param rid       删除的id
     * @param bean      type,id
     * @param onUpdateResumeListener 删除回调
     */
    public void deleteResume(String rid, ResumeDeleteEntity bean, OnUpdateResumeListener onUpdateResumeListener) {
        // The list is untyped because ResumeDeleteEntity is a different type from
        // UpdateResumeBodyEntity, yet both go to the same endpoint.
        List<Object> list = new ArrayList();
        // The response to "remove" is handled like an update, with the argument-free success
        // callback.
        bean.setType("remove");
        list.add(bean);
        HttpDataGet<UpdateResumeElementEntity> dataGet = RcpApiService.getApi().updateResumeElement(Dysso.getToken(), rid, list);
        dataGet.register(new ObsUpdate(onUpdateResumeListener));
        dataGet.execute();
    }

    /**
     * Shared by update and remove: it shows loading on begin, hides it on complete and reports
     * success without the response body.
     */
    class ObsUpdate extends ObserverAdapter<UpdateResumeElementEntity> {

        private OnUpdateResumeListener mListener;

        public ObsUpdate(OnUpdateResumeListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }

        @Override
        public void onNext(UpdateResumeElementEntity commonBean) {
            super.onNext(commonBean);
            if (mListener != null) {
                // The response entity is not used, so callers learn only that the call succeeded.
                mListener.onSuccess();
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            loadDataError(mListener);
        }
    }


    /**
     * 加载错误
     *
     * @param listener
     */
    private void loadDataError(OnBaseListener listener) {
        // With a null listener, errors are dropped.
        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * Common base so that both public listener types share one error callback and loadDataError
     * can accept either.
     */
    interface OnBaseListener {
        void onError();
    }

    /**
     * 简历修改回调
     */
    public static abstract class OnUpdateResumeListener implements OnBaseListener {
        public abstract void onSuccess();
    }

    /**
     * 简历添加回调
     */
    public static abstract class OnAddResumeListener implements OnBaseListener {
        /**
         * Receives the resume info carried by the add response.
         */
        protected abstract void onSuccess(ResumeInfoEntity data);
    }
}
