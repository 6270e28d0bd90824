/*
 * Shows the details of one course order in one of two modes, chosen by the "Type" argument: after
 * a purchase (pay-success banner and bottom buttons) or opened from the order list (status,
 * counterpart, order number and times). The two static factories pack the arguments into a Bundle
 * and an Intent for CommonTopActivity, which hosts this fragment by class name. onCreateView runs
 * the setup steps once in a fixed order: initDatas needs the arguments read by extraIntent and the
 * views found by initViews, and it may replace courseName before initFragment passes it to the
 * embedded ActivityDetailFragment. Clicks open a chat with the other party, go back, or open the
 * course content.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.imsa.im.IM;
import com.dy.rcp.bean.CourseStudyImpl;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.bean.OrderItemNew;
import com.dy.rcpsdk.R;
import com.dy.sso.searchact.CommonTopActivity;
import com.dy.sso.util.Tools;

import org.cny.awf.net.http.H;

@Deprecated
public class FragmentOrderDetail2 extends Fragment implements View.OnClickListener {

    /**
     * Value of "Type" for the post-payment mode.
     */
    public static final String TYPE_FROM_BUY = "FromBuy";
    /**
     * Value of "Type" for the order-list mode; extraIntent also falls back to it when "Type" is
     * missing.
     */
    public static final String TYPE_FROM_ORDER = "fromOrderList";

    /**
     * Read in extraIntent; initDatas picks its branch by comparing against the two TYPE_
     * constants.
     */
    private String type;


    private OrderItemNew orderItemNew;
    private View rootView;

    //状态结果
    private LinearLayout lin_order_status;
    private LinearLayout lin_order_info_top;
    private LinearLayout lin_end_time;
    private LinearLayout lin_order_bottom_btn;
    private ImageView iv_pay_status;
    private TextView tv_pay_status_text;
    private TextView tv_order_status;

    private TextView tv_order_number;
    private TextView tv_buy_or_seller;
    private TextView tv_buy_or_seller_text;
    private TextView tv_create_time;
    private TextView tv_end_time;
    private TextView tv_go_order_list;
    private TextView tv_go_learn;

    /**
     * User id of the other party, passed to IM.chat; set only in the order-list branch when an
     * order is present, so in buy mode it stays null.
     */
    private String buy_seller_Uid;


    private View view_go_chat;




    /**
     * When non-null, initFragment embeds an ActivityDetailFragment built from it.
     */
    private NewlyCourseDetailBean.CourseData.Activity atyInfo;
    private ActivityDetailFragment fragmentAct;

    /**
     * True shows the buyer as the counterpart, false shows the seller.
     */
    private boolean isSeller;

    private String courseName;
    private OrderCourse mOrderCourse;
    private boolean isFromOrderList;
    /**
     * Passed to ActivityDetailFragment.newInstance; false in buy mode, true in order-list mode,
     * and left false for any other type.
     */
    private boolean isShowJumpCourse;


    /**
     * Puts no "OrderCourse" extra, so in this mode mOrderCourse is null and goLearn only finishes
     * the host.
     */
    public static Intent getStartIntentFromOrderList(Activity context, OrderItemNew orderItemNew, boolean isSeller, NewlyCourseDetailBean.CourseData.Activity atyInfo, String courseName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("OrderInfo", orderItemNew);
        bundle.putSerializable("ActInfo", atyInfo);
        bundle.putString("Type", TYPE_FROM_ORDER);
        bundle.putBoolean("IsSeller", isSeller);
        bundle.putString("CourseName", courseName);
        return CommonTopActivity.getStartIntent(context, FragmentOrderDetail2.class.getName(), "订单详情", bundle);
    }

    /**
     * Puts no "OrderInfo", so orderItemNew is null and courseName is taken from the OrderCourse in
     * extraIntent; isFromOrderListBuy only picks the label of the left bottom button.
     */
    public static Intent getStartIntentFromPay(Activity context, OrderCourse orderCourse, NewlyCourseDetailBean.CourseData.Activity atyInfo, boolean isFromOrderListBuy) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ActInfo", atyInfo);
        bundle.putString("Type", TYPE_FROM_BUY);
        bundle.putInt("PayStatus", 1);
        bundle.putSerializable("OrderCourse", orderCourse);
        bundle.putBoolean("IsFromOrderListBuy", isFromOrderListBuy);
        return CommonTopActivity.getStartIntent(context, FragmentOrderDetail2.class.getName(), "订单详情", bundle);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Builds the view only on the first call; later calls return the same rootView without
        // re-reading the arguments.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_order_detail2, null);
            extraIntent();
            initViews();
            bindEvent();
            initDatas();
            initFragment();
        }

        return rootView;
    }

    private void extraIntent() {

        Bundle bundle = getArguments();

        orderItemNew = (OrderItemNew) bundle.getSerializable("OrderInfo");
        type = bundle.getString("Type", TYPE_FROM_ORDER);
        // The default is the field's current value, which is null on first creation, so the
        // fallback below can fill it.
        courseName = bundle.getString("CourseName", courseName);
        isSeller = bundle.getBoolean("IsSeller", false);
        atyInfo = (NewlyCourseDetailBean.CourseData.Activity) bundle.getSerializable("ActInfo");
        mOrderCourse = (OrderCourse) bundle.getSerializable("OrderCourse");
        isFromOrderList = bundle.getBoolean("IsFromOrderListBuy", false);

        // Example: a buy-mode launch passes no "CourseName", so the name comes from mOrderCourse.
        if (courseName == null && mOrderCourse != null) {
            courseName = mOrderCourse.getCourseName();
        }
    }


    //控件的初始化
    private void initViews() {
        lin_order_info_top = (LinearLayout) rootView.findViewById(R.id.lin_order_info_top);
        lin_order_status = (LinearLayout) rootView.findViewById(R.id.lin_pay_status);
        lin_order_bottom_btn = (LinearLayout) rootView.findViewById(R.id.lin_order_detail_bottom);

        iv_pay_status = (ImageView) rootView.findViewById(R.id.iv_pay_status);
        tv_pay_status_text = (TextView) rootView.findViewById(R.id.tv_order_pay_staus_text);
        tv_order_status = (TextView) rootView.findViewById(R.id.tv_order_detail_status);
        tv_buy_or_seller = (TextView) rootView.findViewById(R.id.tv_order_detail_person);
        tv_buy_or_seller_text = (TextView) rootView.findViewById(R.id.tv_order_detail_person_text);
        view_go_chat = (View) rootView.findViewById(R.id.view_order_contact);


        tv_order_number = (TextView) rootView.findViewById(R.id.tv_order_detail_number);
        tv_create_time = (TextView) rootView.findViewById(R.id.tv_order_detail_create_time);

        lin_end_time = (LinearLayout) rootView.findViewById(R.id.lin_order_end_time);
        tv_end_time = (TextView) rootView.findViewById(R.id.tv_order_detail_end_time);


        tv_go_order_list = (TextView) rootView.findViewById(R.id.tv_order_look_mine);
        tv_go_learn = (TextView) rootView.findViewById(R.id.tv_order_go_learn);
    }


    private void bindEvent() {
        view_go_chat.setOnClickListener(this);
        tv_go_order_list.setOnClickListener(this);
        tv_go_learn.setOnClickListener(this);
    }

    private void initDatas() {


        // Buy mode shows the pay-success block and the bottom buttons and hides the order info
        // block.
        if (TYPE_FROM_BUY.equals(type)) {
            isShowJumpCourse = false;
            lin_order_status.setVisibility(View.VISIBLE);
            lin_order_info_top.setVisibility(View.GONE);
            lin_order_bottom_btn.setVisibility(View.VISIBLE);
            tv_pay_status_text.setText(Tools.getResString(H.CTX, R.string.text_order_pay_success));


            // Only the label changes; a click on this button always calls goOrderList, which goes
            // back.
            if (isFromOrderList) {
                tv_go_order_list.setText(Tools.getResString(H.CTX, R.string.text_btn_go_order_list));
            } else {
                tv_go_order_list.setText(Tools.getResString(H.CTX, R.string.text_btn_go_course_detail));
            }

            // Hides the host activity's view with id backLogin, so the host layout must contain
            // that id or this line throws.
            getActivity().findViewById(R.id.backLogin).setVisibility(View.INVISIBLE);

        } else {

            // For a type that matches neither constant, the three blocks keep their layout
            // visibility.
            if (TYPE_FROM_ORDER.equals(type)) {
                isShowJumpCourse = true;
                lin_order_status.setVisibility(View.GONE);
                lin_order_info_top.setVisibility(View.VISIBLE);
                lin_order_bottom_btn.setVisibility(View.GONE);
            }


            if (orderItemNew != null) {

                // The first item's product name overrides any "CourseName" argument, and
                // initFragment later uses it.
                courseName = orderItemNew.getFirstItem().getP_name();

                int status = orderItemNew.getStatus();
                String statusStr = null;

                boolean isShowEndTime = false;
                // Defaults used if the status matches no case: statusStr stays null, the colour
                // stays blue and the end-time row is hidden.
                int statusColor = R.color.color_blue_default;


                // Status codes map to three states: 100 is awaiting payment (red, no end time);
                // 300 and 500 are successful (blue, end time shown); 200, 400 and 600 are closed
                // (red, no end time).
                switch (status) {
                    case 100:
                        statusStr = Tools.getResString(H.CTX, R.string.text_order_wait_pay);
                        isShowEndTime = false;
                        statusColor = R.color.color_red_prompt;
                        break;
                    case 300:
                        statusStr = Tools.getResString(H.CTX, R.string.text_order_success);
                        isShowEndTime = true;
                        statusColor = R.color.color_blue_default;
                        break;
                    case 500:
                        statusStr = Tools.getResString(H.CTX, R.string.text_order_success);
                        isShowEndTime = true;
                        statusColor = R.color.color_blue_default;
                        break;
                    case 200:
                        statusStr = Tools.getResString(H.CTX, R.string.text_order_close);
                        isShowEndTime = false;
                        statusColor = R.color.color_red_prompt;
                        break;
                    case 400:
                        statusStr = Tools.getResString(H.CTX, R.string.text_order_close);
                        isShowEndTime = false;
                        statusColor = R.color.color_red_prompt;
                        break;
                    case 600:
                        statusStr = Tools.getResString(H.CTX, R.string.text_order_close);
                        isShowEndTime = false;
                        statusColor = R.color.color_red_prompt;
                        break;
                }


                String createTime = Tools.formatMilliseconds2Time(orderItemNew.getCreate_time(), "yyyy-MM-dd HH:mm:ss");

                // The row labelled end time shows the order's pay time.
                String endTime = Tools.formatMilliseconds2Time(orderItemNew.getPay_time(), "yyyy-MM-dd HH:mm:ss");


                if (isShowEndTime) {
                    lin_end_time.setVisibility(View.VISIBLE);
                } else {
                    lin_end_time.setVisibility(View.GONE);
                }

                String showWho;
                String showWhoName;

                // Both branches make the chat view visible; only the label, name and uid differ.
                if (isSeller) {
                    showWho = Tools.getResString(H.CTX, R.string.text_order_buyer);
                    buy_seller_Uid = orderItemNew.getBuyer();
                    showWhoName = orderItemNew.getBuyerName();

                    view_go_chat.setVisibility(View.VISIBLE);

                } else {
                    showWho = Tools.getResString(H.CTX, R.string.text_order_seller);
                    buy_seller_Uid = orderItemNew.getSeller();
                    showWhoName = orderItemNew.getSellerName();


                    view_go_chat.setVisibility(View.VISIBLE);
                }


                tv_order_status.setText(statusStr);
                // statusColor is a color resource id, so it is resolved with getColor rather than
                // used directly as a color.
                tv_order_status.setTextColor(getResources().getColor(statusColor));

                tv_buy_or_seller_text.setText(showWho);
                tv_buy_or_seller.setText(showWhoName);

                tv_order_number.setText(orderItemNew.getOno());
                tv_create_time.setText(createTime);

                tv_end_time.setText(endTime);
            }

        }

    }


    private void initFragment() {

        // In buy mode orderItemNew is null, so atyInfo keeps the cid it arrived with.
        if (atyInfo != null) {
            if (orderItemNew != null)
                atyInfo.setCid(orderItemNew.getFirstItem().getP_id());
            fragmentAct = ActivityDetailFragment.newInstance(atyInfo, courseName, true, isShowJumpCourse);

            // Uses the host activity's fragment manager and replaces whatever fragment is already
            // in the container.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_order_detail_activity_container, fragmentAct)
                    .show(fragmentAct)
                    .commit();
        }
    }


    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; these three ids are the only views registered in
        // bindEvent.
        int id = v.getId();
        if (id == R.id.view_order_contact) {
            IM.chat(getActivity(), buy_seller_Uid);
        } else if (id == R.id.tv_order_look_mine) {
            goOrderList();
        } else if (id == R.id.tv_order_go_learn) {
            goLearn();
        }


    }


    private void goOrderList() {

        // Goes back through the activity's back handling, whichever label the button shows.
        getActivity().onBackPressed();

    }

    private void goLearn() {

        // Opens the course content only when the order course is known; the host activity finishes
        // in either case.
        if (mOrderCourse != null) {
            CourseStudyImpl.startCourseContent(getActivity(), mOrderCourse.getCsi(), null);
        }
        getActivity().finish();
    }


}
