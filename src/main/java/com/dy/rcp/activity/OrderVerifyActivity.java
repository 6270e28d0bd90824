/*
 * Hosts FragmentOrderVerify in a generic container and routes activity results to it.
 * getStartIntent packs course name, image URL, activity info, order course and a flag; onCreate
 * reads none of these itself. onActivityResult shows or hides the fragment's bind-account view
 * after a bind-account result and forwards every result.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.view.fragment.FragmentOrderVerify;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.BindAccountActivity;

public class OrderVerifyActivity extends BaseFragmentActivity {
    private FragmentOrderVerify fragmentOrderVerify;

    public static Intent getStartIntent(Activity activity, String courseName, String courseImgUrl, NewlyCourseDetailBean.CourseData.Activity act, OrderCourse orderCourse, boolean isFromOrderList) {
        Intent intent = new Intent(activity, OrderVerifyActivity.class);
        intent.putExtra("courseName", courseName);
        intent.putExtra("courseImgUrl", courseImgUrl);
        intent.putExtra("activityInfo", act);
        intent.putExtra("order_course", orderCourse);
        intent.putExtra("IsFromOrderList", isFromOrderList);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A new fragment is created on each onCreate and given no arguments here.
        fragmentOrderVerify = new FragmentOrderVerify();
        ft.replace(R.id.activity_fragment_container, fragmentOrderVerify);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read only for BindAccountActivity's REQUESTCODE with its RESULTCODE, and must
        // then be non-null. A missing flag counts as false and shows the view.
        if (requestCode == BindAccountActivity.REQUESTCODE && resultCode == BindAccountActivity.RESULTCODE) {
            if (data.getBooleanExtra("isBindAccount", false)) {
                fragmentOrderVerify.setNBAViewGone();
            } else {
                fragmentOrderVerify.setNBAViewShow();
            }
        }
        // Forwarded for every request code, not only the bind-account one, so the fragment sees
        // all results.
        fragmentOrderVerify.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
