/*
 * Shows a notice view and, when it is tapped, opens the account-binding flow through
 * Dysso.startToBindAccount; the inflated view is kept on the fragment and reused across view
 * creations.
 */
package com.dy.sso.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;

public class NoticeBindAccountFragment extends Fragment implements View.OnClickListener {
    private View mainView;
    private View noticeView;

    public static NoticeBindAccountFragment getStartFragment(Activity activity) {
        // The activity argument is not used; each call returns a new fragment with no arguments.
        NoticeBindAccountFragment fragment = new NoticeBindAccountFragment();

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and wires the click listener; later calls return the same
        // view.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.view_notice_tourist_bind_account, null);
            noticeView = mainView.findViewById(R.id.notice_ll);
            noticeView.setOnClickListener(this);
        } else {
            //如果mainView的父布局不为空 则删除
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                // A view can have only one parent, so the kept view is detached from its previous
                // container before the system adds it again; otherwise adding it would throw
                // IllegalStateException.
                parent.removeView(mainView);
            }
        }

        return mainView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.notice_ll) {
            // getActivity is null once the fragment is detached, so the tap is ignored in that
            // state.
            if (getActivity() != null) {
                Dysso.startToBindAccount(getActivity());

            }
        }
    }
}
