/*
 * Hosts a course's dynamic area: a FragmentTabHost with four fragment tabs switched by a radio
 * group, plus a fifth radio button that opens an add dialog. onCreate reads courseId, courseName,
 * hasPurchased and the course author id from the extras, then creates the SSO instance. It builds
 * the tabs from three parallel arrays and wires the back image.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentCDyAddDialog;
import com.dy.rcp.view.fragment.FragmentCDyFind;
import com.dy.rcp.view.fragment.FragmentCDyFriend;
import com.dy.rcp.view.fragment.FragmentCDyIndex;
import com.dy.rcp.view.fragment.FragmentCDyMessage;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseDynamicActivity extends BaseFragmentActivity {

	public Dysso sso;
	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost;
	private RadioGroup mTabRg;
	private PopupWindow addPopupWindow;
	private View addPopupWindowView, parentView;
	public String courseId, courseName;
	/**
	 * Holds the course author's id from the "courseAuthorId" extra; it is passed on to the add
	 * dialog under "uid".
	 */
	public int uid;
	private boolean hasPurchased;
	private Context context;
	private Logger logger = LoggerFactory.getLogger(CourseDynamicActivity.class);

	private Bundle bundle;
	private int operation = -1;

	/**
	 * Indexed in step with the icon and label arrays; the loop count comes from this array, so the
	 * other two need at least as many entries.
	 */
	private Class<?> fragmentArray[] = { FragmentCDyIndex.class, FragmentCDyMessage.class, FragmentCDyFind.class, FragmentCDyFriend.class };

	private int mImageViewArray[] = { R.drawable.course_dyn_aty_home, R.drawable.course_dyn_aty_message, R.drawable.course_dyn_aty_find,
			R.drawable.course_dyn_aty_friend };

	/**
	 * Used as the tab tags; the indicator views show only the icon.
	 */
	private String mTextviewArray[] = { "首页", "消息", "发现", "好友" };

	private ImageView askBackImg;
	private ImageButton courseDynamicClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.course_dynamic_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.course_dynamic_item_titlebar);

		context = this;

		bundle = getIntent().getExtras();
		courseId = bundle.getString("courseId");
		courseName = bundle.getString("courseName");
		// Defaults to false when the extra is absent.
		hasPurchased = bundle.getBoolean("hasPurchased", false);
		uid = bundle.getInt("courseAuthorId");
		sso = Dysso.createInstance(context);
		initViewHost();
		initNormalView();
	}

	private void initViewHost() {
		logger.info("init initViewHost");
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.course_dyn_activity_tabhost);
		// setup must run before any addTab call; it binds the host to the container where tab
		// fragments are placed.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.course_dyn_fragmentactivity);
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// Tab i uses label i as its tag and icon i in its indicator view.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio buttons 1 to 4 map to tab indexes 0 to 3.
				if (checkedId == R.id.tab_rb_1) {
					mTabHost.setCurrentTab(0);
				} else if (checkedId == R.id.tab_rb_2) {
					mTabHost.setCurrentTab(1);
				} else if (checkedId == R.id.tab_rb_3) {
					mTabHost.setCurrentTab(2);
				} else if (checkedId == R.id.tab_rb_4) {
					mTabHost.setCurrentTab(3);
				} else if (checkedId == R.id.tab_rb_5) {
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
				} 
			}
		});
		mTabHost.setCurrentTab(0);
		// Uses a click listener rather than the checked-change callback, so the dialog opens again
		// on every tap even when the button is already checked.
		findViewById(R.id.tab_rb_5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("courseId", courseId);
				bundle.putInt("uid", uid);
				bundle.putBoolean("hasPurchased", hasPurchased);
				// The dialog receives courseId, the author id as "uid" and hasPurchased through
				// its arguments.
				FragmentCDyAddDialog dialogFragment = new FragmentCDyAddDialog();
				dialogFragment.setArguments(bundle);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// Shown with the tag "send" inside a fade transition.
				dialogFragment.show(ft, "send");
			}
		});
	}

	private View getTabItemView(int index) {
		// Inflated with no parent; the tab host attaches it as the tab's indicator.
		View view = layoutInflater.inflate(R.layout.course_dyn_aty_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.course_dyn_aty_imageview);
		imageView.setImageResource(mImageViewArray[index]);
		return view;
	}

	private void initNormalView() {

		if (askBackImg == null) {
			askBackImg = (ImageView) findViewById(R.id.ask_backImg);
		}

		// The back image simply closes this screen.
		askBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
