/*
 * Colour and fade helpers: an opacity from 0 to 1 becomes the alpha byte of an ARGB colour, and a
 * view's alpha is animated over a fixed 150 ms.
 */
package ru.yandex.speechkit.gui.util;

import android.graphics.Color;
import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Utils {

    public static int getColorWithOpacity(float alpha, String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return getColorWithOpacity(alpha, Color.parseColor(color));
    }

    public static int getColorWithOpacity(float alpha, int color) {
        if (alpha < 0.f || alpha > 1.f) {
            throw new IllegalArgumentException("opacity should be from 0.0 to 1.0: current: " + alpha);
        }
        // The cast truncates: an alpha of 0.5 gives 127.5, which becomes 127.
        return Color.argb((int) (255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static ObjectAnimator getAlphaAnimator(View view, float alpha) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alpha);
        animator.setDuration(150);

        return animator;
    }

}
