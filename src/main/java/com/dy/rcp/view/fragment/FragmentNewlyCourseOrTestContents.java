/*
 * Shows a course's contents or its test list in an ExpandableListView and switches among several
 * status views: the list, loading, no network, load error and an empty state. onCreateView
 * inflates the layout and wires the views. It then picks the loading or no-network state from
 * connectivity and replays any bean that setData stored before the view existed. setData checks
 * the activity's course type against the bean's visibility flags and either shows the empty state
 * or builds a fresh adapter with every group expanded. liveBroAction finds a live item by id in
 * the adapter's list and rewrites its status.
 */
package com.dy.rcp.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.NewlyCourseOrTestTwoAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.view.SSOListener;

import java.util.List;

public class FragmentNewlyCourseOrTestContents extends Fragment implements ExpandableListView.OnChildClickListener, View.OnClickListener, NewlyCourseDetailActivity.ShowAction {
    /**
     * Assigned only in onCreateView, so it stays null until the view exists; setData and every
     * show method treat null as "view not ready yet".
     */
    NewlyCourseDetailActivity activity;
    NewlyCourseOrTestTwoAdapter adapter;
    ExpandableListView expandableList;
    View root_view;

    List<Object> list;
    /**
     * Holds a bean that arrived through setData while activity was still null; onCreateView hands
     * it back to setData.
     */
    private NewlyCourseDetailBean pending;
    private View no_net, loadView, load_error, none_test;
    private View not_data;
    private NestedScrollView nestedScrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_comment, null);
        activity = (NewlyCourseDetailActivity) getActivity();
        root_view = view;
        initView();
        // Sets the first state: without a network the no-network view appears, otherwise the
        // loading view waits for data.
        if(!Tools.isNetworkAvailable(getContext())){
            showNoneNetWord();
        }else{
            showLoadData();
        }
        // This must come after initView, because setData writes the adapter into expandableList,
        // which initView looks up.
        if(pending != null){
            setData(pending);
        }
        return view;
    }










    public List<Object> getList(){
        return list;
    }
    public String getLiveName(){
        // Returns an empty string rather than null before any adapter has been built.
        return adapter == null ? "" : adapter.getLiveName();
    }
    @Override
    public void setData(final NewlyCourseDetailBean bean){
        // The course type comes from the activity's bean, but visibility comes from the passed
        // bean. Type "10" needs at least one of service, summary, text or live, and type "20"
        // needs paper. Otherwise the empty state is shown and the previous adapter is left in
        // place. A bean handed before onCreateView is kept and shown from there.
        if(activity == null){
            pending = bean;
            return;
        }
        // Any course type other than "10" or "20" skips the visibility check: the list is shown
        // and the adapter is built from whatever the bean holds.
        if(activity.getBean().data.getCrs().type.equals("10")){
            if(bean.data.visiable != null && (bean.data.visiable.service|| bean.data.visiable.summary ||
                    bean.data.visiable.text || bean.data.visiable.live)){
            }else{
                showNoneData();
                return;
            }
        }else if(activity.getBean().data.getCrs().type.equals("20")){
            if(bean.data.visiable != null && bean.data.visiable.paper){
            }else{
                showNoneData();
                return;
            }
        }else{
            showContent();
        }
        adapter = new NewlyCourseOrTestTwoAdapter(bean, getContext(), expandableList, (NewlyCourseDetailActivity) getActivity(), this);
        expandableList.setAdapter(adapter);
        // Group clicks are swallowed in initView, so every group must be expanded here or its
        // children could never be reached.
        expandListGroup();
    }

    /**
     * Requires a non-null adapter; setData calls it only after assigning one.
     */
    public void expandListGroup(){
        for(int i = 0 ; i < adapter.getGroupCount() ; i++){
            expandableList.expandGroup(i);
        }
    }

    private void initView(){
        expandableList = (ExpandableListView) root_view.findViewById(R.id.cexpanable);
        no_net = root_view.findViewById(R.id.no_net);
        no_net.setBackgroundColor(Color.WHITE);
        not_data = root_view.findViewById(R.id.not_data);
        loadView = root_view.findViewById(R.id.loadView);


        no_net.setOnClickListener(this);

        load_error = root_view.findViewById(R.id.load_error);
        none_test = root_view.findViewById(R.id.none_test);

        root_view.findViewById(R.id.rootView);
        // The list height is the screen height minus the status bar height minus
        // ScreenUtil.dip2px(150); for example, if those calls return 1920, 72 and 450, the height
        // is 1398.
        expandableList.getLayoutParams().height = ScreenUtil.getScreenHeight(getContext()) - ScreenUtil.getStatusHeight(getContext()) - ScreenUtil.dip2px(getContext(), 150);
        // The layout params were changed in place rather than through setLayoutParams, so a new
        // layout pass has to be asked for explicitly.
        expandableList.requestLayout();
        load_error.setOnClickListener(this);

        // A null indicator removes the default expand arrow, which would be misleading because
        // groups cannot collapse.
        expandableList.setGroupIndicator(null);
        // Groups stay expanded: swallow group clicks
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Returning false leaves child clicks unconsumed, so any click handling set up on the
        // child views still runs.
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
    }



    /**
     * Both callbacks are empty, so an instance satisfies SSOListener without reacting to either
     * result.
     */
    public class Token implements SSOListener {

        @Override
        public void onComplete(SSOHTTP data) {
        }

        @Override
        public void onCancel() {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both the no-network view and the error view act as retry buttons: they switch to the
        // loading view first and then ask the activity to fetch again.
        if(id == R.id.no_net || id == R.id.load_error){
            if(activity != null){
                showLoadData();
                activity.loadData();
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    /**
     * Each of the five show methods makes exactly one view visible and hides the other five;
     * not_data is hidden by all of them.
     */
    @Override
    public void showLoadError() {
        if(activity != null){
            // runOnUiThread lets these methods be called from a background thread; on the UI
            // thread the block runs at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    expandableList.setVisibility(View.GONE);
                    not_data.setVisibility(View.GONE);
                    no_net.setVisibility(View.GONE);
                    loadView.setVisibility(View.GONE);
                    load_error.setVisibility(View.VISIBLE);
                    none_test.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void showContent() {
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    expandableList.setVisibility(View.VISIBLE);
                    not_data.setVisibility(View.GONE);
                    no_net.setVisibility(View.GONE);
                    loadView.setVisibility(View.GONE);
                    load_error.setVisibility(View.GONE);
                    none_test.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void showNoneNetWord() {
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    expandableList.setVisibility(View.GONE);
                    not_data.setVisibility(View.GONE);
                    no_net.setVisibility(View.VISIBLE);
                    loadView.setVisibility(View.GONE);
                    none_test.setVisibility(View.GONE);
                    load_error.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void showLoadData() {
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    expandableList.setVisibility(View.GONE);
                    not_data.setVisibility(View.GONE);
                    no_net.setVisibility(View.GONE);
                    loadView.setVisibility(View.VISIBLE);
                    load_error.setVisibility(View.GONE);
                    none_test.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The empty state uses none_test, not not_data.
     */
    @Override
    public void showNoneData() {
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    expandableList.setVisibility(View.GONE);
                    no_net.setVisibility(View.GONE);
                    loadView.setVisibility(View.GONE);
                    load_error.setVisibility(View.GONE);
                    none_test.setVisibility(View.VISIBLE);
                    not_data.setVisibility(View.GONE);
                }
            });
        }

    }
    /**
     * Does nothing when the id is null, the type is -100 or the adapter or its list is missing;
     * otherwise it scans the list and stops at the first item judgeObj updates.
     */
    public void liveBroAction(int type,String id){
        if(id == null || type == -100 || adapter == null || adapter.getList() == null ){

        }else{
            for(int i = 0 ; i < adapter.getList().size() ; i++){
                Object obj = adapter.getList().get(i);
                boolean is =judgeObj(obj,type,id);
                if(is){
                    break;
                }
            }
        }
    }

    /**
     * Returns true only for a live data entity whose id equals the given one. A match always
     * refreshes the adapter and returns true, even when the type is outside 1 to 7 and the status
     * is left unchanged.
     */
    public boolean judgeObj(Object obj,int type,String id){
        if(obj instanceof NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity){
            NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity data = (NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity) obj;
            if(data.get_id().equals(id)){
                // Map the broadcast live type to the entity's status code
                switch (type){
                    case 1:
                    // Types 1 and 2 are stored as they are; for example, type 3 becomes 200 and
                    // type 7 becomes -1.
                    case 2:
                        data.setStatus(type);
                        break;
                    case 3:
                        data.setStatus(200);
                        break;
                    case 4:
                        data.setStatus(300);
                        break;
                    case 5:
                        data.setStatus(400);
                        break;
                    case 6:
                        data.setStatus(500);
                        break;
                    case 7:
                        data.setStatus(-1);
                        break;

                }
                // Redraws the list so the changed status shows in the matching row.
                adapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }
}
