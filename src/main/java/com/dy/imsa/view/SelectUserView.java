/*
 * Shows the users picked for a new multi-person chat as a horizontal row of avatars, followed by a
 * search EditText whose left margin is moved so that it sits after the avatars. addSelectItem and
 * removeSelectItem update the nested adapter, move the search box by one avatar width, notify the
 * OnEditUserListener and scroll to the last avatar. Pressing backspace in an empty search field
 * first marks the last avatar, and a second backspace removes it by simulating a click on that
 * item, which runs the same path as tapping it. The field itemLeftMargin holds the search box
 * position and is shared by all the movement methods.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dy.imsa.R;
import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.imsa.bean.User;
import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.view.horizontallistview.AdapterView;
import com.dy.sdk.view.horizontallistview.HListView;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * 创建多人聊天室时会话框的实现
 */
public class SelectUserView extends FrameLayout implements View.OnKeyListener {

	/** 用户列表 */
	private HListView mUserListView;
	/** 搜索图标 */
	private View mSearchIcon;
	/** 搜索框 */
	private EditText mSearchText;
	/** 适配器 */
	private IMCreateGroupAdapter mAdapter;

	/**
	 * May be null; each caller checks it before calling addUser or removeUser.
	 */
	private OnEditUserListener mOnEditUserListener;

	/** 单位1dp所对应的像素点 */
	private int dp1;
	/** 个人头像应该占用的宽度 */
	private int itemWidth;

	/** 搜索框的左边距 */
	private int itemLeftMargin;
	/** 界面最大宽度 */
	private int itemMaxWidth;
	/** 屏幕宽度 */
	private int mScreenWidth;
	/** 用户列表的宽度 */
	private int mListViewWidth;

	public SelectUserView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public SelectUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectUserView(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		// The widths are read once, at construction, so a later change in screen width is not
		// picked up.
		initValues();
		View v = LayoutInflater.from(getContext()).inflate(R.layout.select_user_view, null);
		addView(v);
		mUserListView = (HListView) findViewById(R.id.user_list_view);
		mAdapter = new IMCreateGroupAdapter(getContext(), new ArrayList<User>());
		mUserListView.setAdapter(mAdapter);
		mSearchText = (EditText) findViewById(R.id.et_search_user);
		mSearchText.setOnKeyListener(this);

		mSearchIcon = findViewById(R.id.ic_search);

		// Tapping an avatar removes that user; the backspace handling in onKey also ends up here
		// through performItemClick.
		mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				User session = mAdapter.getItem(position);
				if (session != null) {
					removeSelectItem(session);
				}
			}
		});
	}

	public EditText getSearchText() {
		return mSearchText;
	}

	private void initValues() {
		dp1 = getResources().getDimensionPixelSize(R.dimen.margin_1_dp);
		// Example: with dp1 = 2 and a 40 px small portrait, itemWidth = 40 + 10 = 50.
		itemWidth = getResources().getDimensionPixelSize(R.dimen.default_portrait_small) + dp1 * 5;
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Continuing that example on a 720 px screen, itemMaxWidth = 720 - 40 = 680, and
		// mListViewWidth below is 680 - 134 = 546.
		itemMaxWidth = mScreenWidth - dp1 * 20;
		mListViewWidth = itemMaxWidth - dp1 * 67;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The listener only acts when the field is empty, so backspace deletes text normally while
		// there is any. Every path returns false, so the EditText still handles the key itself.
		if (TextUtils.isEmpty(mSearchText.getText().toString())) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// 2. 判断按键功能，如果删除
				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					int index = mAdapter.getLastItemPosition();
					// Guards the empty list, where there is no last position.
					if (mAdapter.checkPositionIsOutOfRange(index)) {
						return false;
					}
					// 3. 输入框为空时退格, 先标记最后一个, 再次退格则移除
					User entry = mAdapter.getLastItem();
					if (entry != null) {
						// Deleting takes two steps: the first backspace marks the avatar, which
						// shows its shadow, and the second removes it.
						if (entry.isPrepareDelete()) {
							// 移除借用item点击事件来实现
							mUserListView.performItemClick(null, index, index);
						} else {
							mAdapter.setLastItemPrepareDelete(true);
						}
						// Scrolls to the end so the marked or newly last avatar is visible.
						setLastItemSelection();
					}
				}
			}
		}
		return false;
	}

	/**
	 * 根据当前的leftMargin 动态设置搜索框移动到的位置
	 * @param isMoveLeft 是否向左移动
	 */
	private void searchMoveLeftOrRight(boolean isMoveLeft) {
		MarginLayoutParams lp = (MarginLayoutParams) mSearchText.getLayoutParams();
		if (isMoveLeft) {
			if (canSearchMoveLeft(itemLeftMargin)) {
				// If moving back by one width would leave less than one avatar width, the box
				// snaps to its starting margin of dp1 * 32 and the search icon is shown again.
				if (itemLeftMargin - itemWidth < itemWidth) {
					lp.leftMargin = dp1 * 32;
					mSearchIcon.setVisibility(VISIBLE);
				} else {
					int plusWidth = itemWidth;
					// Keeps the box from moving over the remaining avatars. Example: itemWidth 50,
					// two avatars left, margin 140: 90 < 100, so plusWidth = 40 and the margin
					// becomes 100.
					if (itemLeftMargin - itemWidth < mAdapter.getCount() * itemWidth) {
						plusWidth = itemLeftMargin - mAdapter.getCount() * itemWidth;
					}
					itemLeftMargin -= plusWidth;
					lp.leftMargin = itemLeftMargin;
				}
			} else {
				return;
			}
		} else {
			if (canSearchMoveRight(itemLeftMargin)) {
				// On the first move right from the starting margin, the icon is hidden and the box
				// goes to exactly one avatar width.
				if (lp.leftMargin < itemWidth) {
					mSearchIcon.setVisibility(INVISIBLE);
					itemLeftMargin = itemWidth;
					lp.leftMargin = itemLeftMargin;
				} else {
					int plusWidth = itemWidth;
					// Clamps the margin to mListViewWidth. Example: margin 520 + 50 > 546 gives
					// plusWidth 26, so the margin becomes 546.
					if (itemLeftMargin + plusWidth > mListViewWidth) {
						plusWidth = mListViewWidth - itemLeftMargin;
					}
					itemLeftMargin += plusWidth;
					lp.leftMargin = itemLeftMargin;
				}
			} else {
				return;
			}
		}
		mSearchText.setLayoutParams(lp);
	}

	/**
	 * 重设leftMargin以及搜索图标可见
	 */
	private void resetSearchPosition() {
		MarginLayoutParams lp = (MarginLayoutParams) mSearchText.getLayoutParams();
		itemLeftMargin = dp1 * 32;
		lp.leftMargin = itemLeftMargin;
		mSearchText.setLayoutParams(lp);
		mSearchIcon.setVisibility(VISIBLE);
	}

	/**
	 * 判断搜索框是否还能向右移动
	 * @param nowLeftMargin 当前左边距
	 * @return 剩余宽度足够容纳一个头像时返回true
	 */
	private boolean canSearchMoveRight(int nowLeftMargin) {
		return itemMaxWidth - nowLeftMargin >= itemWidth;
	}

	/**
	 * 判断搜索框是否还能向左移动
	 * @param nowLeftMargin 当前左边距
	 * @return 列表为空或左边距大于已选头像总宽度时返回true
	 */
	private boolean canSearchMoveLeft(int nowLeftMargin) {
		int canVisibleItemCount = mAdapter.getCount();
		// removeSelectItem calls this after the adapter has removed the user, so the count already
		// excludes that user.
		return canVisibleItemCount <= 0 || itemWidth * canVisibleItemCount < nowLeftMargin;
	}

	private void setLastItemSelection() {
		mUserListView.setSelection(mAdapter.getLastItemPosition());
	}

	public void removeSelectItem(User user) {
		// A null result means no user was removed, so the box does not move and the listener is
		// not told.
		if (mAdapter.remove(user) != null) {
			searchMoveLeftOrRight(true);

			if (getOnEditUserListener() != null) {
				getOnEditUserListener().removeUser(user);
			}
		}
		updateSelectItemCount();
	}

	public void addSelectItem(User user) {
		mAdapter.add(user);
		searchMoveLeftOrRight(false);
		
		if (getOnEditUserListener() != null) {
			getOnEditUserListener().addUser(user);
		}
		setLastItemSelection();
		updateSelectItemCount();
	}

	private void updateSelectItemCount() {
	}

	public void refresh(ArrayList<User> list) {
		resetSearchPosition();
		if (!CommonUtil.isEmpty(list)) {
			// Moves right once for each incoming user. Right moves do not read the adapter count,
			// so they can run before the list is replaced.
			for (int i = 0; i < list.size(); i++) {
				searchMoveLeftOrRight(false);
			}
		}
		mAdapter.cleanAndRefresh(list);
		setLastItemSelection();
		updateSelectItemCount();
	}

	public IMCreateGroupAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * 监听用户编辑动作
	 */
	public static interface OnEditUserListener {
		void addUser(User user);

		void removeUser(User user);
	}

	public OnEditUserListener getOnEditUserListener() {
		return mOnEditUserListener;
	}

	public void setOnEditUserListener(OnEditUserListener onEditUserListener) {
		this.mOnEditUserListener = onEditUserListener;
	}

	public static class IMCreateGroupAdapter extends ViewHolderAdapter<User, IMCreateGroupAdapter.UserHolder> {

		public IMCreateGroupAdapter(Context context, List<User> list) {
			super(context, list);
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.im_create_group_item;
		}

		@Override
		public UserHolder onCreateViewHolder(View v, ViewGroup parent) {
			return new UserHolder(v);
		}

		@Override
		public void onBindViewHolder(UserHolder holder, User user, int position) {
			holder.mAvatar.setUrl(user.getAvatar());

			// The shadow marks the avatar that the next backspace will remove.
			holder.mShadow.setVisibility(user.isPrepareDelete() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void add(User user) {
			// Clears the mark on the current last avatar without a separate notify, so adding a
			// user cancels a pending backspace delete.
			setLastItemPrepareDelete(false, false);
			user.setPrepareDelete(false);
			super.add(user);
		}

		@Override
		public User remove(User item) {
			// Resets the flag so that a user who is added again starts unmarked.
			item.setPrepareDelete(false);
			return super.remove(item);
		}

		@Override
		public void cleanAndRefresh(List<User> list) {
			setLastItemPrepareDelete(false, false);
			super.cleanAndRefresh(list);
		}

		public void setLastItemPrepareDelete(boolean flag) {
			setLastItemPrepareDelete(flag, true);
		}

		public void setLastItemPrepareDelete(boolean flag, boolean notify) {
			User user = getLastItem();
			if (user != null) {
				setItemPrepareDelete(flag, user, notify);
			}
		}

		public void setItemPrepareDelete(boolean flag, User user, boolean notify) {
			// Changes the flag and redraws only when it actually differs, which avoids needless
			// refreshes.
			if (user.isPrepareDelete() != flag) {
				user.setPrepareDelete(flag);
				if (notify) {
					notifyDataSetChanged();
				}
			}
		}

		public static class UserHolder extends ItemViewHolder {

			ImageView mAvatar;
			View mShadow;

			public UserHolder(View v) {
				super(v);
				mAvatar = (ImageView) findViewById(R.id.iv_portrait);
				mShadow = findViewById(R.id.iv_portrait_shadow);
			}
		}
	}
}
