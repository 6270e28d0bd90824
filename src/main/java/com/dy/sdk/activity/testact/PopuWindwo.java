/*
 * Shows a popup menu anchored under a button. Each click on bt1 inflates a fresh popup layout,
 * shows it as a focusable dropdown offset from the button, and gives each of the two rows inside
 * it a toast of its own. The empty onResume and doClick add no behaviour.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dy.sdk.R;

public class PopuWindwo extends Activity {

    Button bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popuwindow);

        bt = (Button) findViewById(R.id.bt1);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(PopuWindwo.this, "sss", Toast.LENGTH_SHORT).show();

                View contentView = View.inflate(PopuWindwo.this, R.layout.item_popu, null);

                // Passing true for focusable lets the popup take touches and the Back key.
                // Together with the background drawable and outside-touchable, this lets a tap
                // outside dismiss it.
                final PopupWindow w = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                w.setBackgroundDrawable(new BitmapDrawable());
                w.setOutsideTouchable(true);

                // The offsets are in pixels and move the popup 100 to the left and 50 up from the
                // button's lower-left corner.
                w.showAsDropDown(bt, -100, -50);
                // The rows are looked up in the content inflated just above, so each popup gets
                // listeners of its own.
                RelativeLayout r1 = (RelativeLayout) contentView.findViewById(R.id.ra_1);
                RelativeLayout r2 = (RelativeLayout) contentView.findViewById(R.id.ra_2);
                r1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(PopuWindwo.this, "r1", Toast.LENGTH_SHORT).show();
                    }
                });
                r2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(PopuWindwo.this, "r2", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void doClick(View view) throws NoSuchFieldException, IllegalAccessException {
    }


}
