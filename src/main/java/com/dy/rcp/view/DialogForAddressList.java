/*
 * Small menu dialog pinned to the top-right corner that opens the friend search or contacts
 * screen, logging the user in first when no session is active. onCreate sets window placement,
 * then the layout, then initView and the click handlers. onClick routes to
 * checkLoginBeforeStartActivity, which starts the screen at once or only after a completed login.
 */
package com.dy.rcp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dy.imsa.im.IMContactsActivity;
import com.dy.imsa.ui.activity.SearchFriendActivity;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

public class DialogForAddressList extends Dialog implements android.view.View.OnClickListener{

    private View mLine2;
    private View mAddressListLayout;
    /**
     * Read only in initView, so it must be set before the dialog is first shown to take effect.
     */
    private boolean hideAddressList;

    public DialogForAddressList(Context context) {
        super(context, R.style.DialogForAddressList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removing the decor padding and setting gravity, width and a 50dp vertical offset before
        // setContentView places the menu just below the top edge at the right.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = ViewUtil.dip2px(getContext(), 50);
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.animate_addreslist_dialog);
        setContentView(R.layout.dialog_for_addresslist);
        initView();
        initClickListener();
    }

    private void initView() {
        mLine2 = findViewById(R.id.msl_menu_line_2);
        mAddressListLayout = findViewById(R.id.msl_menu_address_list_layout);

        // The divider above the address-list item and the item itself are hidden together.
        if(hideAddressList){
            mLine2.setVisibility(View.GONE);
            mAddressListLayout.setVisibility(View.GONE);
        }
    }

    private void initClickListener() {
        findViewById(R.id.msl_menu_add_friend_layout).setOnClickListener(this);
        findViewById(R.id.msl_menu_create_group_layout).setOnClickListener(this);
        findViewById(R.id.msl_menu_address_list_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.msl_menu_add_friend_layout) {
            checkLoginBeforeStartActivity(SearchFriendActivity.class.getName());
        } else if (id != R.id.msl_menu_create_group_layout && id == R.id.msl_menu_address_list_layout) {
            checkLoginBeforeStartActivity(IMContactsActivity.class.getName());
        }
    }

    private void checkLoginBeforeStartActivity(final String className) {
        // The instance is created before the static session check and is used for the login call.
        final Dysso sso = Dysso.createInstance(getContext());
        if (Dysso.isSessionValid()) {
            startActivityByName(className);
        } else {
            // The menu is closed before login starts, so on completion the target screen is
            // started from the closed dialog's context.
            dismiss();
            sso.login(getContext(), new SSOListener(){
                @Override
                public void onComplete(SSOHTTP data) {
                    DialogForAddressList.this.startActivityByName(className);
                }

                @Override
                public void onCancel() {
                    // A cancelled login only shows a short notice asking the user to log in; no
                    // screen opens.
                    Toast.makeText(DialogForAddressList.this.getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void startActivityByName(final String className) {
        Intent it = new Intent();
        // The class name is resolved within this app's package, taken from the dialog's context.
        it.setClassName(getContext(), className);
        getContext().startActivity(it);
        // The menu closes after launching, so it is not left open behind the new screen.
        DialogForAddressList.this.dismiss();
    }

    public boolean isHideAddressList() {
        return hideAddressList;
    }

    public void setHideAddressList(boolean hideAddressList) {
        this.hideAddressList = hideAddressList;
    }

}
