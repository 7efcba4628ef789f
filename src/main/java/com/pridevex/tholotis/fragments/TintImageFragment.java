/*
 * Drives a tint panel with two checkboxes and two round colour swatches. The tint checkbox
 * switches the desaturate checkbox and both swatches between enabled at full opacity and disabled
 * at half opacity. Tapping a swatch opens a colour picker. On Done, the picker stores the colour
 * as "#RRGGBB" in default shared preferences and in the static mColors, and redraws that swatch in
 * the background with CreateCircle. Checkbox changes and picks schedule a debounced update through
 * mHandler, which passes the two seek bar values to the host activity through TintCallbacks. The
 * host must implement TintCallbacks or attaching fails.
 */
package com.pridevex.tholotis.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pridevex.tholotis.R;
import com.pridevex.tholotis.utils.ForegroundImageView;
import com.pridevex.tholotis.utils.GradientColors;
import com.pridevex.tholotis.utils.Util;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.util.ArrayList;

public class TintImageFragment extends Fragment implements View.OnClickListener {

    /**
     * Views are static, so other code can read them without a fragment instance; they stay null
     * until onCreateView has run.
     */
    public static CheckBox mTintCheckBox;
    public static CheckBox mDesaturateCheckBox;
    public static ForegroundImageView mFirstColor;
    public static ForegroundImageView mSecondColor;
    /**
     * Fallback colours, used when preferences hold no "first_color" or "second_color" yet.
     */
    private static final String DEFAULT_FIRST_COLOR = "#ff3030";
    private static final String DEFAULT_SECOND_COLOR = "#fffd30";
    /**
     * Current colour pair as hex strings. It is created in setDefaultProgress, read by the picker
     * dialog and by CreateCircle, and updated when Done is pressed.
     */
    public static GradientColors mColors;

    private Handler mHandler = new Handler();
    /**
     * No-op listener used while the fragment is detached, so update() can always call mCallbacks
     * without a null check.
     */
    private static TintCallbacks TintChange = new TintCallbacks() {
        public void onTintChange(ArrayList<Integer> values) {
        }
    };
    private TintCallbacks mCallbacks = TintChange;
    public interface TintCallbacks
    {
        public void onTintChange(ArrayList<Integer> values);
    }

    /**
     * Each scheduler removes this runnable before posting it again, so a burst of changes ends in
     * one update after the last change.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is cast to TintCallbacks below; rejecting other hosts here fails at
        // attach time rather than at the first update.
        if (!(activity instanceof TintCallbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (TintCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = TintChange;
    }

    View mFragmentView;

    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Returns false until the view has been created, otherwise the checkbox state.
     */
    public static boolean shouldDesaturate() {
        return mDesaturateCheckBox == null ? false: mDesaturateCheckBox.isChecked();
    }

    /**
     * Resets the panel to the untinted state and loads the saved colours; it needs the views found
     * in onCreateView. The swatch bitmaps need a measured size, so a one-shot layout listener
     * waits for the first layout, records the size and starts both CreateCircle tasks.
     */
    public void setDefaultProgress() {
        ViewTreeObserver vto = mFirstColor.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                mCircleWidth = mFirstColor.getWidth();
                mCircleHeight = mFirstColor.getHeight();

                new CreateCircle(0).execute();
                new CreateCircle(1).execute();
                ViewTreeObserver observer = mFirstColor.getViewTreeObserver();
                // Below API 16 the listener can only be removed with the older method name.
                if (Build.VERSION.SDK_INT < 16) {
                    observer.removeGlobalOnLayoutListener(this);
                } else {
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
        });
        mTintCheckBox.setChecked(false);
        mDesaturateCheckBox.setEnabled(false);

        String firstColor = getSharedPreferences().getString("first_color",DEFAULT_FIRST_COLOR);
        String secondColor = getSharedPreferences().getString("second_color",DEFAULT_SECOND_COLOR);

        // mColors is set synchronously here, before the layout listener can start CreateCircle, so
        // the tasks always find it set.
        mColors = new GradientColors(firstColor,secondColor);

        mFirstColor.setEnabled(false);
        mSecondColor.setEnabled(false);
        mFirstColor.setAlpha(0.5f);
        mSecondColor.setAlpha(0.5f);

    }

    /**
     * Swatch size in pixels. It is zero until the layout listener has run.
     */
    int mCircleWidth;
    int mCircleHeight;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.tint_layout,container,false);
        mTintCheckBox = (CheckBox)mFragmentView.findViewById(R.id.checkbox_tint);
        mFirstColor = (ForegroundImageView) mFragmentView.findViewById(R.id.iv_first_color);
        mSecondColor = (ForegroundImageView)mFragmentView.findViewById(R.id.iv_second_color);
        Typeface mTypefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        mDesaturateCheckBox = (CheckBox)mFragmentView.findViewById(R.id.checkbox_desaturate);
        mDesaturateCheckBox.setTypeface(mTypefaceRegular);

        mTintCheckBox.setTypeface(mTypefaceRegular);

        mFirstColor.setOnClickListener(this);
        mSecondColor.setOnClickListener(this);

        // Runs before the checkbox listeners are attached, so unchecking the tint box here does
        // not post an update.
        setDefaultProgress();
        mDesaturateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mHandler.removeCallbacks(mUpdateRunnable);
                // Waits 250 ms after the last toggle before notifying the host.
                mHandler.postDelayed(mUpdateRunnable, 250);

            }
        });
        mTintCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked makes desaturate and the swatches usable at full opacity. Unchecked
                // returns them to the disabled, half-opacity state that setDefaultProgress also
                // sets.
                if (isChecked)
                {
                    mDesaturateCheckBox.setEnabled(true);
                    mFirstColor.setEnabled(true);
                    mSecondColor.setEnabled(true);
                    mFirstColor.setAlpha(1f);
                    mSecondColor.setAlpha(1f);
                }
                else
                {
                    mDesaturateCheckBox.setEnabled(false);
                    mFirstColor.setEnabled(false);
                    mSecondColor.setEnabled(false);
                    mFirstColor.setAlpha(0.5f);
                    mSecondColor.setAlpha(0.5f);
                }
                mHandler.removeCallbacks(mUpdateRunnable);
                mHandler.postDelayed(mUpdateRunnable, 250);
            }
        });
        return mFragmentView;
    }

    /**
     * Builds a list of two values, [blur progress, dim progress], from EditImageFragment's seek
     * bars and hands it to mCallbacks. When the fragment is detached, the list reaches the no-op
     * listener.
     */
    public void update()
    {


        ArrayList<Integer> values = new ArrayList<>();

        values.add(EditImageFragment.mBlurSeekBar.getProgress());
        values.add(EditImageFragment.mDimSeekBar.getProgress());

        mCallbacks.onTintChange(values);
    }

    /**
     * Gives the same two-value list as update() without notifying anyone.
     */
    public static ArrayList<Integer> getValues()
    {
        ArrayList<Integer> values = new ArrayList<>();

        values.add(EditImageFragment.mBlurSeekBar.getProgress());
        values.add(EditImageFragment.mDimSeekBar.getProgress());
        return values;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending debounced update, so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Index 0 means the first swatch was tapped; any other view gives 1.
        ColorPickerDialog d = new ColorPickerDialog(getActivity(),null,v == mFirstColor ? 0:1);
        d.show();
    }

    public class ColorPickerDialog extends Dialog {
        /**
         * Holds the swatch index: 0 picks the top scale animation, anything else the bottom one.
         */
        public int mPressedColor;

        @Override
        protected void onStart() {
            super.onStart();
            if (mPressedColor == 0) {
                getWindow().setWindowAnimations(R.style.DialogScaleTopAnimation);
            } else {
                getWindow().setWindowAnimations(R.style.DialogScaleBottomAnimation);
            }
        }

        public ColorPickerDialog(Context context,View view,final int which) {
            super(context);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Removes the default dimming of the window behind the dialog.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            setContentView(R.layout.dialog_color_picker);
            mPressedColor = which;
            Button cancel = (Button) findViewById(R.id.cancel_button);
            Button done = (Button) findViewById(R.id.done_button);

            cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    ColorPickerDialog.this.dismiss();
                }
            });
            SVBar svBar = (SVBar) findViewById(R.id.svbar);
            final ColorPicker picker = (ColorPicker) findViewById(R.id.picker);
            picker.addSVBar(svBar);
            // The new centre shows the colour being edited; the old centre shows the other swatch
            // for comparison.
            if (which == 0) {
                picker.setNewCenterColor(Color.parseColor(mColors.getFirstColor()));
                picker.setOldCenterColor(Color.parseColor(mColors.getSecondColor()));
            } else {
                picker.setNewCenterColor(Color.parseColor(mColors.getSecondColor()));
                picker.setOldCenterColor(Color.parseColor(mColors.getFirstColor()));
            }

            done.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    if (which == 0) {
                        int col = picker.getColor();
                        // Drops the alpha byte and prints six uppercase hex digits. For example,
                        // 0xFF12AB34 gives "#12AB34" and 0xFF0000FF gives "#0000FF".
                        String hexColor = String.format("#%06X", (0xFFFFFF & col));
                        Log.i("col", hexColor);
                        mColors.setFirstColor(hexColor);
                        // commit() writes synchronously; setDefaultProgress reads this key back
                        // the next time the view is created.
                        getSharedPreferences().edit().putString("first_color", hexColor).commit();

                    } else {
                        int col = picker.getColor();
                        String hexColor = String.format("#%06X", (0xFFFFFF & col));
                        Log.i("col", hexColor);
                        mColors.setSecondColor(hexColor);
                        getSharedPreferences().edit().putString("second_color", hexColor).commit();
                    }

                    // Redraws only the edited swatch, then schedules the host update 500 ms later.
                    new CreateCircle(which).execute();
                    ColorPickerDialog.this.dismiss();
                    mHandler.removeCallbacks(mUpdateRunnable);
                    mHandler.postDelayed(mUpdateRunnable, 500);
                }
            });
        }
    }

    /**
     * Renders a circle bitmap in the first colour (view 0) or the second colour (other values) off
     * the main thread. onPostExecute then sets the result on the matching swatch on the UI thread.
     */
    class CreateCircle extends AsyncTask<Void, Void,Bitmap> {
        int view;
        public CreateCircle(int view)
        {
            this.view = view;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap circle;
            if (view == 0) {
                // Uses the size recorded by the layout listener, so it should only start after the
                // first layout.
                circle = Util.getCircleBitmap(mCircleWidth, mCircleHeight, mColors.getFirstColor(), getActivity());
            }
            else {
                circle = Util.getCircleBitmap(mCircleWidth, mCircleHeight, mColors.getSecondColor(), getActivity());
            }
            return circle;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (view == 0)
                mFirstColor.setImageBitmap(result);
            else
                mSecondColor.setImageBitmap(result);
        }
    }

}
