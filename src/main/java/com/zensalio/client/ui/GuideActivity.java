/*
 * Shows a swipeable guide of four full-screen images with a circle indicator. Tapping the last
 * image opens the login screen and closes the guide.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.viewpagerindicator.CirclePageIndicator;

public class GuideActivity extends AnalyticsActivity {

    /**
     * The adapter builds one ImageView per page on demand and removes it when ViewPager destroys
     * that page.
     */
    private void initPager() {
        final ViewPager vPager = (ViewPager) findViewById(R.id.vPager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        PagerAdapter pagerAdapter = new PagerAdapter() {
            int[] guideImages = new int[]{
                    R.mipmap.guide_2,
                    R.mipmap.guide_3,
                    R.mipmap.guide_4,
                    R.mipmap.guide_5,
            };

            @Override
            public int getCount() {
                return guideImages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so an identity check is
                // enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(guideImages[position]);

                // Only the last page, index 3 of 4, gets a click listener; earlier pages can only
                // be swiped past.
                if (position == guideImages.length - 1) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gotoLogin();
                        }
                    });
                }

                // The page must be added to the container before it is returned, or ViewPager has
                // nothing to show.
                container.addView(imageView);

                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        vPager.setAdapter(pagerAdapter);
        // The indicator is attached after the adapter is set, so it can read the page count.
        indicator.setViewPager(vPager);
    }

    /**
     * Finishes after starting login, so pressing back from login does not return to the guide.
     */
    final void gotoLogin() {
        startActivity(new Intent(getApplication(), LoginActivity.class));

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);


        initPager();
    }
}
