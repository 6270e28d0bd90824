/*
 * Shows the first string of a list passed in the fragment arguments as one clickable row; a tap
 * opens a dialog with the whole list, but only when the list has at least two entries. getBunble
 * builds the arguments bundle that onCreateView reads back under KEY.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.view.dialog.CertificationDetailDialog;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentSchollApproce extends Fragment implements View.OnClickListener {
    public static final String KEY = "arrKey";


    View rootView;

    private ArrayList<String> list;
    private List<String> mListData;

    private LinearLayout linear_add;
    private CertificationDetailDialog mDialog;

    public static Bundle getBunble(ArrayList<String> arr){
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY,arr);
        return bundle;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scholl_approce_layout, null);
        // getArguments() must be non-null, so the fragment has to be created with the bundle from
        // getBunble.
        list = (ArrayList<String>) getArguments().getSerializable(KEY);
        // With no list the bare layout is returned and no row is added.
        if(list == null)return rootView;
        linear_add = (LinearLayout) rootView.findViewById(R.id.linear_add);
        setItemView(list);
        return rootView;
    }

    public void setItemView(ArrayList<String> list){
        mListData = list;
        for (int i=0;i<list.size();i++){
            // Only index 0 gets a row; the loop breaks at the second entry, so a list of three
            // still shows one row.
            if(i<1){
                String str = list.get(i);
                View view = View.inflate(getContext(),R.layout.appropce_item,null);
                view.setOnClickListener(this);
                TextView tv_scholl = (TextView) view.findViewById(R.id.tv_scholl);
                // Width 0 with weight 1 lets the row's share of linear_add be set by the weight
                // instead of its content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                view.setLayoutParams(params);
                tv_scholl.setText(str);
                linear_add.addView(view);
            }else{
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 数据为空或者只有一条时
        if (mDialog==null){
            if (mListData==null || mListData.isEmpty() || mListData.size()==1)
                return;
            // The dialog is built once with the list on the first tap that passes the size check;
            // later taps reuse it.
            mDialog = new CertificationDetailDialog(getContext());
            mDialog.setData(mListData);
        }

        mDialog.show();
    }
}
