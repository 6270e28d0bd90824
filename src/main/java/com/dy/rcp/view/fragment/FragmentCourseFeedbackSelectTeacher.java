/*
 * Shows the teachers passed in the fragment arguments, lets the user narrow them by a search key,
 * and returns the tapped teacher to the caller. initContent reads "selectUid" and "teachers" and
 * builds the adapter over the full list. Search text from the base class arrives in getSearchKey,
 * then goes to filterUsers. filterUsers gives the adapter the highlight key and then switches it
 * between the full list and a filtered copy. A row click puts the chosen User in the activity
 * result and closes the host activity.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.rcp.bean.User;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sdk.adapter.CommonAdapter;
import com.dy.sdk.adapter.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

public class FragmentCourseFeedbackSelectTeacher extends ContentFragment{

    PullToRefreshLayout mPullToRefreshLayout;
    ListView mListView;
    CourseFeedbackSelectTeacherAdapter mAdapter;
    /**
     * Full teacher list from the arguments; it is never null once initContent has run, and
     * filtering never changes it.
     */
    List<User> mTeachers;
    /**
     * Created on the first non-empty search and then reused: it is cleared and refilled on each
     * search.
     */
    List<User> mTeacherFilters;
    /**
     * Id of the teacher chosen earlier, which the adapter marks in the list; null means no row is
     * marked.
     */
    String mCurrentSelectUid;
    @Override
    public int getContentResId() {
        return R.layout.fragment_refresh_list_view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initContent(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        if(getArguments()!=null) {
            mCurrentSelectUid = getArguments().getString("selectUid");
            // The stored value must be an ArrayList of User, or this cast throws
            // ClassCastException.
            mTeachers = (ArrayList<User>) getArguments().getSerializable("teachers");
        }
        // Covers both missing arguments and arguments without "teachers", so the adapter always
        // gets a list.
        if(mTeachers == null) {
            mTeachers = new ArrayList<>();
        }
        setTitle("投诉的对象");
        setShowSearchIcon("搜索老师昵称");
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setDivider(null);
        // The empty view appears whenever the adapter has no rows, for example when a search
        // matches nobody.
        mListView.setEmptyView(findViewById(R.id.empty_view));

        mAdapter = new CourseFeedbackSelectTeacherAdapter(getActivity(), mTeachers, mCurrentSelectUid);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, not from mTeachers, so the position is taken
                // against the list the adapter was last given.
                User user = mAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("user", user);
                // The caller gets RESULT_OK with the User under "user"; finish closes the whole
                // activity, not just this fragment.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        // Pull-to-refresh is turned off because the list comes only from the arguments.
        mPullToRefreshLayout.setRefreshEnable(false);
    }

    private void filterUsers(String inputKey){
        // The key is set before the data is swapped, so rows bound by the refresh already
        // highlight the new key.
        mAdapter.setInputKey(inputKey);
        // A null or empty key restores the full list.
        if(TextUtils.isEmpty(inputKey)){
            mAdapter.refresh(mTeachers);
        }else{
            getFilterTeachers(inputKey);
            mAdapter.refresh(mTeacherFilters);
        }

    }

    private void getFilterTeachers(String inputKey){
        if(mTeachers != null){
            if(mTeacherFilters == null){
                mTeacherFilters = new ArrayList<>();
            }
            else{
                mTeacherFilters.clear();
            }

            // Each search starts again from a copy of the full list, so narrowing "li" to "lin"
            // does not depend on the earlier result.
            List<User> temp = new ArrayList<>(mTeachers);
            for(int i=0;i<temp.size();i++){
                // Substring match that is case-sensitive. For example, names "zhangli" and "wang"
                // with key "li" keep only "zhangli", and key "Li" keeps neither.
                if(temp.get(i).getUsername().contains(inputKey)){
                    mTeacherFilters.add(temp.get(i));
                }

            }

        }
    }

    @Override
    protected void getSearchKey(String searchKey) {
        filterUsers(searchKey);
    }


    public static class CourseFeedbackSelectTeacherAdapter extends ViewHolderAdapter<User, CourseFeedbackSelectTeacherAdapter.CourseFeedbackSelectUserHolder> {

        /**
         * Fixed at construction; a row is marked only when its user id equals this value.
         */
        String mCurrentSelectUid;
        public CourseFeedbackSelectTeacherAdapter(Context ctx, List<User> data, String currentSelectUid) {
            super(ctx, data);
            this.mCurrentSelectUid = currentSelectUid;
        }

        /**
         * Current search key handed to each holder for highlighting; null until the first search.
         */
        private String inputKey;

        public void setInputKey(String key){
            this.inputKey = key;
        }




        @Override
        public int getItemLayoutId() {
            return R.layout.item_text_select;
        }

        @Override
        public CourseFeedbackSelectUserHolder onCreateViewHolder(View view, ViewGroup viewGroup) {
            return new CourseFeedbackSelectUserHolder(view);
        }

        @Override
        public void onBindViewHolder(CourseFeedbackSelectUserHolder holder, User courseTVItem, int position) {
            holder.onBindViewHolder(courseTVItem, position, inputKey);
            // INVISIBLE rather than GONE keeps the row layout the same whether or not it is
            // marked.
            holder.selectBtn.setVisibility(mCurrentSelectUid!=null && mCurrentSelectUid.equals(courseTVItem.getId())?View.VISIBLE:View.INVISIBLE);
        }


        public static class CourseFeedbackSelectUserHolder extends CommonAdapter.ViewHolder {


            private SpannableStringBuilder textBuilder;

            /**
             * These initializers run after super(v) returns and before the constructor body.
             */
            ImageView iv_portrait = (ImageView) findViewById(R.id.iv_list_item_portrait);
            TextView userName = (TextView) findViewById(R.id.tv_select);
            View selectBtn = findViewById(R.id.btn_select);


            public CourseFeedbackSelectUserHolder(View v) {
                super(v);
                iv_portrait.setVisibility(View.VISIBLE);
            }

            public void onBindViewHolder(User data, int position, String key) {
                // Rebuilt on every bind; key is null before any search.
                textBuilder = Tools.highLightString(data.getUsername(), key);
                userName.setText(textBuilder);
                // Without attrs or basic data the view is given null instead of keeping a URL from
                // an earlier bind.
                if(data.getAttrs()!=null && data.getAttrs().getBasic()!=null) {
                    iv_portrait.setUrl(data.getAttrs().getBasic().getAvatar());
                } else {
                    iv_portrait.setUrl(null);
                }
            }
        }
    }
}
