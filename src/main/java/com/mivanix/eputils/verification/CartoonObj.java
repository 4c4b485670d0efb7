/*
 * An ImageView that pulses until stopped by chaining two 500 ms scale animations about its center:
 * grow to 110%, then shrink back. start begins the grow step and clears istop. Each end event
 * starts the other step while istop is false. stop sets istop first and cancels both, so the loop
 * does not restart.
 */
package com.mivanix.eputils.verification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class CartoonObj  extends ImageView implements Animation.AnimationListener {


   public Animation    m_Ani_b;
   public Animation    m_Ani_s;
   /**
    * Read in onAnimationEnd; stop sets it before cancelling, so an end event caused by the cancel
    * starts nothing.
    */
   public boolean      istop=false;

    public CartoonObj(Context context, AttributeSet attrs) {
        super(context, attrs);
        /**缩放操作*/
        m_Ani_b = new ScaleAnimation(1f,1.1f,1f,1.1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        m_Ani_s = new ScaleAnimation(1.1f,1f,1.1f,1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        m_Ani_b.setAnimationListener(this);
        m_Ani_s.setAnimationListener(this);
        // Fill-after keeps the final scale, so the view rests at 110% until the shrink step starts
        // from there.
        m_Ani_b.setFillAfter(true);
        m_Ani_s.setFillAfter(true);
        m_Ani_b.setDuration(500);
        m_Ani_s.setDuration(500);



    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!istop) {
            // The step that ended is identified by comparing it with m_Ani_b; any other animation
            // starts the grow step.
            if (animation.hashCode() == m_Ani_b.hashCode())
                startAnimation(m_Ani_s);
            else
                startAnimation(m_Ani_b);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    @Override
    public void onAnimationStart(Animation animation) {
    }

    public void start(){
        try{
            this.startAnimation(m_Ani_b);
            istop=false; }catch (Exception ex){}
    }
    public void stop() {
            try{
                istop = true;
                // Clearing the animation also drops the kept scale, so the view returns to normal
                // size.
                this.clearAnimation();
                m_Ani_s.cancel();
                m_Ani_b.cancel();

            }catch (Exception  ex){
            }

    }

}
