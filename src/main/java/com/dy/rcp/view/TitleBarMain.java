/*
 * Title bar with a left icon, a title text (or an IM layout in its place) and a right icon whose
 * behavior depends on mRightBtnType. setRightBtnType chooses the images and visibility of both
 * icons. onClick routes a right-icon tap to the search screen or, for the contact type, through
 * session checks to account binding, login or a three-item dialog. A left-icon tap calls
 * IM.waiter. hide and show slide the bar up by its own height and back over 200 ms.
 */
package com.dy.rcp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.im.IM;
import com.dy.imsa.im.addresslist.AddressListFragment;
import com.dy.imsa.im.addresslist.CreateGroupFragment;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.imsa.ui.activity.SearchFriendActivity;
import com.dy.imsa.view.IconDialog;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

import java.util.ArrayList;

public class TitleBarMain extends RelativeLayout implements OnClickListener {

	/** 搜索 */
	public static final int TYPE_SEARCH = 1;

	/** 联系人 */
	public static final int TYPE_CONTACT = 2;
	/** right btn 不显示 **/
	public static final int TYPE_NO_BTN = 3;

	private ImageView img_left;
	private TextView tv_title;
	private ImageView img_right;
    private View imLayout;

	/**
	 * Kept apart from getContext() and read only for account binding, where it is cast to
	 * Activity; while it is null, a tourist gets the dialog instead.
	 */
	private Context context;
	/**
	 * init does not apply this default, so icon visibility stays as the layout defines until
	 * setRightBtnType runs.
	 */
	private int mRightBtnType = TYPE_NO_BTN;
	private DialogForAddressList dialogForAddressList;
	/**
	 * Built on the first getIMMoreDialog call and reused after that.
	 */
	private IconDialog mIconDialog;

	/**
	 * 设置标题
	 * 
	 * @param context
	 * @param titleString
	 */
	public TitleBarMain(Context context, String titleString) {
		// this(context) runs init first, so tv_title already exists when the text is set.
		this(context);
        tv_title.setText(titleString);
	}

	public TitleBarMain(Context context) {
		super(context);
		init();
	}

	public TitleBarMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public TitleBarMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflating with this as root makes the layout's views children of the bar, so the
		// findViewById calls below find them.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.view_title_main, this);

        View root = view.findViewById(R.id.root);

		img_left = (ImageView) findViewById(R.id.img_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
        img_right = (ImageView) findViewById(R.id.img_right);
        imLayout = findViewById(R.id.title_im_layout);

		img_left.setOnClickListener(this);
		img_right.setOnClickListener(this);
	}

	/**
	 * 设置 context，游客绑定账号时使用
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Taps are told apart by view id, using the same ids the getters below return.
		if (id == getRightBtnId()) {
			if (mRightBtnType == TYPE_SEARCH) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                getContext().startActivity(intent);
			} else if (mRightBtnType == TYPE_CONTACT) {
				// With a valid session, a tourist with a context set goes to account binding and
				// anyone else gets the dialog. Without a session, login starts; the completion
				// callback is empty, so a successful login does not open the dialog, and
				// cancelling shows a toast asking the user to log in first.
				if (Dysso.isSessionValid()) {
					if (Dysso.isTourist() && context != null) {
						Dysso.startToBindAccount((Activity) context);
					} else {
						 getIMMoreDialog().show();
					}
				} else {
					Dysso.createInstance(getContext()).login(getContext(), new SSOListener() {
						@Override
						public void onComplete(SSOHTTP ssohttp) {

						}

						@Override
						public void onCancel() {
							ToastUtil.toastShort("请先登录");
						}
					});
				}
			}
		}else if(id == getLeftBtnId()){
            IM.waiter(getContext());
        }
	}


	/**
	 * IM 联系人按钮触发的更多操作对话框
	 *
	 */
	public IconDialog getIMMoreDialog() {
		// Item indexes 0 to 2 match the switch cases below.
		if(mIconDialog == null){
			ArrayList<IconDialog.Content> contents = new ArrayList<IconDialog.Content>();
			contents.add(new IconDialog.Content(0, R.drawable.ic_contact,
					"通讯录"));
			contents.add(new IconDialog.Content(1, R.drawable.ic_add_friend,
					"添加好友"));
			contents.add(new IconDialog.Content(2, R.drawable.ic_create_group,
					"创建讨论组"));
			mIconDialog = new IconDialog(getContext(), contents);

			mIconDialog
					.setOnDialogItemClickListener(new IconDialog.OnDialogItemClickListener() {
						@Override
						public void onClick(int index, ImageView img,
											TextView txt) {
							// The dialog is dismissed before any screen starts, including the case
							// where nothing starts.
							mIconDialog.dismiss();
							switch (index) {
								case 0:
                                    getContext().startActivity(CommonFragmentActivity.getStartIntent(getContext(), AddressListFragment.class));
									break;
								case 1:
									//通过好友搜索添加好友
									if (getContext() instanceof Activity){
                                        getContext().startActivity(SearchFriendActivity.getSearchIntent((Activity)getContext()));
									}
									break;
								case 2:
                                    getContext().startActivity(CommonFragmentActivity.getStartIntent(getContext(), CreateGroupFragment.class));
									break;
								default:
									break;
							}
						}
					});
		}
		return mIconDialog;
	}

	public int getRightBtnId() {
		return R.id.img_right;
	}

	public int getLeftBtnId() {
		return R.id.img_left;
	}

	public void showLeftBtn() {
		img_left.setVisibility(VISIBLE);
	}

	public void hideLeftBtn() {
		img_left.setVisibility(GONE);
	}

	public void showRightBtn() {
		img_right.setVisibility(VISIBLE);
	}

	public void hideRightBtn() {
		img_right.setVisibility(GONE);
	}

	/**
	 * The title text and IM layout share one spot; each method shows one and hides the other.
	 */
	public void showTitleText() {
		tv_title.setVisibility(VISIBLE);
		imLayout.setVisibility(GONE);
	}

    public void showImLayout(){
        tv_title.setVisibility(GONE);
        imLayout.setVisibility(VISIBLE);
    }

	public void updateTitle(String str) {
		tv_title.setText(str);
	}

	public ImageView getLeftBtn() {
		return img_left;
	}

	public ImageView getRightBtn() {
		return img_right;
	}

	public TextView getTitle() {
		return tv_title;
	}

	public int getTitleId() {
		return R.id.tv_title;
	}

	/**
	 * 设置 title 的 右边按钮类型
	 * 
	 * @param type
	 */
	public void setRightBtnType(int type) {

		// A value other than the three types is stored but changes no visibility or images.
		// INVISIBLE, unlike GONE, keeps the hidden icon's space in the layout.
		mRightBtnType = type;
		if (mRightBtnType == TYPE_SEARCH) {
			getLeftBtn().setVisibility(INVISIBLE);
			getRightBtn().setVisibility(VISIBLE);
			getRightBtn().setImageResource(R.drawable.search);
		} else if (mRightBtnType == TYPE_CONTACT) {
			getLeftBtn().setVisibility(VISIBLE);
			getRightBtn().setVisibility(VISIBLE);
			getLeftBtn().setImageResource(R.drawable.customer_icon);
			getRightBtn().setImageResource(R.drawable.ic_contacts);
		} else if (mRightBtnType == TYPE_NO_BTN) {
			getLeftBtn().setVisibility(INVISIBLE);
			getRightBtn().setVisibility(INVISIBLE);
		}
	}

	@SuppressLint("NewApi")
	public void hide() {
		// Translation moves only the drawing, not the layout slot. Before the first layout
		// getHeight() is 0, so the bar would not move.
		animate().translationY(-getHeight()).setDuration(200).start();
	}

	@SuppressLint("NewApi")
	public void show() {
		animate().translationY(0).setDuration(200).start();
	}
}
