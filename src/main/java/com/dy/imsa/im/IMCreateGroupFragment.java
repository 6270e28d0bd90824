/*
 * Screen for picking users, either to create a new discussion group or, when a group id is given,
 * to add members to that group. It embeds a contacts fragment in choice mode. Checks made there
 * reach the SelectUserView strip through the choice listener, and edits in the strip go back to
 * the contacts fragment. Either way the "next" count is refreshed. Text typed in the strip's
 * search box filters the contacts fragment. Pressing next sends the selected ids to the create or
 * add endpoint, then opens the new group chat or returns RESULT_OK to the caller.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.CreateGroup;
import com.dy.imsa.bean.User;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.SelectUserView;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.SwitchButton;
import com.dy.sdk.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class IMCreateGroupFragment extends IMUserChoiceFragment implements View.OnClickListener, TextWatcher {

    private SelectUserView mSUV;
    private TextView mNext;
    private SwitchButton mInviteUserBtn;
    private View mInviteUserLine;
    IMContactsFragment mFragment;

    private String mGid;

    /**
     * A null id leaves the arguments unset, so mGid stays null and the screen runs in create mode;
     * any non-null id switches it to add-members mode.
     */
    public static IMCreateGroupFragment getInstance(String gid) {
        IMCreateGroupFragment fragment = new IMCreateGroupFragment();
        if (gid != null) {
            Bundle bundle = new Bundle();
            bundle.putString("gid", gid);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mGid = getArguments().getString("gid");
        }
        // Only a fresh start clears the inherited selection, so a restore after recreation keeps
        // what was already picked.
        if (savedInstanceState == null) {
            resetSelects();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the strip and the next button from the inherited selection map every time the
        // screen becomes visible again.
        updateSelects();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared state so the next chooser opened starts empty; a recreation keeps it.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            resetSelects();
            resetExistentUsers();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.im_create_group_fragment;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        findViewById(R.id.btn_back).setOnClickListener(this);
        mSUV = (SelectUserView)findViewById(R.id.select_user_view);
        mSUV.getSearchText().addTextChangedListener(this);

        mNext = (TextView)findViewById(R.id.tv_right);
        mNext.setOnClickListener(this);

        mInviteUserBtn = (SwitchButton)findViewById(R.id.btn_invite_user);
        mInviteUserLine = findViewById(R.id.line_invite_user);
        // In add mode the invite switch is hidden, because its value is only sent when a group is
        // created.
        if (mGid != null) {
            mInviteUserBtn.setVisibility(View.GONE);
            mInviteUserLine.setVisibility(View.GONE);
        }

        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText(mGid == null ? "创建讨论组" : "选择成员");

        // getFragment creates mFragment here on its first call; the strip listener below and
        // afterTextChanged dereference mFragment, so they rely on this having run first.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, getFragment()).commit();

        mSUV.setOnEditUserListener(new SelectUserView.OnEditUserListener() {
            @Override
            public void removeUser(User user) {
                mFragment.removeSelect(user);
                updateNextTitle();
            }

            @Override
            public void addUser(User user) {
                mFragment.addSelect(user);
                updateNextTitle();
            }
        });
    }

    /**
     * Lazily builds one contacts fragment in choice mode and returns the same instance on later
     * calls.
     */
    public Fragment getFragment() {
        if (mFragment == null) {
            mFragment = new IMContactsFragment();
            mFragment.setIsChoiceMode(true);
            mFragment.setOnUserChoiceListener(new OnUserChoiceListener() {
                @Override
                public void onUserChoice(boolean select, User user) {
                    if (select) {
                        mSUV.addSelectItem(user);
                    } else {
                        mSUV.removeSelectItem(user);
                    }
                }
            });
        }

        return mFragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;

            case R.id.tv_right:
                createGroup();
                break;
        }
    }

    /**
     * A null map from getSelects leaves the strip and button untouched.
     */
    public void updateSelects() {
        LinkedHashMap<String, User> selects = getSelects();
        if (selects != null) {
            mSUV.refresh(new ArrayList<User>(selects.values()));
            updateNextTitle();
            L.debug("select user : {}", selects);
        }
    }

    /**
     * The count comes from the strip's adapter, not from the contacts fragment. For example, three
     * selected users fill next_count with "3"; with none, the button is hidden, so createGroup
     * cannot be triggered.
     */
    public void updateNextTitle() {
        if (mSUV.getAdapter().isEmpty()) {
            mNext.setVisibility(View.GONE);
        } else {
            mNext.setVisibility(View.VISIBLE);
            mNext.setText(String.format(getString(R.string.next_count), mSUV.getAdapter().getCount() + ""));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit reruns the search with the whole current text rather than the changed part.
        mFragment.search(mSUV.getSearchText().getText().toString());
    }

    private LoadingDialog mDiaolog;
    /**
     * The dialog is built once and reused, so show and dismiss in createGroup's callbacks act on
     * the same instance.
     */
    private Dialog getLoadingDialog() {
        if (mDiaolog == null) {
            mDiaolog = new LoadingDialog(getActivity(), "请求中...", false, false);
        }
        return mDiaolog;
    }

    /**
     * Builds a default name from the selected users' names, skipping empty ones. With users A, B,
     * C, D, E: indexes 0 to 2 append "A,B,C,", index 3 appends "D..." and the loop stops, giving
     * "A,B,C,D...".
     */
    private String getGroupName(List<User> users) {
        StringBuilder gnBuilder = new StringBuilder();
        for (int i=0;i<users.size();i++) {
            User u = users.get(i);
            if (!CommonUtil.isEmpty(u.getName())) {
                gnBuilder.append(u.getName());
                if (i >= 3) {
                    gnBuilder.append("...");
                    break;
                }

                if (i != users.size() -1 ) {
                    gnBuilder.append(",");
                }
            }
        }

        return gnBuilder.toString();
    }
    private void createGroup() {
        List<User> users = mSUV.getAdapter().getData();
        // An empty selection does nothing, with no message.
        if (CommonUtil.isEmpty(users)) {
            return;
        }

        // A single selected user opens a private chat instead of creating a group
        if (mGid == null && users.size() == 1) {
            IM.chat(getActivity(), users.get(0).getId());
            return;
        }

        // The dialog is dismissed in both the error and the success callback.
        getLoadingDialog().show();

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        // All selected users are joined with commas into one uids value.
        String uids = CommonUtil.toSplit(users, ",");
        params.add(new BasicNameValuePair("uids", uids));
        params.add(new BasicNameValuePair("_hc_", "NO"));

        // Create mode sends the type, the generated name and the acl attributes; add mode sends
        // only the target group id.
        if (mGid == null) {
            params.add(new BasicNameValuePair("type", "10"));
            params.add(new BasicNameValuePair("name", getGroupName(users)));

            // public is 1 when the invite switch is checked and 0 otherwise.
            String attrs = mInviteUserBtn.isChecked() ? "{\"acl\":{\"public\":1}}"
                                : "{\"acl\":{\"public\":0}}";
            params.add(new BasicNameValuePair("attrs", attrs));
        } else {
            params.add(new BasicNameValuePair("gid", mGid));
        }

        // Both modes send the same base parameters and differ only in endpoint and the extra
        // fields above.
        String url = mGid == null ? UrlConfig.getIMCreateGroupUrl() : UrlConfig.getIMAddGroupUrl();
        L.debug("createGroup url : {}", url);

        H.doGet(url, params, new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                getLoadingDialog().dismiss();
                CToastUtil.toastShort(getContext(), "请求失败, 请检查网络后重试");
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                getLoadingDialog().dismiss();
                handleData(s);
            }
        });
    }

    /**
     * A reply whose code is non-zero is thrown into the catch, so the user sees the same "请求失败"
     * toast as for unparsable JSON. In create mode the data object is parsed into a CreateGroup
     * and converted to a MsgG. The chat is opened on its id_g before the activity finishes. In add
     * mode RESULT_OK tells the caller that members were added.
     */
    private void handleData(String res) {
        try {
            L.debug("create group success : {}", res);
            JSONObject jo =  new JSONObject(res);
            int code = jo.getInt("code");
            if (code != 0) {
                throw new Exception("code is not 0");
            }

            if (mGid == null) {
                CreateGroup cg = GsonUtil.getInstance().fromJson(jo.getString("data"), CreateGroup.class);
                ImDb.MsgG msg = cg.toMsgG();
                IM.chat(getActivity(), msg.id_g, msg);
                CToastUtil.toastShort(getActivity(), "创建成功");
                getActivity().finish();
            } else {
                CToastUtil.toastShort(getActivity(), "添加成功");
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CToastUtil.toastShort(getActivity(), "请求失败");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 with RESULT_OK and non-null data only reloads the selection; the
        // intent's contents are not read.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            if (data != null) {
                updateSelects();
            }
        }
    }
}
