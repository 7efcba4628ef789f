/*
 * Shows blur and dim sliders and a save checkbox, restores their values from the default
 * SharedPreferences, and reports slider values to the host activity through Callbacks. Slider
 * moves made by the user are debounced: each change cancels the pending runnable for that slider
 * and reposts it 500 ms later. When that runnable finally runs, it sends the current [blur, dim]
 * list to the callbacks and stores that slider's value. The widgets live in static fields, so
 * shouldSave and getValues can be called without an instance; they refer to the views of the most
 * recently created fragment and stay null until onCreateView has run.
 */
package com.pridevex.tholotis.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridevex.tholotis.R;

import java.util.ArrayList;

/**
 * The fragment for customizing the image settings
 */
public class EditImageFragment extends Fragment {

    public static SeekBar mBlurSeekBar;
    public static SeekBar mDimSeekBar;
    public static CheckBox mSaveCheckbox;
    public static TextView mBlurLabel;
    public static TextView mDimLabel;
    /**
     * These defaults are used when nothing is stored. They fall inside the seekbar ranges set in
     * onCreateView: 0–100 for blur and 0–235 for dim.
     */
    private static final int DEFAULT_BLUR = 50;
    private static final int DEFAULT_DIM = 117;
    private static final boolean DEFAULT_CHECKBOX = true;
    View mFragmentView;
    private Handler mHandler = new Handler();
    /**
     * Starts as the static no-op, so callback calls are harmless before onAttach. The static field
     * is initialised when the class loads, before any instance exists, so it is never null here.
     */
    private Callbacks mCallbacks = SeekbarChange;
    /**
     * Sends the update first, then persists only the blur value; the dim value is written by its
     * own runnable.
     */
    private Runnable mUpdateBlurRunnable = new Runnable() {
        @Override
        public void run() {
            update();
            getSharedPreferences().edit().putInt("blur_amount", mBlurSeekBar.getProgress()).apply();
        }
    };
    private Runnable mUpdateDimRunnable = new Runnable() {
        @Override
        public void run() {
            update();
            getSharedPreferences().edit().putInt("dim_amount", mDimSeekBar.getProgress()).apply();
        }
    };
    /**
     * Empty implementation swapped in whenever no activity is attached, so callbacks can be
     * invoked without a null check.
     */
    private static Callbacks SeekbarChange = new Callbacks() {
        @Override
        public void onSeekbarChange(ArrayList<Integer> values) {

        }
    };

    /**
     * Receives a two-element list with blur progress at index 0 and dim progress at index 1.
     */
    public interface Callbacks {

        public void onSeekbarChange(ArrayList<Integer> values);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast with ClassCastException when the host activity does not implement Callbacks.
        if (!(activity instanceof Callbacks))
            throw new ClassCastException("Activity must implement fragment's callbacks.");

        mCallbacks = (Callbacks) activity;
    }

    /**
     * Reads the static checkbox, so it only works after some instance has created its view.
     */
    public static boolean shouldSave() {
        return mSaveCheckbox.isChecked();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = SeekbarChange;
    }

    /**
     * Called before the seekbar listeners are attached, so restoring progress does not queue
     * updates. The checkbox listener is attached after setChecked, so the restored state is not
     * written back.
     */
    public void setDefaultProgress() {
        // Get values from sharedPreferences
        int blur = getSharedPreferences().getInt("blur_amount", DEFAULT_BLUR);
        int dim = getSharedPreferences().getInt("dim_amount", DEFAULT_DIM);
        mBlurSeekBar.setProgress(blur);
        mDimSeekBar.setProgress(dim);

        boolean checked = getSharedPreferences().getBoolean("check_state", DEFAULT_CHECKBOX);
        mSaveCheckbox.setChecked(checked);
        mSaveCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSharedPreferences().edit().putBoolean("check_state", isChecked).apply();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragmentView = inflater.inflate(R.layout.customize_layout, container, false);
        mBlurSeekBar = (SeekBar) mFragmentView.findViewById(R.id.blur_amount);
        mDimSeekBar = (SeekBar) mFragmentView.findViewById(R.id.dim_amount);
        mBlurLabel = (TextView) mFragmentView.findViewById(R.id.blur_amount_label);
        mDimLabel = (TextView) mFragmentView.findViewById(R.id.dim_amount_label);
        Typeface mTypefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        mBlurLabel.setTypeface(mTypefaceRegular);
        mDimLabel.setTypeface(mTypefaceRegular);
        mSaveCheckbox = (CheckBox) mFragmentView.findViewById(R.id.checkbox_save);
        mSaveCheckbox.setTypeface(mTypefaceRegular);

        // The maxima must be set before setDefaultProgress. SeekBar's default maximum is 100, so a
        // stored dim of 200 would otherwise be clamped to 100.
        mBlurSeekBar.setMax(100);
        mDimSeekBar.setMax(235);

        setDefaultProgress();

        mBlurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags are debounced, since programmatic setProgress calls pass
                // fromUser false. For example, drags at 0, 100 and 300 ms leave one runnable that
                // fires at 800 ms.
                if (fromUser) {
                    // We remove the current update request
                    mHandler.removeCallbacks(mUpdateBlurRunnable);
                    // And add a new one 500ms later
                    mHandler.postDelayed(mUpdateBlurRunnable, 500);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mDimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mHandler.removeCallbacks(mUpdateDimRunnable);
                    mHandler.postDelayed(mUpdateDimRunnable, 500);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sends the restored values once, 500 ms after the view is built. This runs on a separate
        // Handler, so it is not among the callbacks cleared in onDestroy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onSeekbarChange(getValues());
            }
        }, 500);

        return mFragmentView;
    }

    /**
     * Builds the same list as getValues and pushes it to the current callbacks.
     */
    public void update() {
        ArrayList<Integer> values = new ArrayList<Integer>();
        values.add(mBlurSeekBar.getProgress());
        values.add(mDimSeekBar.getProgress());
        mCallbacks.onSeekbarChange(values);
    }

    public static ArrayList<Integer> getValues() {
        ArrayList<Integer> values = new ArrayList<Integer>();
        values.add(mBlurSeekBar.getProgress());
        values.add(mDimSeekBar.getProgress());
        return values;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any debounced blur or dim update still pending, so it cannot run after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses the activity's default preference file, which holds the blur_amount, dim_amount and
     * check_state keys.
     */
    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

}
