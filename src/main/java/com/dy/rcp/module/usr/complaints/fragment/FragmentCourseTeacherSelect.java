/*
 * A fragment that lists a course's teachers, optionally filtered by a name key, and returns the
 * tapped one to its activity. newFragment builds it with a bundle holding the list, the key and
 * the current selection. On its first call, onCreateView inflates the view, reads the arguments,
 * filters the list in place, and feeds it to the adapter. When the adapter reports a pick,
 * selectTeacher sets it as the activity's result and finishes the activity.
 */
package com.dy.rcp.module.usr.complaints.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.module.usr.complaints.adapter.FragmentCourseTeacherSelectAdapter;
import com.dy.rcp.module.usr.complaints.helper.FragmentCourseTeacherSelectEntityToList;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.NewUserData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentCourseTeacherSelect extends Fragment implements FragmentCourseTeacherSelectAdapter.OnSelectTeachListener {

    /**
     * VALUE_DATA_LIST, VALUE_KEY and VALUE_SELECT_UID are argument keys. KEY_RESULT_DATA is the
     * result extra that the complaint form reads.
     */
    public static final String VALUE_DATA_LIST = "dataList";

    public static final String KEY_RESULT_DATA = "resultData";

    private View mRootView;

    private KxDataSwipeRefreshLayout mDataLayout;

    private String mKey;

    private List<NewUserData.Data.Usr> mUsrList;

    public static final String VALUE_KEY = "key";

    public static final String VALUE_SELECT_UID = "selectUid";

    private String mSelectUid;

    /**
     * 创建fragment
     */
    public static FragmentCourseTeacherSelect newFragment(String key, List<NewUserData.Data.Usr> userList, String selectUid) {
        FragmentCourseTeacherSelect selectTeacher = new FragmentCourseTeacherSelect();
        Bundle bundle = newBundle(userList, key, selectUid);
        selectTeacher.setArguments(bundle);
        return selectTeacher;
    }


    /**
     * The list must be Serializable at runtime, for example an ArrayList, or the cast throws.
     */
    public static Bundle newBundle(List<NewUserData.Data.Usr> userList, String key, String selectUid) {
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_SELECT_UID, selectUid);
        bundle.putString(VALUE_KEY, key);
        bundle.putSerializable(VALUE_DATA_LIST, (Serializable) userList);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept, so reading arguments and building the adapter happen only once.
        // Later calls return the same view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_refresh_list_view, null);
            remoteData();
            initView();
            init();
        }

        return mRootView;
    }

    private void remoteData() {
        // A missing list becomes an empty one, so filterData and the adapter never see null.
        mUsrList = (List<NewUserData.Data.Usr>) getArguments().getSerializable(VALUE_DATA_LIST);
        mKey = getArguments().getString(VALUE_KEY);
        mSelectUid = getArguments().getString(VALUE_SELECT_UID);
        if (mUsrList == null) {
            mUsrList = new ArrayList<>();
        }
    }

    private void initView() {
        mDataLayout = (KxDataSwipeRefreshLayout) mRootView.findViewById(R.id.contentView);
    }

    private void init() {
        filterData();
        FragmentCourseTeacherSelectAdapter adapter = new FragmentCourseTeacherSelectAdapter(getContext(), this, mKey, mSelectUid);

        mDataLayout.init(adapter, null, new FragmentCourseTeacherSelectEntityToList());
        // The fixed list is pushed straight into the layout's observer instead of being loaded,
        // and pull-down refresh is turned off.
        mDataLayout.getObs().onNext(mUsrList);
        mDataLayout.getRefreshLayout().setBanDropDown(true);
    }

    /**
     * Removes users that are null, have no name, or have a name without the key. An empty key
     * keeps everyone. Matches are collected first and removed afterwards so the index loop is not
     * disturbed. For example, the key "Li" over the names "Li Ming", "Wang" and null leaves only
     * "Li Ming".
     */
    private void filterData() {
        if (!TextUtils.isEmpty(mKey)) {
            List<NewUserData.Data.Usr> removeList = new ArrayList<>();
            for (int i = 0; i < mUsrList.size(); i++) {
                NewUserData.Data.Usr usr = mUsrList.get(i);
                if (usr == null || usr.getName() == null || usr.getName().indexOf(mKey) == -1) {
                    removeList.add(usr);
                }
            }

            for (int i = 0; i < removeList.size(); i++) {
                mUsrList.remove(removeList.get(i));
            }
        }
    }

    @Override
    public void selectTeacher(String mSelectUid, NewUserData.Data.Usr usr) {
        // Skipped once the activity is finishing or the fragment is detached, so a second tap
        // cannot set the result again.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            Intent intent = new Intent();
            // Only the user is returned; the uid argument is not put in the intent.
            intent.putExtra(KEY_RESULT_DATA, usr);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
