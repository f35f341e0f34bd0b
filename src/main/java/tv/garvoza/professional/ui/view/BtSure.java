/*
 * Image view that plays a two-stage frame animation on its background as soon as it is built, then
 * gives touch feedback. Every constructor calls playIntroAnimation, which starts the bt_sure_pre
 * animation, adds up its frame durations and posts a runnable on a Handler for that many
 * milliseconds later. The runnable swaps in the bt_sure_anim background and only then installs the
 * touch listener, so touches before that moment get no pressed effect. startFrameAnimation and
 * stopFrameAnimation cast whatever background is current to AnimationDrawable, so they may only
 * run while an animation resource is set.
 */
package tv.garvoza.professional.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import tv.garvoza.professional.R;

public class BtSure extends ImageView {

    public BtSure(Context context) {
        super(context);
        playIntroAnimation();
    }

    public BtSure(Context context, AttributeSet attrs) {
        super(context, attrs);
        playIntroAnimation();

    }

    public BtSure(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playIntroAnimation();
    }

    private void playIntroAnimation() {
        //第一帧：
        this.setBackgroundResource(R.drawable.bt_sure_pre);
        AnimationDrawable preDrawable = (AnimationDrawable) this.getBackground();
        //开始播放第一帧动画
        preDrawable.start();

        //计算第一帧动画的时间
        int preDuration = 0;
        // The delay is the sum of the per-frame durations; e.g. 10 frames of 50 ms give 500 ms
        // before the second stage starts.
        for (int i = 0; i < preDrawable.getNumberOfFrames(); i++) {
            preDuration = preDuration + preDrawable.getDuration(i);
        }

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        //停止第一帧动画
                        stopFrameAnimation();
                        //第一帧动画结束后，第二帧动画开始
                        BtSure.this.setBackgroundResource(R.drawable.bt_sure_anim);
                        startFrameAnimation();
                        //first后按钮的触摸监听效果
                        BtSure.this.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Pressing shows a static clicked image; releasing restores the
                                // animated background and starts it again through
                                // startFrameAnimation.
                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                    BtSure.this.setBackgroundResource(R.mipmap.bt_sure_clicked);
                                }else if(event.getAction() == MotionEvent.ACTION_UP){
                                    BtSure.this.setBackgroundResource(R.drawable.bt_sure_anim);
                                    startFrameAnimation();
                                }
                                // Returning false leaves the event unconsumed, so the view's own
                                // touch handling, such as click listeners, still runs.
                                return false;
                            }
                        });
                    }
                }, preDuration);
    }

    private void startFrameAnimation() {
        ((AnimationDrawable) this.getBackground()).start();
    }

    private void stopFrameAnimation() {
        ((AnimationDrawable) this.getBackground()).stop();
    }
}
