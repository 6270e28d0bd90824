/*
 * A person picker that serves three modes: it can create a discussion group, add members to an
 * existing group given by gid, or remove members from that group. It places two list fragments in
 * one container, a full list and a search list, and swaps between them with show/hide as the
 * SelectUserView search text changes. Picks made in the create/add lists are mirrored into the
 * SelectUserView chips, and removing a chip feeds back to the list. The picks also drive the label
 * of the right-hand button. That button sends a create or add GET request, or a delete request
 * after a confirm dialog, and closes the activity when the request succeeds. The inherited
 * selection and existing-user state lives through configuration changes and is reset only when the
 * fragment is really destroyed.
 */
package com.dy.imsa.im.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.im.IM;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.imsa.view.SelectUserView;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.SwitchButton;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class CreateGroupFragment extends UserChoiceFragment implements View.OnClickListener,TextWatcher {

    /**
     * Filled lazily by getCreateGroupListFragment; it stays null in delete mode, which is how the
     * chip-removal callback knows to route to the group member fragment instead.
     */
    CreateGroupListFragment mFragment;
    CreateGroupMemberSearchFragment mSearchFragment;
    public GroupMemberFragment mGroupMemberFragment;
    public GroupMemberFragment mGroupMemberSearchFragment;
    private SelectUserView mSUV; // 选择用户的view
    private TextView mNext;
    private View mInviteUser;
    private View mInviteUserLine;
    /**
     * Built once by getLoadingDialog, so the show and dismiss calls in every request callback act
     * on the same instance.
     */
    private LoadingDialog mDiaolog;
    /**
     * A null gid means create mode; a non-null gid means add or delete on that group, and it is
     * sent as the "gid" request parameter.
     */
    private String mGid;
    private SwitchButton mInviteUserBtn;
    /**
     * Read from the "isDelete" argument; it picks the child fragments, the title, the button text
     * and which request is sent.
     */
    private boolean mIsDelete;
    private CommonDialog deleteDialog;
    /**
     * These tags are used both when adding the children and in the getters' findFragmentByTag
     * lookups, so fragments restored after recreation are found again instead of duplicated.
     */
    private static final String TAG_LIST = "create_group_list";
    private static final String TAG_LIST_SEARCH = "create_group_list_search";
    private static final String TAG_MEMBER = "group_member";
    private static final String TAG_MEMBER_SEARCH = "group_member_search";

    /**
     * The one-argument form defaults isDelete to false, so a non-null gid opens add mode and a
     * null gid opens create mode.
     */
    public static Bundle getStartBundle(String gid){
        return getStartBundle(gid,false);
    }

    /**
     * The keys written here, "gid" and "isDelete", are exactly the ones read back in onCreate.
     */
    public static Bundle getStartBundle(String gid,boolean isDelete){
        Bundle bundle = new Bundle();
        bundle.putString("gid",gid);
        bundle.putBoolean("isDelete",isDelete);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first because initContent and the fragment getters all branch on mGid
        // and mIsDelete.
        if(getArguments() != null){
            mGid = getArguments().getString("gid");
            mIsDelete = getArguments().getBoolean("isDelete");
        }
        // The selection is cleared only on a fresh start; after recreation savedInstanceState is
        // non-null and earlier picks are kept.
        if(savedInstanceState == null) {
            resetSelects();
        }

        // 可以在这里设置一些不可以移除的元素
        User user = new User();
        // The current user's id goes into the existence map on every onCreate, and the map is
        // first created when the base class has none.
        String uid = ImDbI.loadMineId(getContext());
        user.setId(uid);
        if(getExistence() == null) {
            setExistentUsers(new HashMap<String, User>());
        }
        getExistence().put(uid, user);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the chips and the button reflect the selection state as it is
        // now.
        updateSelects();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // During a rotation the activity reports isChangingConfigurations, so the shared state is
        // kept; in every other case it is cleared here.
        if(getActivity() == null || !getActivity().isChangingConfigurations()) {
            resetSelects();
            resetExistentUsers();
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.fragment_create_group;
    }

    @Override
    public void initContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        showContent();
        findViewById(R.id.btn_back).setOnClickListener(this);
        mSUV = (SelectUserView) findViewById(R.id.select_user_view);
        mSUV.getSearchText().addTextChangedListener(this);
        mNext = (TextView) findViewById(R.id.tv_right);
        mNext.setOnClickListener(this);
        mInviteUser = findViewById(R.id.ll_invite_user);
        mInviteUserBtn = (SwitchButton) findViewById(R.id.btn_invite_user);
        mInviteUserLine = findViewById(R.id.line_invite_user);
        // Working on an existing group hides the public-invite switch and its divider, because
        // attrs are sent only when a group is created.
        if(mGid != null){
            mInviteUser.setVisibility(View.GONE);
            mInviteUserLine.setVisibility(View.GONE);
        }

        String title;
        if(mGid == null) {
            title = "创建讨论组";
        } else {
            if(mIsDelete){
                title = "删除成员";
            }else {
                title = "添加成员";
            }
        }
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        // Calls the private overload that adds the child fragments; the titles above are already
        // set by then.
        initContent();

        // removeUser goes to mFragment when it exists and to the group member fragment otherwise.
        // addUser calls mFragment directly, so it depends on create/add mode having built it.
        mSUV.setOnEditUserListener(new SelectUserView.OnEditUserListener() {
            @Override
            public void removeUser(User user) {
                if(mFragment != null) {
                    mFragment.removeSelect(user);
                    mFragment.notifyDataSetChanged();
                } else {
                    getGroupMemberFragment().removeSelect(user);
                    getGroupMemberFragment().getAdapter().notifyDataSetChanged();
                }
                updateNextTitle();
            }

            @Override
            public void addUser(User user) {
                mFragment.addSelect(user);
                mFragment.notifyDataSetChanged();
                updateNextTitle();
            }
        });
    }

    private void initContent(){
        // The isAdded check stops a second pair from being added when the view is rebuilt while
        // the children still live in the activity's FragmentManager.
        if(mIsDelete){//删除成员
            if(getGroupMemberFragment().isAdded()) {
                return;
            }
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,getGroupMemberSearchFragment(), TAG_MEMBER_SEARCH)
                    .add(R.id.container,getGroupMemberFragment(), TAG_MEMBER)
                    .commit();

        }else {//创建群组
            if(getCreateGroupListFragment().isAdded()) {
                return;
            }
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, getCreateGroupListSearchFragment(), TAG_LIST_SEARCH)
                    .add(R.id.container, getCreateGroupListFragment(), TAG_LIST)
                    .commit();
        }
    }

    // 更新内容
    private void updateContent(boolean isSearch, String s){
        // One transaction shows one fragment of the pair and hides the other. A search is run only
        // when isSearch is true, with s holding the typed text.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if(mIsDelete){
            fm.beginTransaction()
                    .show(isSearch? getGroupMemberSearchFragment() : getGroupMemberFragment())
                    .hide(isSearch? getGroupMemberFragment() : getGroupMemberSearchFragment())
                    .commit();

        }else {
            fm.beginTransaction()
                    .show(isSearch ? getCreateGroupListSearchFragment() : getCreateGroupListFragment())
                    .hide(isSearch ? getCreateGroupListFragment() : getCreateGroupListSearchFragment())
                    .commit();
        }
        if(isSearch) {
            if(mIsDelete){
                getGroupMemberSearchFragment().onSearch(s);
            }else {
                getCreateGroupListSearchFragment().onSearch(s);
            }
        }
    }


    /**
     * Looks first in the field, then by tag, then builds a new instance. Choice mode and the
     * listener are set in every case, so a fragment found by tag gets them too.
     */
    public Fragment getCreateGroupListFragment() {
        if(mFragment == null) {
            mFragment = (CreateGroupListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_LIST);
            if(mFragment == null) {
                mFragment = new CreateGroupListFragment();
            }
            mFragment.setIsChoiceMode(true);
            // Each pick or unpick in the full list is mirrored as a chip added to or removed from
            // the SelectUserView.
            mFragment.setOnUserChoiceListener(new OnUserChoiceListener() {
                @Override
                public void onUserChoice(boolean isSelect, User user) {
                    if(isSelect) {
                        mSUV.addSelectItem(user);
                    } else {
                        mSUV.removeSelectItem(user);
                    }
                }
            });
        }

        return mFragment;
    }

    /**
     * Uses the same lookup order as the full list and mirrors picks into the chips; choice mode is
     * not set on this fragment here.
     */
    public CreateGroupMemberSearchFragment getCreateGroupListSearchFragment() {
        if(mSearchFragment == null) {
            mSearchFragment = (CreateGroupMemberSearchFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_LIST_SEARCH);
            if(mSearchFragment == null) {
                mSearchFragment = CreateGroupMemberSearchFragment.getInstance();
            }
            mSearchFragment.setOnUserChoiceListener(new OnUserChoiceListener() {
                @Override
                public void onUserChoice(boolean isSelect, User user) {
                    if(isSelect) {
                        mSUV.addSelectItem(user);
                    } else {
                        mSUV.removeSelectItem(user);
                    }
                }
            });
        }

        return  mSearchFragment;
    }

    /**
     * The delete-mode listener only refreshes the button label and never touches the chips, so
     * delete mode relies on getSelects alone.
     */
    public GroupMemberFragment getGroupMemberFragment(){
        if(mGroupMemberFragment == null){
            mGroupMemberFragment = (GroupMemberFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_MEMBER);
            if(mGroupMemberFragment == null) {
                mGroupMemberFragment = GroupMemberFragment.getInstance(mGid);
            }
            mGroupMemberFragment.setIsChoiceMode(true);
            mGroupMemberFragment.setOnUserChoiceListener(new OnUserChoiceListener() {
                @Override
                public void onUserChoice(boolean isSelect, User user) {
                    updateNextTitle();
                }
            });
        }
        return mGroupMemberFragment;
    }

    public GroupMemberFragment getGroupMemberSearchFragment(){
        if(mGroupMemberSearchFragment == null){
            mGroupMemberSearchFragment = (GroupMemberFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_MEMBER_SEARCH);
            if(mGroupMemberSearchFragment == null) {
                mGroupMemberSearchFragment = GroupMemberFragment.getInstance(mGid);
            }
            mGroupMemberSearchFragment.setIsChoiceMode(true);
            // This differs from the plain member list only by search mode; both are built from the
            // same gid.
            mGroupMemberSearchFragment.setIsSearchMode(true);
            mGroupMemberSearchFragment.setOnUserChoiceListener(new OnUserChoiceListener() {
                @Override
                public void onUserChoice(boolean isSelect, User user) {
                    updateNextTitle();
                }
            });
        }
        return mGroupMemberSearchFragment;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.tv_right) {
            if(mIsDelete){
                showDeleteGroupDialog(getResources().getString(R.string.delete_members_title),getResources().getString(R.string.delete_members_content));
            }else{
                createGroup();
            }
        }

    }


    // 更新用户的选择
    public void updateSelects() {
        // A null map is skipped. Otherwise the chips are rebuilt from the map's values in
        // insertion order and the button label follows.
        LinkedHashMap<String, User> hashMap = getSelects();
        if(hashMap != null) {
            mSUV.refresh(new ArrayList<User>(hashMap.values()));
            updateNextTitle();
            L.debug("select user : {}", hashMap);
        }
    }

    // 更新下一步的标题
    public void updateNextTitle() {
        // This expects getSelects to be non-null. For example, with 3 picks the format string for
        // the mode gets "3", and with no picks the button is hidden.
        if(getSelects().isEmpty()) {
            mNext.setVisibility(View.GONE);
        } else {
            mNext.setVisibility(View.VISIBLE);
            mNext.setText(String.format(getString(mIsDelete ? R.string.delete_complete_count : R.string.confirm_start_count), "" + getSelects().size()));
        }
    }

    // 获取加载的Dialog
    private Dialog getLoadingDialog() {
        if(mDiaolog == null) {
            mDiaolog = new LoadingDialog(getActivity(), "请求中...", false, false);
        }

        return mDiaolog;
    }

    /**
     * Example: curName "A" with users named B, C, D, E and F gives "A,B,C,D,E...". Index 3 appends
     * "..." and stops, and users with empty names add nothing.
     */
    private String getGroupName(String curName, List<User> users) {
        StringBuilder builder = new StringBuilder();
        if(!CommonUtil.isEmpty(curName)) {
            builder.append(curName).append(",");
        }
        for(int i=0; i < users.size(); ++i) {
            User user = users.get(i);
            if(!CommonUtil.isEmpty(user.getName())) {
                builder.append(user.getName());
                if(i >= 3) {
                    builder.append("...");
                    break;
                } else if(i != users.size()-1){
                    builder.append(",");
                }
            }
        }

        return builder.toString();
    }

    private void createGroup() {
        // The users come from the chip adapter, not from getSelects; an empty list sends nothing.
        List<User> users = mSUV.getAdapter().getData();
        if(CommonUtil.isEmpty(users)) {
            return;
        }

        // In create mode, picking exactly one person opens a one-to-one chat with them instead of
        // creating a group; add mode still sends the request for one user.
        if(mGid == null && users.size() == 1) {
            IM.chat(getActivity(), users.get(0).getId());
            return;
        }

        getLoadingDialog().show();

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        params.add(new BasicNameValuePair("uids", CommonUtil.toSplit(users, ",")));
        params.add(new BasicNameValuePair("_hc_", "NO"));
        // Only creation sends type "10", a generated name and attrs, where acl public is 1 or 0
        // depending on the switch; add mode sends the gid instead.
        if(mGid == null){
            params.add(new BasicNameValuePair("type", "10"));
            params.add(new BasicNameValuePair("name", getGroupName(Dysso.getUserName(), users)));
            String attrs;
            if(mInviteUserBtn.isChecked()) {
                attrs = "{\"acl\":{\"public\":1}}";
            }else {
                attrs = "{\"acl\":{\"public\":0}}";
            }
            params.add(new BasicNameValuePair("attrs", attrs));
        } else {
            params.add(new BasicNameValuePair("gid", mGid));
        }
        String url;
        if(mGid == null) {
            url = UrlConfig.getIMCreateGroupUrl();
        } else {
            url = UrlConfig.getIMAddGroupUrl();
        }
        L.debug("createGroup url : {}", url) ;
        // Both callback paths dismiss the loading dialog. A network error only shows a toast and
        // leaves the screen open.
        H.doGet(url,params,new HCallback.HCacheCallback(){

            @Override
            public void onError(CBase cBase, String errInfo, Throwable errCodeException) throws Exception {
                getLoadingDialog().dismiss();
                CToastUtil.toastShort(getContext(),"请求失败, 请检查网络后重试");
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                getLoadingDialog().dismiss();
                handleData(s);
            }
        });
    }


    /**
     * The request fails unless the response has code 0; any other code, or any JSON or Gson
     * failure, falls into the catch and shows "请求失败".
     */
    private void handleData(String data) {
        try {
            L.debug("create group success : {}", data);

            JSONObject jo = new JSONObject(data);
            int code = jo.getInt("code");
            if(code != 0){
                throw new Exception("code is not 0");
            }
            // In create mode the returned group data becomes a MsgG, a chat is opened with its id,
            // and the activity finishes. In add mode the activity returns RESULT_OK and finishes.
            if(mGid == null) {
                // 跳转到聊天界面
                CreateGroup cg = GsonUtil.getInstance().fromJson(jo.getString("data"), CreateGroup.class);
                ImDb.MsgG msgG = cg.toMsgG();
                IM.chat(getActivity(), msgG.id_g, msgG);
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

    /**
     * 展示删除组成员dialog
     */
    private void showDeleteGroupDialog(String title,String content){
        // The dialog is built only once, so later calls keep the first title and content and
        // ignore the new arguments.
        if(deleteDialog == null) {
            CommonDialog.TwoButtonBuilder twoButtonBuilder = new CommonDialog.TwoButtonBuilder(getActivity());
            twoButtonBuilder.setTitle(title);
            twoButtonBuilder.setContentText(content);
            twoButtonBuilder.setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    //确定
                    deleteGroupUser();
                }
            });
            deleteDialog = twoButtonBuilder.build();
        }
        deleteDialog.show();
    }

    /**
     * 删除组成员
     */
    private void deleteGroupUser(){
        // The uids come from the selection map's keys, because in delete mode the member lists
        // update only getSelects and not the chips.
        Map<String, User> maps = getSelects();
        if(CommonUtil.isEmpty(maps)) {
            return;
        }
        getLoadingDialog().show();
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        params.add(new BasicNameValuePair("uids",CommonUtil.toSplitString(new ArrayList<>(maps.keySet()),",")));
        params.add(new BasicNameValuePair("_hc_", "NO"));
        params.add(new BasicNameValuePair("gid", mGid));
        // Unlike create and add, this call sends status "DELETED" with the gid and uids to the
        // delete URL.
        params.add(new BasicNameValuePair("status","DELETED"));
        String deleteUrl = UrlConfig.getIMDeleteGroupUserUrl();
        L.debug("url : {}", deleteUrl);
        // Success means the parsed HResult is non-null and reports success; anything else shows a
        // failure toast. Dismissing the dialog is left to onComplete.
        H.doGet(deleteUrl, params, new GsonCallBack<HResult<Object>>() {
            @Override
            public void onNext(HResult<Object> data, boolean isCache) throws Exception {
                if(data != null && data.isSuccess()){
                    CToastUtil.toastShort(getActivity(),"删除成功");
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }else {
                    CToastUtil.toastShort(getActivity(),"请求失败");
                }
            }

            @Override
            public void onComplete() throws Exception {
                getLoadingDialog().dismiss();
            }

            @Override
            public void onError(HResult<Object> errCode, Throwable errInfo) throws Exception {
                CToastUtil.toastShort(getActivity(),"请检查网络后重试");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This fires after each edit. Empty text brings back the full list, and any other text
        // shows the search list and searches for that text.
        String str = s.toString();
        if(str.isEmpty()) {
            updateContent(false, null);
        } else {
            updateContent(true, str);
        }
    }

}
