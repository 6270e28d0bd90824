/*
 * Shows a test screen whose buttons and radio buttons take text colours and backgrounds built at
 * runtime by ThemeUtil. The fourth button reopens the screen, and the same slide animation pair is
 * applied when the screen is created and when it pauses.
 */
package com.dy.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.dy.sdk.R;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.SwitchLinearLayout;

public class StyleTestActivty extends Activity {

	SwitchLinearLayout layout_2;
	Button bt1, bt2, bt3, bt4;
	RadioButton ra1, ra2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_style_test);
		overridePendingTransition(R.anim.slide_right_in, R.anim.silde_right_out);

		layout_2 = (SwitchLinearLayout) findViewById(R.id.rootView);
		bt1 = (Button) findViewById(R.id.bt1);
		bt2 = (Button) findViewById(R.id.bt2);
		bt3 = (Button) findViewById(R.id.bt3);
		bt4 = (Button) findViewById(R.id.bt4);
		ra1 = (RadioButton) findViewById(R.id.ra1);
		ra2 = (RadioButton) findViewById(R.id.ra2);
		// bt3 gets only the pressed text colour and keeps its layout background, while bt4 is left
		// unstyled.
		bt1.setTextColor(ThemeUtil.getPressedTextStateSelectDrawable(this));
		bt2.setTextColor(ThemeUtil.getPressedTextStateSelectDrawable(this));
		bt3.setTextColor(ThemeUtil.getPressedTextStateSelectDrawable(this));
		bt1.setBackgroundDrawable(ThemeUtil.getButtonSolidSelectDrawable(this));
		bt2.setBackgroundDrawable(ThemeUtil
				.getButtonStrokeSelectDrawable(this));
		ra2.setTextColor(ThemeUtil.getCheckTextStateSelectDrawable(this));
		ra1.setTextColor(ThemeUtil.getCheckTextStateSelectDrawable(this));

		// Finishing and starting a fresh instance runs onCreate again, so every ThemeUtil colour
		// and drawable is looked up anew.
		bt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(StyleTestActivty.this,
						StyleTestActivty.class));
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Overriding the transition again on pause applies the slide pair to the move away from
		// this screen, including the restart from bt4.
		overridePendingTransition(R.anim.slide_right_in, R.anim.silde_right_out);
	}

}
