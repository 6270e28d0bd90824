/*
 * Handles taps on user search results. For an enabled row in choice mode, a tap toggles the user's
 * selection and redraws the list; otherwise it opens a chat with that user's id and closes the
 * host activity. Subclasses supply the adapter and the local results.
 */
package com.dy.imsa.im;

import android.view.View;
import android.widget.AdapterView;

import com.dy.imsa.adapter.CommonAdapter;
import com.dy.imsa.bean.User;

import java.util.ArrayList;

public abstract class IMUserSearchFragment extends IMSearchFragment implements View.OnTouchListener {

    @Override
    protected void initView() {
        super.initView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Disabled rows are ignored entirely, and a null item does nothing.
                if (view.isEnabled()) {
                    User user = getAdapter().getItem(position);
                    if (user != null) {
                        if (isChoiceMode()) {
                            if (isSelect(user)) {
                                removeSelect(user);
                            } else {
                                addSelect(user);
                            }
                            getAdapter().notifyDataSetChanged();
                        } else {
                            IM.chat(getActivity(), user.getId());
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Its items are read as User by the click handler, so subclasses must supply a User adapter.
     */
    @Override
    public abstract CommonAdapter<User> getAdapter();

    @Override
    public abstract ArrayList<User> getLocalResult();
}
