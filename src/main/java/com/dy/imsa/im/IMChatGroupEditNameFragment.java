/*
 * Screen for renaming a discussion group. It opens with the current name and, on save, sends the
 * trimmed name with the user's token and the group id to the group-update URL by GET. On success
 * it stores the new alias in the local message database, returns the name and id to the calling
 * activity with RESULT_OK, and closes. Empty input, a failed result or a network error only show a
 * toast and keep the screen open.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.imsa.ui.fragment.CommonFragment;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.sdk.utils.CToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

public class IMChatGroupEditNameFragment extends CommonFragment implements View.OnClickListener {

    EditText mNameTxt;

    String gid,name;

    /**
     * Hosts the fragment in CommonFragmentActivity. The gid and name travel in the intent's
     * argument bundle, and request is the code the caller later sees in onActivityResult.
     */
    public static void start(Activity activity, int request, String gid, String name) {
        IMChatGroupEditNameFragment fragment = new IMChatGroupEditNameFragment();
        Bundle args = new Bundle();
        args.putString("gid", gid);
        args.putString("name", name);
        fragment.setArguments(args);
        Intent i = CommonFragmentActivity.getStartIntent(activity, IMChatGroupEditNameFragment.class, args);
        activity.startActivityForResult(i, request);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_chat_group_edit_name;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both values come from the bundle that start put in; a missing name leaves the field
        // empty.
        gid = getArguments().getString("gid");
        name = getArguments().getString("name");
        mNameTxt = (EditText) findViewById(R.id.et_name);
        if (name != null) {
            mNameTxt.setText(name);
            // Puts the cursor after the existing text so editing starts from the end.
            mNameTxt.setSelection(name.length());
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView mNext = (TextView) findViewById(R.id.tv_right);
        mNext.setVisibility(View.VISIBLE);
        mNext.setText("保存");
        mNext.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText("讨论组名称");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.tv_right) {
            saveGroupName();
        }
    }

    private void saveGroupName(){
        String name = mNameTxt.getText().toString();
        // Trimmed first so a name made only of spaces counts as empty and is rejected.
        name = name.trim();
        if (name.isEmpty()) {
            CToastUtil.toastShort(getContext(), "名字不能为空");
        } else {
            List<BasicNameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("token", AppUserData.getToken()));
            data.add(new BasicNameValuePair("gid", gid));
            data.add(new BasicNameValuePair("name", name));
            data.add(new BasicNameValuePair("_hc_", "NO"));
            String urls = UrlConfig.updateGroupUrl();
            L.debug("url : {}", CommonUtil.getUrl(urls, data));
            // A separate copy is needed because name is reassigned above, and the anonymous
            // callback can only capture an effectively final local.
            String finalName = name;
            H.doGet(urls, data, new GsonCallBack<HResult<Object>>() {

                @Override
                public void onNext(HResult<Object> object, boolean isCache) throws Exception {
                    if (object.isSuccess()) {
                        CToastUtil.toastShort(getContext(), "更新成功");
                        // The local record changes only after the server reports success.
                        ImDbI.loadDb_(getContext()).updateMsgGAlias(gid, finalName);
                        Intent intent = new Intent();
                        intent.putExtra("name", finalName);
                        intent.putExtra("id", gid);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        CToastUtil.toastShort(getContext(), "请求失败");
                    }
                }

                @Override
                public void onComplete() throws Exception {

                }

                @Override
                public void onError(HResult<Object> object, Throwable throwable) throws Exception {
                    CToastUtil.toastShort(getContext(), "请检查网络后重试");
                }

            });
        }
    }

}
