/*
 * Shows a saved splash advert and then moves to MainActivity. onCreate reads the advert from
 * UserSession and goes straight on when there is none; otherwise the cover image loads and stays
 * up for the advert's seconds. advShowing marks the loading phase: the 8 s timeout acts only while
 * it is set, and the timed skip acts only after it has been cleared, so at most one of them leads
 * on. jumpedToMain and the message removal in skipToMain ensure that every route, whether skip
 * tap, timeout, timer or failed load, starts MainActivity once.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.entities.SplashScreenAdv;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**********************************
 * Description: 用来显示开屏广告的Activity
 ***********************************/
public class AdvActivity extends AnalyticsActivity {

    ImageView coverImage;
    private final int skipMessage = 102;
    private final int timeoutMessage = 103;
    /**
     * True only while the cover is loading; the image callback clears it, so whichever comes
     * first, the load or the timeout, wins.
     */
    boolean advShowing = false;
    boolean jumpedToMain = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == skipMessage) {
                if(!advShowing)
                    skipToMain();
            }
            else if(msg.what == timeoutMessage)
            {
                // Example: the image arrives at 2 s and clears the flag, so the timeout at 8 s is
                // ignored; if it has not arrived by 8 s, clearing the flag here makes the late
                // callback do nothing.
                if(advShowing) {
                    advShowing = false;
                    skipToMain();
                }
            }
        }
    };

    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading_small)
            .showImageForEmptyUri(null)
            .showImageOnFail(null)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();


    /*
    显示启动画面
     */
    private void showAdv(final SplashScreenAdv adv)
    {
        advShowing = true;
        handler.sendEmptyMessageDelayed(timeoutMessage, 8000);     //8秒后强制进入主界面
        ImageLoader.getInstance().loadImage(adv.cover, imageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                if(advShowing) {
                    advShowing = false;
                    // A null bitmap skips the advert rather than showing an empty cover.
                    if (loadedImage == null) {
                        skipToMain();
                    } else {
                        coverImage.setImageBitmap(loadedImage);
                        scheduleSkip(adv.seconds);
                    }
                }
            }
        });
    }



    private void scheduleSkip(int delay)
    {
        // Seconds become milliseconds: an advert with seconds = 3 posts skipMessage 3000 ms after
        // the cover appears.
        handler.sendEmptyMessageDelayed(skipMessage, delay * 1000);
    }

    final void skipToMain()
    {
        handler.removeMessages(skipMessage);
        handler.removeMessages(timeoutMessage);
        // Stops a second start when the skip button races a pending timer.
        if(jumpedToMain)
            return;
        jumpedToMain = true;
        Intent intent = new Intent(getApplication(), MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_adv);

        coverImage = (ImageView)findViewById(R.id.img_cover);
        findViewById(R.id.tv_skill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户点击跳过，直接跳转到主页面
                skipToMain();
            }
        });

        SplashScreenAdv adv = UserSession.getSplashScreenAdv(getApplicationContext());
        if(adv != null) {
            showAdv(adv);
        }
        else {
            skipToMain();
        }
    }

    @Override
    protected void onDestroy() {
        // Left by back: the ad's pending timers and image callback no longer lead to the main screen.
        advShowing = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
