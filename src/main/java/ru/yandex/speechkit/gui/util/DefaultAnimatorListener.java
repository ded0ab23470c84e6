package ru.yandex.speechkit.gui.util;

import com.nineoldandroids.animation.Animator;

/**
 * Routes every stop to onDone once, so a subclass overrides one method to handle any stop: a
 * cancel is always followed by end, which calls it.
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
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void onDone(Animator animation){

    }
}
