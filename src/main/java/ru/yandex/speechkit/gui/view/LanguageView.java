/*
 * Shows languages as a horizontal strip that slides so the chosen item sits centred. setLanguages
 * inflates one child per language into an inner container, using the child's index as its view id.
 * After the next layout, onConfigurationChanged computes containerOffsets, the container x that
 * centres each item. Drags move the container between neighbouring offsets, and release, fling or
 * tap sets currentPosition and animates to that offset. Each frame rescales the items near the
 * centre. Touch handling needs containerOffsets, so it depends on layout having run after
 * initialize.
 */
package ru.yandex.speechkit.gui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.FloatProperty;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.speechkit.gui.ResourceRegistery;
import ru.yandex.speechkit.gui.SupportedLanguage;

public class LanguageView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = LanguageView.class.getSimpleName();

    /**
     * Remembers its selection state so that setSelected restyles only when the state changes.
     */
    private class ViewHolder {
        ImageView icon;
        TextView title;
        View container;
        boolean isSelected = false;

        ViewHolder(View container) {
            icon = (ImageView) container.findViewById(R.get("id", "language_icon"));
            title = (TextView) container.findViewById(R.get("id", "language_title"));
            this.container = container;
        }

        /**
         * It is called on every animation frame, so repeated calls with an unchanged value do
         * nothing.
         */
        public void setSelected(boolean selected) {
            if (isSelected && !selected) {
                icon.setBackgroundResource(0);
                title.setTextColor(disabledTextColor);
            } else if (!isSelected && selected) {
                icon.setBackgroundResource(R.get("drawable", "ysk_selected_language_background"));
                title.setTextColor(Color.BLACK);
            }

            isSelected = selected;
        }
    }

    /**
     * Lets ObjectAnimator drive the private animate method with a progress from 0 to 1.
     */
    private FloatProperty<LanguageView> animateProperty =
            new FloatProperty<LanguageView>("animateProperty") {
                @Override
                public void setValue(LanguageView object, float value) {
                    object.animate(value);
                }

                @Override
                public Float get(LanguageView object) {
                    return object.animationProgress;
                }
            };

    /**
     * Bounds a drag to the current item and its neighbours. nextPos is the lower index with a
     * larger offset, and prevPos is the higher index with a smaller offset. At either end of the
     * list, the neighbour is the current item itself.
     */
    GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        private int currentPos;
        private int nextPos;
        private int prevPos;
        private boolean isFirstTouch;

        @Override
        public boolean onDown(MotionEvent e) {
            currentPos = getCurrentPositionByOffset();
            nextPos = currentPos > 0 ? currentPos - 1 : currentPos;
            prevPos = currentPos < languages.size() - 1 ? currentPos + 1 : currentPos;

            isScrolling = false;
            isFling = false;
            isFirstTouch = true;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll event locks the direction. A positive distanceX, with the finger
            // moving left, can only reach the higher index, so the lower bound collapses to the
            // current offset.
            if (isFirstTouch) {
                if (distanceX >= 0) {
                    nextPos = currentPos;
                } else {
                    prevPos = currentPos;
                }
                isFirstTouch = false;
            }
            float normalizeDist;
            // Caps each step at a twentieth of the item width: with a width of 120, a step moves
            // at most 6 px.
            if (distanceX > 0) {
                normalizeDist = Math.min(itemWidth / 20, distanceX);
            } else {
                normalizeDist = Math.max(-itemWidth / 20, distanceX);
            }

            float newOffset = ViewHelper.getX(container) - normalizeDist;
            float minOffset = containerOffsets.get(prevPos);
            float maxOffset = containerOffsets.get(nextPos);

            // Moves outside the range are dropped, and the upper bound is exclusive.
            if (newOffset >= minOffset && newOffset < maxOffset) {
                ViewHelper.setX(container, newOffset);

                updateItemsView();
            }
            // Set even when the move was dropped, so that onInterceptTouchEvent still claims the
            // following ACTION_UP.
            isScrolling = true;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A leftward fling moves to the higher index if one is allowed, and a rightward fling
            // moves to the lower index. Otherwise the item nearest the current offset is chosen.
            if (velocityX < 0 && currentPos < prevPos) {
                currentPosition = prevPos;
            } else if (velocityX > 0 && currentPos > nextPos) {
                currentPosition = nextPos;
            } else {
                currentPosition = getCurrentPositionByOffset();
            }
            isFling = true;

            scrollToCurrentPosition();
            return true;
        }
    });

    private List<SupportedLanguage> languages;
    private LinearLayout container;
    private ResourceRegistery R;
    /**
     * Makes onResume apply the initial highlight only once.
     */
    private boolean isInit;

    private View.OnClickListener onLanguageClickListener;

    private int disabledTextColor;
    private int textTranslation;
    private float itemWidth;

    /**
     * Last value set by the animator, reported back through animateProperty.get.
     */
    private float animationProgress = 0f;
    private ObjectAnimator mCurrentAnimator;
    private int currentPosition;
    /**
     * Index i holds the container x that centres item i. It stays null until the first layout
     * after onConfigurationChanged.
     */
    private List<Float> containerOffsets;
    private boolean isScrolling;
    /**
     * Reset by onDown, so an ACTION_UP that ends a fling is not intercepted as the end of a drag.
     */
    private boolean isFling;
    float maxFlingVelocity;

    private float startPosition;
    private float endPosition;

    public LanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public LanguageView(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        R = ResourceRegistery.getInstance();
        textTranslation = getResources().getDimensionPixelSize(R.get("dimen", "ysk_language_item_text_margin_top"));
        disabledTextColor = Color.parseColor("#DDDDDD");
        itemWidth = getResources().getDimension(R.get("dimen", "ysk_language_item_width"));
    }

    /**
     * setLanguages must run before selectLanguage, because the selection is looked up in the list.
     * Offsets follow after the next layout.
     */
    public void initialize(List<SupportedLanguage> languages,
                           SupportedLanguage languageByDefault,
                           View.OnClickListener onLanguageClickListener, int windowWidth) {
        this.onLanguageClickListener = onLanguageClickListener;

        setLanguages(languages);
        selectLanguage(languageByDefault);

        onConfigurationChanged(windowWidth);
    }

    public void setOnLanguageClickListener(View.OnClickListener onLanguageClickListener) {
        this.onLanguageClickListener = onLanguageClickListener;
    }

    /**
     * While an animation runs, any new request is dropped rather than queued. Start and end are
     * captured here, so frames interpolate from the container's position at this moment.
     */
    private void startAnimation(long duration) {
        if (isAnimationRunning()) {
            return;
        }

        startPosition = ViewHelper.getX(container);
        endPosition = containerOffsets.get(currentPosition);
        animationProgress = 0f;

        mCurrentAnimator = ObjectAnimator.ofFloat(this, animateProperty, 0f, 1f);
        mCurrentAnimator.setDuration(duration);
        mCurrentAnimator.setInterpolator(new LinearInterpolator());
        mCurrentAnimator.start();
    }

    private boolean isAnimationRunning() {
        return mCurrentAnimator != null && mCurrentAnimator.isRunning();
    }

    private void animate(float progress) {
        animationProgress = progress;

        // Interpolates linearly: start 300, end 180 and progress 0.5 give a delta of 60, so x
        // becomes 240.
        float delta = (startPosition - endPosition) * progress;
        ViewHelper.setX(container, startPosition - delta);

        updateItemsView();
    }

    private void updateItemsView() {
        float offset = ViewHelper.getX(container);

        for (int i = 0, size = containerOffsets.size(); i < size; ++i) {
            float delta = Math.abs(containerOffsets.get(i) - offset);

            // Only items within one item width of the current x are restyled.
            if (delta > itemWidth) {
                continue;
            }

            // With x at 240, an item offset of 180 and a width of 120, the delta is 60 and the
            // ratio is 0.5.
            float ratio = 1.0f - delta / itemWidth;
            View child = container.getChildAt(i);
            ViewHolder holder = (ViewHolder) child.getTag();
            setItemState(holder, ratio);
        }
    }

    private void setItemState(ViewHolder holder, float ratio) {
        // A ratio of 1 gives a 1.4x icon, 1.2x text and a title shifted by textTranslation. A
        // ratio of 0 leaves the item at normal size. The item counts as selected only when the
        // ratio is above 0.5.
        float translation = textTranslation * (ratio);
        float scaleImage = 1.0f + (1.4f - 1.0f) * (ratio);
        float scaleText = 1.0f + (1.2f - 1.0f) * (ratio);

        ViewHelper.setScaleX(holder.icon, scaleImage);
        ViewHelper.setScaleY(holder.icon, scaleImage);

        ViewHelper.setTranslationY(holder.title, translation);
        ViewHelper.setScaleX(holder.title, scaleText);
        ViewHelper.setScaleY(holder.title, scaleText);

        holder.setSelected(ratio > 0.5f);
    }

    /**
     * A null language selects the first item.
     */
    public void selectLanguage(SupportedLanguage language) {
        if (language == null) {
            currentPosition = 0;
        } else {
            currentPosition = languages.indexOf(language);
        }
    }

    public void onConfigurationChanged(final int width) {
        // The listener removes itself, so the offsets are computed once, after the next layout
        // pass, and the container is placed at the current item.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // (width - itemWidth) / 2 centers an item: width 720 and item 120 give 300, then
                // 180, 60, -60 for the following items.
                containerOffsets = getOffsets((width - itemWidth) / 2);
                ViewHelper.setX(container, containerOffsets.get(currentPosition));
            }
        });
    }

    /**
     * The first entry is the given offset, and each later entry is one item width further left.
     * There is one entry per language.
     */
    private List<Float> getOffsets(float currentChildOffset) {
        List<Float> offsets = new ArrayList<Float>();

        offsets.add(currentChildOffset);

        for (int i = 1; i < languages.size(); ++i) {
            offsets.add(currentChildOffset - i * itemWidth);
        }

        return offsets;
    }

    /**
     * Replaces any earlier container and children. Because each view id equals the child's index,
     * onClick can read a position from the id. The container is as wide as all items together.
     */
    public void setLanguages(List<SupportedLanguage> languages) {
        removeAllViews();

        container = new LinearLayout(getContext());
        final Resources res = getResources();
        ResourceRegistery R = ResourceRegistery.getInstance();

        this.languages = languages;

        int itemHeight = res.getDimensionPixelSize(R.get("dimen", "ysk_language_item_height"));
        // This pixel-size local shadows the float itemWidth field, which is used for the offsets.
        int itemWidth = res.getDimensionPixelSize(R.get("dimen", "ysk_language_item_width"));
        int index = 0;
        for (SupportedLanguage language : languages) {
            View view = View.inflate(getContext(), R.get("layout", "ysk_layout_language_item"), null);
            view.setId(index++);
            ViewHolder holder = new ViewHolder(view);
            holder.container.setOnClickListener(this);
            holder.container.setTag(holder);
            holder.icon.setImageResource(language.getDrawableRes(R));
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.title.setText(language.getTitleRes(R));
            holder.title.setTextColor(disabledTextColor);

            container.addView(view);

            // The layout params are read after addView, because the view was inflated without a
            // parent and only gets LinearLayout params once added. They are changed in place.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.height = itemHeight;
            lp.width = itemWidth;
        }

        int containerHeight = res.getDimensionPixelSize(R.get("dimen", "ysk_language_container_height"));
        container.setLayoutParams(new LayoutParams(itemWidth * languages.size(), containerHeight));
        container.setGravity(Gravity.CENTER_VERTICAL);

        addView(container);
    }

    @Override
    public void onClick(View v) {
        if (isAnimationRunning()) {
            return;
        }

        int selectedPosition = v.getId();

        if (currentPosition == selectedPosition) {
            onLanguageClickListener.onClick(v);
        } else {
            int prevPos = currentPosition;
            currentPosition = selectedPosition;
            startAnimation(300 * Math.abs(currentPosition - prevPos));
        }

    }

    /**
     * Before any animation has run, no item is highlighted. The first call fully highlights the
     * selected item, so setLanguages must have run first.
     */
    public void onResume() {
        if (!isInit) {
            isInit = true;

            ViewHolder holder = (ViewHolder) container.getChildAt(currentPosition).getTag();
            setItemState(holder, 1f);
        }
    }

    public SupportedLanguage getLanguage() {
        return languages.get(currentPosition);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev) || !isFling && isScrolling && ev.getAction() == MotionEvent.ACTION_UP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isAnimationRunning()) {
            return false;
        }

        if (!mGestureDetector.onTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_UP) {
            currentPosition = getCurrentPositionByOffset();

            scrollToCurrentPosition();
        }

        super.onTouchEvent(ev);
        return true;
    }

    private void scrollToCurrentPosition() {
        // The duration scales with the distance left to travel: 60 px with an item width of 120
        // gives 150 ms.
        float ratio = Math.abs(ViewHelper.getX(container) - containerOffsets.get(currentPosition)) / itemWidth;
        scrollToCurrentPosition(ratio);
    }

    private void scrollToCurrentPosition(float timeRatio) {
        startAnimation((long) (300 * timeRatio));
    }

    /**
     * Picks the item whose offset lies within half an item width of x, and returns 0 if none
     * matches. With offsets 300 and 180 and a width of 120, x 250 falls in 240–360 and gives 0,
     * while x 230 falls in 120–240 and gives 1.
     */
    private int getCurrentPositionByOffset() {
        int pos = 0;

        float currentOffset = ViewHelper.getX(container);

        for (int i = 0; i < containerOffsets.size(); ++i) {
            float offset = containerOffsets.get(i) - itemWidth / 2;
            if (currentOffset >= offset && currentOffset < offset + itemWidth) {
                pos = i;
                break;
            }
        }

        return pos;
    }
}
