/*
 * Builds a two-state color background as press feedback, with no animation.
 */
package ru.yandex.speechkit.gui.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Press feedback for the GUI's buttons.
 */
public class RippleDrawable {

    /**
     * Sets a background that shows pressedColor while the view is pressed and normalColor
     * otherwise.
     */
    public static void createRipple(View view, int pressedColor, int normalColor) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        // The empty state set matches every state, and StateListDrawable uses the first state that
        // matches, so this entry must come after the pressed one.
        background.addState(new int[0], new ColorDrawable(normalColor));
        view.setBackgroundDrawable(background);
    }
}
