/*
 * Binds order list rows and carries out the actions of their two buttons. getView reuses a
 * ViewHolder and calls bindViewHolderData, which fills name, cover, price, order number and any
 * selected activity, then sets a status label. For buyers it also sets the button labels and
 * styles; for sellers it hides the buttons. A click reads the button's label and order tag to pick
 * an action: cancel, delete, confirm completion, pay or buy again (after a course detail check),
 * comment, or enter study. Each action remembers its order in a field that its callback reads
 * later. One shared loading dialog covers the requests, and its visibility gates two of the
 * callbacks.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.activity.CourseCommentActivity;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.OrderVerifyActivity;
import com.dy.rcp.activity.QuestionPoolDetailExtendActivity;
import com.dy.rcp.bean.CourseStudyImpl;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.bean.OrderItemNew;
import com.dy.rcp.bean.OrderItemSnapshot;
import com.dy.rcp.bean.TopicData;
import com.dy.rcp.bean.TopicList;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.SingleCallback;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 订单中心Adapter
 */
public class OrderCenterAdapter extends SimpleAdapter<OrderItemNew> implements View.OnClickListener {

	/**
	 * Logs request URLs at debug level and callback failure messages at info level.
	 */
	private static final transient Logger L = LoggerFactory.getLogger(OrderCenterAdapter.class);
	/**
	 * Chooses seller or buyer binding for every row; it is set only by the constructor, so it is
	 * fixed for the adapter's lifetime.
	 */
	private boolean isSeller = false;
	
	public OrderCenterAdapter(Context context, List<OrderItemNew> data , boolean isSeller) {
		super(context, data);
		this.isSeller = isSeller;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh ;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_center, null);
			vh.lin_item_root = (LinearLayout) convertView.findViewById(R.id.lin_order_item_root);
			vh.buyerLayout = convertView.findViewById(R.id.lin_order_item_top);
			vh.orderName = (TextView) convertView.findViewById(R.id.tv_order_name);
			vh.combosContent = (TextView) convertView.findViewById(R.id.tv_order_combos_content);
			vh.combosPrice = (TextView) convertView.findViewById(R.id.tv_item_order_price);
			vh.tv_status = (TextView) convertView.findViewById(R.id.tv_order_status);
			vh.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
			vh.tv_activity = (TextView) convertView.findViewById(R.id.tv_order_buy_activity);
			vh.orderCover = (ImageView) convertView.findViewById(R.id.iv_order_cover);
			vh.lin_btn_order = (LinearLayout) convertView.findViewById(R.id.lin_btn_order);
			vh.orderBtn1 = (TextView) convertView.findViewById(R.id.btn_order_1);
			vh.orderBtn2 = (TextView) convertView.findViewById(R.id.btn_order_2);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		bindViewHolderData(vh, getItem(position));
		
		return convertView;
	}
	
	/**
	 * Each button gets the order as its tag and this adapter as its listener, so the shared
	 * onClick can tell which order was tapped. Any exception is printed and swallowed, so the row
	 * keeps whatever the recycled view last showed for fields not yet set.
	 */
	private void bindViewHolderData(ViewHolder vh, OrderItemNew oi){
		try {
			// A null first item throws here, which skips the rest of the binding through the catch
			// below.
			vh.orderName.setText(oi.getFirstItem().getP_name());
			vh.orderCover.setUrl(oi.getFirstImageUrl());
			vh.orderBtn1.setTag(oi);
			vh.orderBtn2.setTag(oi);
			
			vh.orderBtn1.setOnClickListener(this);
			vh.orderBtn2.setOnClickListener(this);
			
			if (isSeller) {
				handleSellerButton(vh, oi);
			} else {
				handleBuyerButton(vh, oi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the fields shared by buyer and seller rows. The activity text is cleared when there is
	 * no snapshot so that a recycled row does not keep another order's activity title.
	 */
	private void handleCommon(ViewHolder vh, OrderItemNew oi) {
		vh.combosPrice.setText(String.valueOf("￥" + oi.getTotalPriceFormat()));
		vh.orderBtn1.setBackgroundResource(R.drawable.selector_btn_green_stroke);
		vh.tv_order_number.setText("订单编号：" + oi.getOno());
		// 参加活动信息
		OrderItemSnapshot snapshotInfo = getItemActivityData(oi);
		if(snapshotInfo != null){
			String act = snapshotInfo.getSnapshot().getTitle();
			vh.tv_activity.setText("已选活动：" + act);
		} else {
			vh.tv_activity.setText("");
		}
	}
	
	/**
	 * 获取活动Snapshot信息
	 */
	public OrderItemSnapshot getItemActivityData(OrderItemNew oi){
		// Looks up the first item's snapshot id in the static snapshot map held by OrderItemNew.
		// Returns null when the order has no items, the map is null or has no entry for that id.
		// checkActivityStatus and startOrderPay also use it.
		OrderItemSnapshot snapshotInfo = null;
		if(Tools.isListNotNull(oi.getItems())){
			String snapshotId = oi.getItems().get(0).getSnapshot();
			Map<String, OrderItemSnapshot> map = OrderItemNew.getOrderSnapshotMap();
			if(map != null && map.get(snapshotId) != null){
				snapshotInfo = map.get(snapshotId);
			}
		}
		return snapshotInfo;
	}
	
	/**
	 * The checks run in order and the first match wins, so an order that is bought but not
	 * complete shows the confirm state even if isPaid would also be true. Each branch sets
	 * visibility and style for both buttons, which resets recycled rows. For example, an unpaid
	 * order shows a gray cancel button and a blue pay button.
	 */
	private void handleBuyerButton(ViewHolder vh, OrderItemNew oi) {
		handleCommon(vh, oi);
		vh.lin_btn_order.setVisibility(View.VISIBLE);
		if (oi.isBuyedNotComplete()) {
			vh.tv_status.setText(TEXT_PAIED);
			vh.orderBtn2.setText(BTN_TEXT_SURE_ORDER);
			setShowBtn(View.GONE, BtnStyle.GRAY, View.VISIBLE, BtnStyle.BLUE, vh);
		} else if (oi.isPaid()) {
			vh.tv_status.setText(TEXT_SUCCESS);
			vh.orderBtn2.setText(BTN_TEXT_DELETE_ORDER);
			setShowBtn(View.GONE, BtnStyle.GRAY, View.VISIBLE, BtnStyle.GRAY, vh);
		} else if (oi.isNotPay()) {
			vh.tv_status.setText(TEXT_WAIT_PAY);
			vh.orderBtn1.setText(BTN_TEXT_CANCEL_ORDER);
			vh.orderBtn2.setText(BTN_TEXT_PAY_SOON);
			setBtn(vh.orderBtn1, BtnStyle.GRAY);
			setBtn(vh.orderBtn2, BtnStyle.BLUE);
			setShowBtn(View.VISIBLE, BtnStyle.GRAY, View.VISIBLE, BtnStyle.BLUE, vh);
		} else {
			vh.tv_status.setText(TEXT_CLOSE);
			vh.orderBtn1.setText(BTN_TEXT_DELETE_ORDER);
			vh.orderBtn2.setText(BTN_TEXT_BUY_AGAIN);
			// Style NONE renders exactly like GRAY in setBtn.
			setShowBtn(View.VISIBLE, BtnStyle.NONE, View.VISIBLE, BtnStyle.BLUE, vh);
		}
	}
	
	/**
	 * Sellers get no buttons, so only the status label varies by order state.
	 */
	private void handleSellerButton(ViewHolder vh , OrderItemNew oi) {
		handleCommon(vh, oi);
		vh.lin_btn_order.setVisibility(View.GONE);
		if (oi.isPaid()) {
			vh.tv_status.setText(TEXT_SUCCESS);
		} else if (oi.isNotPay()) {
			vh.tv_status.setText(TEXT_WAIT_PAY);
		} else {
			vh.tv_status.setText(TEXT_CLOSE);
		}
	}
	
	private void setShowBtn(int vis1, BtnStyle s1 , int vis2 , BtnStyle s2 , ViewHolder holder){
		holder.orderBtn1.setVisibility(vis1);
		holder.orderBtn2.setVisibility(vis2);
		setBtn(holder.orderBtn1, s1);
		setBtn(holder.orderBtn2, s2);
	}
	
	/**
	 * Maps a style to a text color and a stroke background. All four BtnStyle constants are
	 * listed, so the default branch, which clears the background with id 0, runs only for a
	 * constant added later.
	 */
	private void setBtn(TextView tvBtn , BtnStyle bs){
		int colorId;
		int backgroundId;
		switch (bs) {
		case GRAY:
			colorId = R.color.font_gray;
			backgroundId = R.drawable.selector_btn_gray_stroke;
			break;
		case RED:
			colorId = R.color.red_btn;
			backgroundId = R.drawable.selector_btn_red_stroke;
			break;
		case NONE:
			colorId = R.color.font_gray;
			backgroundId = R.drawable.selector_btn_gray_stroke;
			break;
		case BLUE:
			colorId = R.color.color_theme;
			backgroundId = R.drawable.selector_btn_green_stroke;
			break;
		default:
			colorId = R.color.font_gray3;
			backgroundId = 0;
			break;
		}
		tvBtn.setTextColor(mContext.getResources().getColor(colorId));
		tvBtn.setBackgroundResource(backgroundId);
	}
	
	public enum BtnStyle {
		GRAY, NONE, RED, BLUE;
	}

	/**
	 * Caches the child views of one inflated row; it is stored as the row view's tag.
	 */
	static class ViewHolder {
		LinearLayout lin_item_root;
		View buyerLayout;
		TextView orderName;
		TextView combosContent;
		TextView combosPrice;
		ImageView orderCover;
		TextView tv_status;
		TextView tv_order_number;
		TextView tv_activity;
		LinearLayout lin_btn_order;
		TextView orderBtn1;
		TextView orderBtn2;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_order_1 || id == R.id.btn_order_2) {
			handleButtonClick((TextView) v);
		}
	}
	
	/**
	 * These labels double as action keys. handleButtonClick compares a button's text with them, so
	 * the text set during binding and the text compared on click must come from the same constant.
	 */
	private final String BTN_TEXT_PAY_SOON = "立即付款";
	private final String BTN_TEXT_CANCEL_ORDER = "取消订单";
	private final String BTN_TEXT_DELETE_ORDER = "删除订单";
	private final String BTN_TEXT_SURE_ORDER = "完成订单";
	private final String BTN_TEXT_BUY_AGAIN = "再次购买";
	private final String BTN_TEXT_APPRAISE = "马上评价";
	private final String TEXT_WAIT_PAY = "待付款";
	private final String TEXT_SUCCESS = "交易成功";
	private final String TEXT_PAIED = "订单确认中";
	private final String TEXT_CLOSE = "交易关闭";
	/**
	 * Holds the order of the latest pay check or comment request; getTopicIdCb reads it when the
	 * response arrives.
	 */
	OrderItemNew targetOrderItem;
	boolean mIsRepay;
	
	/**
	 * Ignores buttons whose tag is not an order. Labels that match no action do nothing.
	 */
	private void handleButtonClick(TextView tvBtn){
		Object obj = tvBtn.getTag();
		if(obj instanceof OrderItemNew){
			OrderItemNew oi = (OrderItemNew) obj;
		    if(BTN_TEXT_CANCEL_ORDER.equals(tvBtn.getText())){
		    	cancelOrder(oi);
			} else if (BTN_TEXT_BUY_AGAIN.equals(tvBtn.getText())) {
				// 按再次购买处理等同于立即购买
				checkIsPayed(oi, false);
			} else if (BTN_TEXT_APPRAISE.equals(tvBtn.getText())) {
				requestGetCommentTopicId(oi);
			} else if (BTN_TEXT_PAY_SOON.equals(tvBtn.getText())) {
				checkIsPayed(oi, true);
			} else if (BTN_TEXT_SURE_ORDER.equals(tvBtn.getText())) {
				showCompleteOrderDialog(oi);
			} else if (BTN_TEXT_DELETE_ORDER.equals(tvBtn.getText())) {
				deleteOrder(oi);
			} else {
				// 以下为进入课程学习，进入题库学习
				if (TEXT_TRY_STUDY_COURSE.equals(tvBtn.getText()) || TEXT_TRY_STUDY_QBANK.equals(tvBtn.getText())
						|| TEXT_ALREADY_STUDY_COURSE.equals(tvBtn.getText()) || TEXT_ALREADY_STUDY_QBANK.equals(tvBtn.getText())) {
					enterStudy(oi);
				}
			}
		}
	}
	
	private static final String TEXT_TRY_STUDY_COURSE = "进入学习";
	private static final String TEXT_TRY_STUDY_QBANK = "进入题库";
	private static final String TEXT_ALREADY_STUDY_COURSE = "进入学习";
	private static final String TEXT_ALREADY_STUDY_QBANK = "进入题库";
	
	/**
	 * Created once, on the first delete. Its success handler removes whatever deleteOrderItem
	 * holds when the response arrives, so that field must point at the order of the request in
	 * flight.
	 */
	private SingleCallback deleteOrderCall;
	private OrderItemNew deleteOrderItem;
	private void deleteOrder(final OrderItemNew oi){
		String url = Config.getOrderDelete(Dysso.getToken(), oi.getOno());
		if(deleteOrderCall == null){
			deleteOrderCall = new SingleCallback(mContext, "订单删除成功", new SingleCallback.ISingleCall() {
				@Override
				public void dealSuccess(String dataStr) {
					// Removes the order from the adapter's list and redraws, with no reload from
					// the server.
					mData.remove(deleteOrderItem);
					notifyDataSetChanged();
				}
			});
		}
		deleteOrderItem = oi;
		deleteOrderCall.startRequest(url);
	}
	
	/**
	 * The dialog is built once. Its confirm button reads completeDialogOrder when it is clicked,
	 * and each show updates that field, so the confirmation always applies to the last order
	 * shown.
	 */
	private void showCompleteOrderDialog(final OrderItemNew oi){
		if(completeDialog == null){
			CommonDialog.TwoButtonBuilder completeDialogBuilder = new CommonDialog.TwoButtonBuilder(mContext);
	    	completeDialogBuilder.setTitle("确认完成订单？");
	    	completeDialogBuilder.setContentText("完成订单后课程可继续使用");
	    	completeDialogBuilder.setRightClickListener(new OnDialogButtonClickListener() {
				@Override  
				public void onDialogButtonClick(View view) {
					completeOrderAction(completeDialogOrder);
				}
			});
	    	completeDialog = completeDialogBuilder.build();
		}
		completeDialogOrder = oi;
		completeDialog.show();
	}
	
	private CommonDialog completeDialog;
	private OrderItemNew completeDialogOrder;
	
	private void completeOrderAction(final OrderItemNew oi){
		// The query string is joined by hand from tid and token with no URL encoding.
		String url = Config.getConfirmOrder()+"?"+"tid="+oi.getTid()+"&"+"token="+Dysso.getToken();
		if(completeOrderCallback == null){
			completeOrderCallback = new SingleCallback(mContext, "订单已确认", new SingleCallback.ISingleCall() {
				@Override
				public void dealSuccess(String dataStr) {
					// Sets status 500 on the local order so that rebinding shows the state for
					// that code without refetching the list.
					completeOrderItem.setStatus(500);
					notifyDataSetChanged();
				}
			});
		}
		completeOrderItem = oi;
		completeOrderCallback.startRequest(url);
	}
	
	private SingleCallback completeOrderCallback;
	private OrderItemNew completeOrderItem;
	/**
	 * A question-bank order opens the bank detail with flat extras. A course order passes its
	 * extras as one Bundle stored under the key Course_ID. An order of neither kind does nothing.
	 */
	private void enterStudy(OrderItemNew oi) {
		if(oi.isBank()){
			Bundle questionBank = new Bundle();
			questionBank.putInt("checkedId", 0);
			questionBank.putString("courseId", oi.getFirstItem().getP_id());		
			questionBank.putString("uid", oi.getBuyer());
			questionBank.putBoolean("hasPurchased", true);
			// 跳转详情页
			Intent intent = new Intent(mContext, QuestionPoolDetailExtendActivity.class);
			intent.putExtras(questionBank);
			mContext.startActivity(intent);
		}else if(oi.isCourse()){
			Bundle bundle2 = new Bundle();
			bundle2.putString("ID", oi.getFirstItem().getP_id());
			bundle2.putString("courseName", oi.getFirstItem().getP_name());
			bundle2.putString("uid", oi.getBuyer());
			Intent courseContent = new Intent(mContext, CourseContentActivity.class);
			courseContent.putExtra("Course_ID", bundle2);
			mContext.startActivity(courseContent);
		}
	}
	
	/**
	 * Sends token and order number as GET parameters. On code 0 it sets status 200 locally and
	 * redraws; any other code, or unparseable JSON, only shows a toast. The debug log prints the
	 * URL without the token.
	 */
	private void cancelOrder(final OrderItemNew oi) {
		showProgressDialog();
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		args.add(new BasicNameValuePair("token", Dysso.getToken()));
		args.add(new BasicNameValuePair("ono", oi.getOno()));
		L.debug("orderCancel url : {}", Config.getOrderCancel() + "?ono=" + oi.getOno());
		H.doGet(Config.getOrderCancel(), args, new HCallback.HCacheCallback() {
			@Override
			public void onSuccess(CBase c, HResp res, String data) throws Exception {
				hideProgressDialog();
				try {
					L.debug("json : {}", data);
					JSONObject json = new JSONObject(data);
					if(json.getInt("code") == 0){
						ToastUtil.toastShort("订单取消成功");
						oi.setStatus(200);
						notifyDataSetChanged();
					}else{
						ToastUtil.toastShort("订单取消失败，请刷新后重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toastShort("请求失败");
				}
			}

			@Override
			public void onError(CBase c, String cache, Throwable err) throws Exception {
				hideProgressDialog();
				ToastUtil.toastShort("请求失败，请检查网络！");
			}
		});
	}
	
	private String currentRequestCourseId;

	/**
	 * 检查是否可以购买该课程
	 * @param oi 订单
	 * @param isRepay 是否为重新支付
	 **/
	private void checkIsPayed(OrderItemNew oi, boolean isRepay) {
		if (oi.getFirstItem() != null) {
			curItemBean = oi;
			boolean status = checkActivityStatus();
			if(status){
				showProgressDialog();
				targetOrderItem = oi;
				mIsRepay = isRepay;
				currentRequestCourseId = oi.getFirstItem().getP_id();
				L.debug("orderPayResult url : {}" , Config.getCourseDetailUrl(currentRequestCourseId, 0));
				H.doGet(Config.getCourseDetailUrl(currentRequestCourseId, 0), isPayedCb);
			}
		}
	}
	
	private OrderItemNew curItemBean;
	
	/**
	 * Returns true only when the snapshot exists, its end time has not passed and its price is not
	 * zero. An end time of 0 or less skips the time check. For example, an end time one second in
	 * the past shows the expired toast and returns false. With no snapshot it shows the
	 * activity-cancelled toast.
	 */
	private boolean checkActivityStatus(){
		boolean status = false;
		if(curItemBean != null){
			OrderItemSnapshot snapshotInfo = getItemActivityData(curItemBean);
			if(snapshotInfo != null && snapshotInfo.getSnapshot() != null){
				long endTime = snapshotInfo.getSnapshot().getEndTime();
				if(endTime > 0 && System.currentTimeMillis() > endTime){
					CToastUtil.toastShort(H.CTX, "该课程活动的开课时间已过");
				} else if(snapshotInfo.getSnapshot().getPrice() == 0.00f){
					CToastUtil.toastShort(H.CTX, "该课程活动已变为免费, 无须再购买");
				} else {
					status = true;
				}
			} else {
				CToastUtil.toastShort(H.CTX, "该课程活动已取消");
			}
		}
		return status;
	}
	
	/**
	 * dealDatas runs before the dialog is hidden, and the dialog is hidden whether the data is
	 * empty or not.
	 */
	public HCallback.HCacheCallback isPayedCb = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			// 1、是否失败
			if (data != null && !"".equals(data)) {
				dealDatas(data);
			}
			hideProgressDialog();
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			hideProgressDialog();
			ToastUtil.toastShort("请求失败, 请检查网络后重试");
		}

		private void dealDatas(String data) {
			try {
				// The dialog is normally still showing at this point; if it was dismissed before
				// the response arrived, the response is dropped without a message.
				if(loadingDialog == null || loadingDialog.isShowing()){
					JSONObject obj = new JSONObject(data);
					int code = obj.getInt("code");// ==0
					if (code != 0) {
						String str = "请求失败";
						// A missing data object makes getJSONObject throw, which ends in the
						// generic failure toast from the catch below. Statuses 300 and 400 choose
						// more specific messages.
						JSONObject dataObj = obj.getJSONObject("data");
						if(dataObj != null){
							int status = dataObj.getInt("status");
							if(status == 300){
								str = "当前课程已经下架";
							}else if(status == 400){
								str = "当前课程已经被管理员禁用";
							}
						}
						ToastUtil.toastShort(str);
					} else {
						Gson gson = new Gson();
						NewlyCourseDetailBean bean = gson.fromJson(data, NewlyCourseDetailBean.class);
						if (bean == null || bean.data == null || bean.data.crs == null) {
							throw new Exception("param invalid");
						}
						String tip = "请求失败";
						// joinMode 10 means already joined and any value above 10 means the user
						// teaches the course; both stop here with a toast. Only 0 opens payment,
						// and every other value shows the generic toast. For example, joinMode 20
						// shows the teacher message.
						if (bean.data.joinMode == 10) {
							tip = "你已参与该课程，请勿重复支付";
							CToastUtil.toastShort(H.CTX, tip);
						} else if (bean.data.joinMode > 10) {
							tip = "你是该课程的老师, 无须再购买";
							CToastUtil.toastShort(H.CTX, tip);
						} else if (bean.data.joinMode == 0) {
							startOrderPay(bean);
						} else {
							CToastUtil.toastShort(H.CTX, tip);
						}
					}
				}
			} catch (Exception e) {
				L.info(e.getMessage());
				ToastUtil.toastShort("请求失败");
			}
		}
	};

	/**
	 * The price comes from the order's activity snapshot, not from the course detail, and the
	 * image is the course's first one. Setting the existing order number lets the verify screen
	 * pay that order. The context is cast to Activity, so the adapter must be built with one. A
	 * missing snapshot throws inside dealDatas and ends as the generic failure toast.
	 */
	private void startOrderPay(NewlyCourseDetailBean bean) {
		if(curItemBean != null){
			OrderItemSnapshot snapshotInfo = getItemActivityData(curItemBean);
			// 课程ID
			String courseId = bean.data.crs.getId();
			// 课程价格
			double price = snapshotInfo.getSnapshot().getPrice();
			// 课程名称
			String courseName = bean.data.crs.getTitle();
			// 课程Logo
			String courseImgUrl = bean.data.crs.getImgs().get(0);
			OrderCourse orderCourse = new OrderCourse(Dysso.getUid(), "", courseId, courseName, price, Dysso.getToken(), bean.data.getCrs().type, 0,
					CourseStudyImpl.get(bean.data.getCrs()), false , snapshotInfo.getSnapshot().get_id());
			orderCourse.setOrderNumber(curItemBean.getOno());
			Intent intent = OrderVerifyActivity.getStartIntent((Activity) this.mContext, courseName, courseImgUrl, snapshotInfo.getSnapshot(), orderCourse, true);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * The comment topic is the first entry of the returned list. An already commented topic only
	 * shows a toast, and an empty list shows the generic failure.
	 */
	public HCallback.HCacheCallback getTopicIdCb = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			// 1、是否失败
			if (data != null && !"".equals(data)) {
				dealDatas(data);
				hideProgressDialog();
			} else {
				hideProgressDialog();
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			hideProgressDialog();
			ToastUtil.toastShort("请求失败");
		}

		private void dealDatas(String data) {
			try {
				JSONObject obj = new JSONObject(data);
				int code = obj.getInt("code");// 0，成功
				if (code != 0) {
					// On a nonzero code, the server's own msg text is shown.
					ToastUtil.toastShort(obj.getString("msg"));
				} else {
					Gson gson = new Gson();
					TopicData topics = gson.fromJson(obj.getString("data"),
							new TypeToken<TopicData>() {
							}.getType());
					if (topics.getList().size() > 0) {
						TopicList tl = topics.getList().get(0);
						if (tl.isComment()) {
							ToastUtil.toastShort("您已经评价过此订单");
						} else {
							int commentTopicId = tl.getTid();
							startCourseComment(targetOrderItem, commentTopicId);
						}
					} else {
						ToastUtil.toastShort("请求失败");
					}
				}
			} catch (Exception e) {
				L.info(e.getMessage());
				ToastUtil.toastShort("请求失败");
			}
		}
	};

	private void startCourseComment(OrderItemNew oi, int commentTopicId) {
		// Relies on the loading dialog still showing, which holds because dealDatas runs before
		// hideProgressDialog; a dismissed dialog silently cancels the comment screen.
		if (oi != null && loadingDialog.isShowing()) {
			Intent intent = new Intent();
			intent.putExtra("score", 0);
			intent.putExtra("title", oi.getFirstItem().getP_name());
			intent.putExtra("courseId", oi.getFirstItem().getP_id());
			intent.putExtra("commentTopicId", commentTopicId);
			intent.setClass(mContext,
					CourseCommentActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * The dialog is shown and the order stored before the request, because getTopicIdCb and
	 * startCourseComment depend on both.
	 */
	private void requestGetCommentTopicId(OrderItemNew oi) {
		showProgressDialog();
		targetOrderItem = oi;
		H.doGet(Config.GetTopicId(oi.getFirstItem().getP_id()),
				getTopicIdCb);
	}
	
	private LoadingDialog loadingDialog;

	/**
	 * One dialog is created lazily per adapter and reused by all requests.
	 */
	private void showProgressDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(mContext, " 加载中，请稍候... ",
					false);
		}
		loadingDialog.show();
	}
	
	private void hideProgressDialog() {
		// Skips dismissing while the Activity is finishing; like startOrderPay, it assumes the
		// context is an Activity.
		if (loadingDialog != null && loadingDialog.isShowing() && !((Activity)mContext).isFinishing()) {
			loadingDialog.dismiss();
		}
	}
}
