/*
 * Hosts the member picker for creating a discussion group by showing IMCreateGroupFragment, built
 * with a null argument, as the whole content view.
 */
package com.dy.imsa.im;

import android.os.Bundle;

import com.dy.imsa.BaseFragmentActivity;

/**
 * 创建讨论组: 选择成员(IMCreateGroupFragment)
 */
public class IMCreateGroupActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, IMCreateGroupFragment.getInstance(null)).commit();
        }
    }
}
