/*
 * Lists every study group the user belongs to, reusing the study-group search page with an empty
 * key. The activity sets the title and adds AllStudyGroupFragment once.
 */
package com.dy.imsa.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dy.imsa.BaseFragmentActivity;

/**
 * 学习群组: 我所在的全部小组, 点击进入群聊.
 */
public class IMStudyGroupActivity extends BaseFragmentActivity {

    /**
     * The study group search without a key, so it lists every group page by page.
     */
    public static class AllStudyGroupFragment extends IMStudyGroupSearchFragment {
        @Override
        public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            super.initView(inflater, container, savedInstanceState);
            // An empty key, not null, keeps IMSearchFragment's load-more working, because it only
            // fetches the next page when mSearchContent is non-null; the adapter also shows the
            // names without highlighting.
            mSearchContent = "";
            // Loads page 1 right away, without waiting for a search.
            searchByService(FIRST_PAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("学习群组");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AllStudyGroupFragment()).commit();
        }
    }
}
