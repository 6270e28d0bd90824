package com.dy.sso.fragment;

import android.support.v4.app.Fragment;

import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.config.Config;

/**
 * Base of the filter panels (job search, resume intention): the address the filter tags are
 * loaded from, and a loading dialog.
 */
public class FragmentFilterC extends Fragment {

    private String tagUrl;
    private LoadingDialog loadingDialog;

    /**
     * The filter tags: those set with setTagUrl, otherwise the job search's.
     */
    public String getTagUrl() {
        return tagUrl == null ? Config.getFindJobFilterUrl(0, true) : tagUrl;
    }

    public void setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
    }

    protected void showLoading(String message) {
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), message);
        } else {
            loadingDialog.setMessage(message);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        super.onDestroyView();
    }
}
