/*
 * Contacts screen that hosts IMContactsFragment under a title bar titled "Contacts". The right
 * button gets an add icon and this click handler but is made invisible, so it takes no clicks and
 * only the back button acts. Back calls onBackPressed, and the right-button branch would open
 * IMCreateGroupActivity.
 */
package com.dy.imsa.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.imsa.BaseFragmentActivity;
import com.dy.imsa.R;

public class IMContactsActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.im_contacts_activity);
		((TextView) findViewById(R.id.tv_title)).setText("通讯录");
		ImageView ivRight = (ImageView) findViewById(R.id.btn_right);
		ivRight.setImageResource(R.drawable.ic_add_more);
		ivRight.setOnClickListener(this);
		ivRight.setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(this);

		// This runs only on first creation; after recreation the fragment manager restores the
		// existing fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container, new IMContactsFragment()).commit();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			onBackPressed();
		} else if (id == R.id.btn_right) {
			startActivity(new Intent(this, IMCreateGroupActivity.class));
		}

	}

}
