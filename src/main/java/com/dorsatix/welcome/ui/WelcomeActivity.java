package com.dorsatix.welcome.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dorsatix.R;

/**
 * Welcome pages shown after login: the first page (Screen.FIRST) with the Dropbox sign-in link,
 * then the last page (Screen.LAST). Both have a START button that opens the map.
 */
public class WelcomeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_pager);

        ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new WelcomePageFragment1() : new WelcomePageFragment4();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }
}
