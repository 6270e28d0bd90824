/*
 * Splits a list of strings into pages of pageCount items (two by default) and wraps each page in a
 * FragmentSchollApproce. The pages are installed through a new RcpFragmentPagerAdapter. setData is
 * the entry point: it clears the shared fragments list, refills it through addFragment and hands
 * it to a fresh adapter, so each call replaces every page.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dy.rcp.adapter.RcpFragmentPagerAdapter;
import com.dy.rcp.view.fragment.FragmentSchollApproce;

import java.util.ArrayList;
import java.util.List;

public class SchollApproceViewPager extends ViewPager
{
    private List<String> mListData;
    List<String> arr;
    /**
     * Number of items placed in each fragment.
     */
    int pageCount = 2;
    /**
     * Reused across setData calls and passed as-is to the adapter, so it is cleared before being
     * refilled.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();

    public SchollApproceViewPager(Context context) {
        this(context, null);
    }

    public SchollApproceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }

    /**
     * 每页显示数量
     * 
     * @param n
     */
    private void setPage(int n) {
        pageCount = n;
    }

    /**
     * 数据设置入口
     * 
     * @param arr
     * @param fm
     */
    public void setData(List<String> arr, FragmentManager fm) {
        this.arr = arr;
        fragments.clear();
        addFragment(arr);
        setAdapterData(fragments, fm);

    }

    private void setAdapterData(List<Fragment> fragments, FragmentManager fm) {
        RcpFragmentPagerAdapter adapter = new RcpFragmentPagerAdapter(fm, fragments);

        setAdapter(adapter);

    }

    /**
     * Builds one fragment per pageCount items, the last one holding what is left. An empty list
     * yields no fragments.
     */
    private void addFragment(List<String> arr) {
        mListData = arr;
        List<String> temp = new ArrayList<String>();
        // 在副本上操作，不改动传入的列表
        List<String> remaining = new ArrayList<String>(arr);
        int i = 0;
        // With pageCount 2 and items a, b, c: after b, i reaches 2 and a fragment holds [a, b];
        // after c, remaining is empty, so a last fragment holds [c].
        while (!remaining.isEmpty()) {
            String s = remaining.get(0);
            remaining.remove(0);
            temp.add(s);
            i++;
            if (i == pageCount || remaining.isEmpty()) {
                i = 0;
                FragmentSchollApproce fragmnet = new FragmentSchollApproce();
                // The cast holds because temp is always created as an ArrayList.
                fragmnet.setArguments(FragmentSchollApproce.getBunble((ArrayList<String>) temp));
                fragments.add(fragmnet);
                // Starts a fresh list for the next page instead of reusing the one just handed to
                // getBunble.
                temp = new ArrayList<String>();
            }
        }

    }

}
