package com.dy.rcp.course;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dy.kxmodule.dialog.option.KxOptionDialog;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.JobTestBase;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Data;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the course job tests: the lists screens show, the learning tab, option dialogs.
 */
public abstract class CourseJobTestBase extends JobTestBase {

    /** the number of rows of the list in the fragment shown in container, or -1 before it shows */
    protected static int rows(FragmentActivity activity, int container) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(container);
        if (f == null || f.getView() == null) {
            return -1;
        }
        return list(f.getView()) == null ? -1 : rows(list(f.getView()));
    }

    /**
     * Signs student1 in, enrols them in the given courses and opens the learning tab of the
     * student home; returns its list of courses being learnt once it shows them all.
     */
    protected RecyclerView learningList(String... cids) throws Exception {
        signIn("student1", "123456");
        for (int i = 0; i < cids.length; i++) {
            server().data().insert("enrolments", Data.o("uid", "u1", "cid", cids[i], "paid", false, "finished", false, "time", i));
        }
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.main_activity_tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        final RecyclerView learning = list(pager.getChildAt(0));
        waitUntil(() -> rows(learning) == cids.length);
        return learning;
    }

    /** clicks the option of the option dialog shown last */
    protected static void chooseOption(int index) {
        KxOptionDialog options = (KxOptionDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = (RecyclerView) options.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        items.getChildAt(index).performClick();
    }

    /** the list of the first KxDataSwipeRefreshLayout under root, or null */
    protected static RecyclerView list(View root) {
        KxDataSwipeRefreshLayout layout = first(root, KxDataSwipeRefreshLayout.class);
        return layout == null ? null : layout.getRecyclerView();
    }

    /** the number of rows of a list, or -1 before it has an adapter */
    protected static int rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }
}
