/*
 * Pages a ViewPager through questions and an answer card. allListItem and typeList are parallel
 * lists: a typeList entry of "答题卡" marks a page whose allListItem entry is the AnswerCardFragment
 * itself, and any other entry must be a QuestionInfo. Question pages share QuestionFragment2
 * instances by the tag position % 3. A fragment already found under that tag is reattached and
 * refilled with the new page's bundle instead of being rebuilt. instantiateItem and destroyItem
 * queue operations on one transaction, which finishUpdate commits at once and discards, and
 * setPrimaryItem records the shown fragment for getCurrentFragment.
 */
package com.dy.ebssdk.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.dy.ebssdk.fragment.AnswerCardFragment;
import com.dy.ebssdk.fragment.QuestionFragment2;
import com.dy.ebssdk.newBean.Question;
import com.dy.ebssdk.newBean.QuestionInfo;
import com.dy.ebssdk.view.viewPager.FragmentPagerAdapter;
import com.dy.ebssdk.view.viewPager.ViewPager;

import java.util.List;

public class QuestionListAdapter extends FragmentPagerAdapter {

    private List<Object> allListItem;
    private List<String> typeList;
    /**
     * Pending transaction shared by instantiateItem and destroyItem. It stays null until the first
     * of them runs after a commit.
     */
    private FragmentTransaction mCurTransaction = null;
    private final FragmentManager mFragmentManager;
    private Fragment fragmentAnswerCard;
    private Fragment currentFragment;
    /**
     * Indexed like allListItem. It may be null or shorter, in which case bundles leave out the
     * question data.
     */
    private List<Question> questionList;
    private ViewPager viewPager;

    public QuestionListAdapter(FragmentActivity context, ViewPager viewPager,
                               List<Object> allListItem, List<String> typeList,
                               List<Question> questions) {
        super(context.getSupportFragmentManager());
        this.mFragmentManager = context.getSupportFragmentManager();
        this.allListItem = allListItem;
        this.viewPager = viewPager;
        this.typeList = typeList;
        questionList = questions;
    }

    @Override
    public Fragment getItem(int position) {
        String tag;
        // Uses the same tag rule as instantiateItem, so it returns the fragment the manager
        // already holds when there is one.
        if (typeList.get(position).equals("答题卡")) {
            tag = "ansCard";
        } else {
            // Example: pages 1 and 4 both map to tag "1" and share one fragment.
            tag = "" + position % 3;
        }
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            if (typeList.get(position).equals("答题卡")) {
                Bundle b = new Bundle();
                // The answer card page's list entry is the fragment itself. It receives its page
                // position as an argument before being returned.
                fragmentAnswerCard = (AnswerCardFragment) allListItem.get(position);
                b.putInt("position", position);
                fragmentAnswerCard.setArguments(b);
                return fragmentAnswerCard;

            } else {
                fragment = getItemFragment(position);
            }
        }
        return fragment;
    }

    /**
     * Builds a new QuestionFragment2 whose arguments carry the same keys and values as
     * getBundleData for the same position.
     */
    private Fragment getItemFragment(int position) {
        Bundle b = new Bundle();
        Fragment fragment = new QuestionFragment2();
        QuestionInfo questionInfo = (QuestionInfo) allListItem.get(position);
        b.putSerializable("questionInfo", questionInfo);
        if (questionList != null) {
            if (questionList.size() > position) {
                b.putSerializable("questionData", questionList.get(position));
            }
            // questionCount is set whenever questionList is non-null, even if this position has no
            // entry. With five questions, position 5 gets questionCount 5 and no questionData.
            b.putInt("questionCount", questionList.size());
        }
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * instantiateItem passes this to a reused fragment through setBundleDatas, switching it to the
     * new page.
     */
    public Bundle getBundleData(int position) {
        Bundle bundle = new Bundle();
        QuestionInfo questionInfo = (QuestionInfo) allListItem.get(position);
        bundle.putSerializable("questionInfo", questionInfo);
        if (questionList != null) {
            if (questionList.size() > position) {
                bundle.putSerializable("questionData", questionList.get(position));
            }
            bundle.putInt("questionCount", questionList.size());
        }
        return bundle;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return allListItem == null ? 0 : allListItem.size();
    }

    //每一个Item都会调用一次
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The transaction is opened lazily, so all pages instantiated or destroyed in one pass go
        // out in the single commit in finishUpdate.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment;
        String tag;
        if (typeList.get(position).equals("答题卡")) {
            tag = "ansCard";
        } else {

            tag = "" + position % 3;
        }
        fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // A detached fragment stays registered under its tag, which is why it can be found and
            // attached again here before its data is replaced.
            mCurTransaction.attach(fragment);
            if (fragment instanceof QuestionFragment2) {
                Bundle bundle = getBundleData(position);
                ((QuestionFragment2) fragment).setBundleDatas(bundle);
            }
        } else {
            if (typeList.get(position).equals("答题卡")) {
                Bundle b = new Bundle();
                fragmentAnswerCard = (AnswerCardFragment) allListItem.get(position);
                b.putInt("position", position);
                fragmentAnswerCard.setArguments(b);

                // Added under "ansCard" so that later lookups find it and only reattach it.
                mCurTransaction.add(container.getId(), fragmentAnswerCard, "ansCard");
                fragment = fragmentAnswerCard;
            } else {
                Fragment itemFragment = getItemFragment(position);
                mCurTransaction.add(container.getId(), itemFragment, "" + position % 3);
                fragment = itemFragment;
            }
        }
        // Any fragment other than the recorded current page starts with its menu hidden and its
        // user-visible hint off.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching instead of removing keeps the fragment in the manager under its tag, so a
        // later page can reuse it.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits immediately, even after state has been saved, and clears the field so the
            // next pass opens a new transaction.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated on refresh
        return -2;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Kept for getCurrentFragment and for the visibility check in instantiateItem.
        currentFragment = (Fragment) object;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void clear() {
        // With allListItem null, getCount returns 0, so the pager is told it has no pages before
        // the web views of the remaining question fragments are cleared.
        allListItem = null;
        typeList = null;
        currentFragment = null;
        notifyDataSetChanged();
        destroyViews();
    }

    private void destroyViews() {
        if (mFragmentManager == null) {
            return;
        }
        List<Fragment> fragments = mFragmentManager.getFragments();
        // The null check on fragments is part of the loop condition, so a null list ends the loop
        // at once.
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment instanceof QuestionFragment2) {
                ((QuestionFragment2) fragment).clearWebViews();
            }
        }
    }
}
