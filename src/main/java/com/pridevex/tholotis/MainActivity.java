package com.pridevex.tholotis;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.pridevex.tholotis.fragments.FragmentPremiumPage3;
import com.pridevex.tholotis.fragments.FragmentPremiumPage4;
import com.pridevex.tholotis.fragments.PickSourceFragment;

/**
 * The start screen: MainFragment with the logo and the pick-source/about pager, and the premium
 * pages opened from the premium button.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * The purchase state CropActivity caches under "isBlurred", re-read whenever this screen shows.
     */
    public static boolean mIsPremium;
    ViewPager mPremiumPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPremiumPager = (ViewPager) findViewById(R.id.premium_pager);
        mPremiumPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new FragmentPremiumPage3() : new FragmentPremiumPage4();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        findViewById(R.id.btn_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPremiumPager.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CustomizeImageActivity reads CropActivity's flag, so a customize screen opened from here
        // without cropping sees the cached state too.
        mIsPremium = CropActivity.mIsPremium = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("isBlurred", false);
    }

    /**
     * Opens the system image picker. The request is made through MainFragment, so the result
     * reaches MainFragment.onActivityResult.
     */
    public void chooseImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getSupportFragmentManager().findFragmentById(R.id.main_fragment)
                .startActivityForResult(intent, PickSourceFragment.SELECT_PHOTO);
    }

    @Override
    public void onBackPressed() {
        if (mPremiumPager.getVisibility() == View.VISIBLE) {
            mPremiumPager.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
