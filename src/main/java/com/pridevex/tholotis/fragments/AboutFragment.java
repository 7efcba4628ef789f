package com.pridevex.tholotis.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.pridevex.tholotis.R;

/**
 * The about page, page 1 of MainFragment's pager. Its last element is the logo.
 */
public class AboutFragment extends Fragment {

    /**
     * Static so the static scrollToBottom() can reach it; it is the most recently created view.
     */
    static ScrollView mScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScrollView = (ScrollView) inflater.inflate(R.layout.about_fragment, container, false);
        return mScrollView;
    }

    /**
     * Scrolls the about page to its end, where the logo is.
     */
    public static void scrollToBottom() {
        mScrollView.scrollTo(0, mScrollView.getChildAt(0).getBottom());
    }
}
