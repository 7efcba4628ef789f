/*
 * Inflates the premium_page4 layout and returns it as this page's view, with no further setup.
 */
package com.pridevex.tholotis.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevex.tholotis.R;

public class FragmentPremiumPage4 extends Fragment {

    View fragmentView;
    TextView button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the view detached; the container only supplies layout parameters,
        // and the host adds the view itself.
        fragmentView = inflater.inflate(R.layout.premium_page4, container, false);

        return fragmentView;
    }
}
