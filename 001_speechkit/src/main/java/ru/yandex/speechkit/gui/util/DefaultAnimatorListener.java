package ru.yandex.speechkit.gui.util;

import com.nineoldandroids.animation.Animator;

/**
 * Routes both end and cancel to onDone, so a subclass overrides one method to handle any stop.
 */
public class DefaultAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onDone(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        onDone(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void onDone(Animator animation){

    }
}
