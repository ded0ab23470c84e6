/*
 * Base for the recognizer dialog screens. It builds one layout holding an action bar with cancel
 * and language buttons, a title, a content slot filled by the subclass and a main button, then
 * sizes the host activity's window. Subclasses supply the title, button text, content view and
 * main-click handling, and may adjust the content's layout params before the content is added.
 * View ids come by name from the resource registry, which onCreate stores before onCreateView
 * reads it. Clicks pass through one onClick to the attached activity as cancel listener, to the
 * language screen or to the subclass, and screen changes go through
 * RecognizerActivity.switchFragment.
 */
package ru.yandex.speechkit.gui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.yandex.speechkit.Initializer;
import ru.yandex.speechkit.gui.RecognizerActivity;
import ru.yandex.speechkit.gui.ResourceRegistery;
import ru.yandex.speechkit.gui.SupportedLanguage;
import ru.yandex.speechkit.gui.callback.OnCancelListener;
import ru.yandex.speechkit.gui.util.ConfigUtil;
import ru.yandex.speechkit.gui.util.RippleDrawable;

/**
 * Базовый класс фрагментов библиотеки
 * */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = BaseFragment.class.getName();
    /**
     * Row holding the cancel and language buttons. hideBarRow sets it GONE.
     */
    protected View barRow;
    private FrameLayout contentLayout;
    private TextView mTitle;
    protected TextView mMainBtn;
    protected ImageView mCancelBtn;
    protected ImageView mLanguageBtn;
    /**
     * Holds the attached activity between onAttach and onDetach. The host must implement
     * OnCancelListener.
     */
    private OnCancelListener onCancelListener;
    /**
     * Resized by updateTitleContainer. It stays null until onCreateView finds it, and that method
     * checks for null.
     */
    protected View mTitleContainer;
    /**
     * Maps a resource type and name to an id. It is assigned in onCreate, so several methods below
     * fetch their own local instance instead.
     */
    protected ResourceRegistery R;


    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads every view id through this field.
        R = ResourceRegistery.getInstance();
    }

    /**
     * Subclasses may inflate another layout, but it must still contain every id looked up in
     * onCreateView, setUpActionBar and setUpMainBtn.
     */
    protected View getFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.get("layout", "ysk_fragment_default"), container, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ConfigUtil.debugLog(getClass().getName(), "onCreateView");
        View view = getFragmentLayout(inflater, container);
        // Панель с кнопками отмены и языка
        // Можем ее убрать
        setUpActionBar(view);

        // кнопка
        setUpMainBtn(view);

        //Надпись вверху
        mTitle = (TextView) view.findViewById(R.get("id", "fragment_title"));
        // getTitle is called here, after the subclass's onCreate, so a subclass may build the
        // title from its arguments, as ErrorFragment does.
        mTitle.setText(getTitle());

        //Контейнер под надпись
        mTitleContainer = view.findViewById(R.get("id", "fragment_title_container"));
        //Сам контейнер
        contentLayout = (FrameLayout) view.findViewById(R.get("id", "fragment_content"));


        // The subclass inflates its view against contentLayout, but the view is added only below.
        // The defaults are full width and wrapped height.
        View content = getContent(contentLayout, inflater);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Subclasses change the defaults before they are applied. ErrorFragment sets a fixed
        // square icon size and centers it, and LanguageFragment fills both ways.
        updateContentLayoutParams(layoutParams);
        // Params are set before addView. Window and title-container sizing runs after this, once
        // mTitleContainer has been found, so updateTitleContainer has a view to resize.
        content.setLayoutParams(layoutParams);
        // Содержимое со слушалкой и пр
        contentLayout.addView(content);
        //чтобы поставить высоту

        setOrientation(getResources().getConfiguration());
        return view;
    }

    /**
     * Настраивает строку заголовка диалога: добавляет иконки отмены и языка, смена обработчика клика;
     * установка ripple-эффекта для этих кнопок;
     * пока инициализация не завершена, кнопка языка скрыта
     * @param view текущая вьюха лэйаута диалога
     * */
    protected void setUpActionBar(View view) {
    	barRow = view.findViewById(R.get("id", "bar_conatiner"));
        mCancelBtn = (ImageView) view.findViewById(R.get("id", "cancel_button"));
        mLanguageBtn = (ImageView) view.findViewById(R.get("id", "language_button"));
        mLanguageBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The stored language code picks the button icon. If getByCode finds no match and returns
        // null, the icon from the layout stays.
        String language = ConfigUtil.getLanguage(getActivity());
        SupportedLanguage currentLanguage = SupportedLanguage.getByCode(language);
        if (null != currentLanguage) {
            mLanguageBtn.setImageResource(currentLanguage.getDrawableRes(R));
        }
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        mCancelBtn.setOnClickListener(this);
        mLanguageBtn.setOnClickListener(this);

        RippleDrawable.createRipple(mCancelBtn, Color.parseColor("#F2F2F2"), Color.parseColor("#FAFAFA"));
        RippleDrawable.createRipple(mLanguageBtn, Color.parseColor("#F2F2F2"), Color.parseColor("#FAFAFA"));

        // Initialization is checked only here, so the button stays hidden until showLangButton is
        // called or the view is rebuilt. INVISIBLE keeps the button's space in the bar.
        if (Initializer.isInitializationCompleted()) {
            // показываем кнопку выбора языка
            mLanguageBtn.setVisibility(View.VISIBLE);
        } else {
            // скрываем кнопку
            mLanguageBtn.setVisibility(View.INVISIBLE);
        }
    }

    protected void setUpMainBtn(View view) {
        // The text comes from the subclass. Clicks reach onClick, which forwards them to
        // onMainButtonClick.
        mMainBtn = (TextView) view.findViewById(R.get("id", "main_btn"));
        mMainBtn.setText(getMainButtonTitle());
        mMainBtn.setOnClickListener(this);
        RippleDrawable.createRipple(mMainBtn, Color.parseColor("#F2F2F2"), Color.parseColor("#FAFAFA"));

    }


    /**
     * Hook that changes nothing by default. It is called once per onCreateView, before the params
     * are set on the content view.
     */
    protected void updateContentLayoutParams(FrameLayout.LayoutParams layoutParams) {
    }

    /**
     * @return Заголовок окна
     */
    abstract protected String getTitle();

    /**
     *
     * @return Текст на большой кнопке. Кнопка находится снизу
     */
    abstract protected String getMainButtonTitle();

    /**
     * Обработчик нажатия на большую кнопку.
     */
    abstract protected void onMainButtonClick();

    /**
     * Возвращает содержимое окна. Находится между заголовком и кнопкой
     * @param contentLayout - контейнер для содержимого
     */
    abstract protected View getContent(ViewGroup contentLayout, LayoutInflater inflater);

    /**
     * Valid only after onCreateView, since mTitle is set there.
     */
    protected void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Скрывает большую кнопку.
     * */
    protected void hideMainButton() {
        ResourceRegistery R = ResourceRegistery.getInstance();
        // getView returns null before onCreateView and after the view is destroyed, in which case
        // nothing happens.
        View view = getView();
        if(view != null) {
            view.findViewById(R.get("id", "main_button_container")).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Отображает большую кнопку.
     * */
    protected void showMainButton() {
        ResourceRegistery R = ResourceRegistery.getInstance();
        View view = getView();
        if(view != null) {
            view.findViewById(R.get("id", "main_button_container")).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Отображает кнопку смены языка.
     * */
    protected void showLangButton() {
        // Needs mLanguageBtn, so only valid after setUpActionBar has run.
        mLanguageBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Прячет строку заголовка.
     * */
    protected void hideBarRow() {
        // GONE removes the bar from the layout entirely. Sizing is then rerun to reapply the
        // window size and the title container height.
        barRow.setVisibility(View.GONE);

        //Пересчитываем размеры
        setOrientation(getResources().getConfiguration());
    }

    // обработчик нажатий на кнопки
    @Override
    public void onClick(View v) {
        ConfigUtil.debugLog(TAG, "onClick");
        // Matches by id, not by view reference. A cancel is reported to the activity with byUser
        // set to true.
        if (v.getId() == mCancelBtn.getId()) {
            // Юзер нажимает на отмену
            onCancelListener.onCancel(true);
        } else if (v.getId() == mLanguageBtn.getId()) {
            // нажатие на выбор языка
            RecognizerActivity activity = (RecognizerActivity) getActivity();
            activity.setFinishOnBackPressed(false);
            showLanguageScreen();
        } else if (v.getId() == mMainBtn.getId()) {
            onMainButtonClick();
        }
    }

    public void showLanguageScreen() {
        // Turns off the activity's finish-on-back flag and pushes a new LanguageFragment onto the
        // back stack. The flag is set back to true in each fragment's onDetach.
        RecognizerActivity activity = (RecognizerActivity) getActivity();
        activity.setFinishOnBackPressed(false);
        LanguageFragment languageFragment = new LanguageFragment();
        switchFragment(languageFragment, true);
    }

    public void switchFragment(BaseFragment frag, boolean addToBackStack) {
        switchFragment(frag, addToBackStack, null);
    }

    public void switchFragment(BaseFragment frag, boolean addToBackStack, String tag) {
        // Does nothing when the fragment is detached and getActivity is null. Otherwise it hands
        // the fragment, the back-stack choice and the tag to the activity.
        RecognizerActivity activity = (RecognizerActivity) getActivity();
        if (activity != null) {
            activity.switchFragment(frag, addToBackStack, tag);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements OnCancelListener.
        onCancelListener = (OnCancelListener) activity;
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach, while the activity is still reachable. It sets the
        // finish-on-back flag back to true on every detach, undoing the change made when the
        // language screen opened.
        RecognizerActivity activity = (RecognizerActivity) getActivity();
        activity.setFinishOnBackPressed(true);
        onCancelListener = null;
        super.onDetach();
    }

    /**
     * @return стандартный отступ содержимого окна.
     *         Можно использовать вместо layoutMarginTop
     *
     */
    protected int getDefaultContentMarginTop() {
        ResourceRegistery R = ResourceRegistery.getInstance();
        // Returns a pixel size, so the margin scales with screen density.
        return getResources().getDimensionPixelSize(R.get("dimen", "ysk_content_margin_top"));
    }


    /**
     * Maps the error code to a message and an icon name. ERROR_NETWORK and ERROR_SERVER share the
     * connection text, any code without a case gets the default text, and only ERROR_NO_SPEECH
     * changes the icon.
     */
    protected void showErrorFragment(ru.yandex.speechkit.Error error) {
        Log.e(TAG, "showErrorFragment: " + error);
        ResourceRegistery R = ResourceRegistery.getInstance();
        String errorText = null;
        String iconName = "ysk_ic_error";
        // For example, ERROR_NO_SPEECH yields the no-voice text with icon ysk_ic_megafon, and
        // ERROR_SERVER yields the connection text with ysk_ic_error.
        switch (error.getCode()) {
            case ru.yandex.speechkit.Error.ERROR_MICROPHONE: {
                errorText = getString(R.get("string", "ysk_gui_cant_use_microphone"));
                break;
            }
            case ru.yandex.speechkit.Error.ERROR_NETWORK:
            case ru.yandex.speechkit.Error.ERROR_SERVER: {
                errorText = getString(R.get("string", "ysk_gui_connection_error"));
                break;
            }
            case ru.yandex.speechkit.Error.ERROR_NO_SPEECH: {
                errorText = getString(R.get("string", "ysk_gui_no_voice_detected"));
                iconName = "ysk_ic_megafon";
                break;
            }
            case ru.yandex.speechkit.Error.ERROR_NOT_AVAILABLE: {
                errorText = getString(R.get("string", "ysk_gui_voice_search_not_available"));
                break;
            }
            case ru.yandex.speechkit.Error.ERROR_OTHER: {
                errorText = getString(R.get("string", "ysk_gui_unknown_error"));
                break;
            }
            default: {
                errorText = getString(R.get("string", "ysk_gui_default_error"));
                break;
            }
        }
        // The text and icon name go into the fragment's arguments, while the Error object is set
        // on a field. The fragment is pushed onto the back stack under ErrorFragment.TAG.
        ErrorFragment errorFragment = ErrorFragment.newInstance(errorText, iconName, error);
        switchFragment(errorFragment, true, ErrorFragment.TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the window and title-container sizing for the new configuration.
        setOrientation(newConfig);
	}

    /**
     * First sizes the host window, then sets the title container height to a fraction of the
     * window height. Returns early when the fragment is detached.
     */
    protected void setOrientation(Configuration newConfig) {

        ResourceRegistery R = ResourceRegistery.getInstance();

        Activity act = getActivity();

        if (act == null) {
            return;
        }

        // Tablet example: a 1200x1920 screen with 24 px side padding and caps of 700 wide by 900
        // high gives height min(1872, 900) = 900 and width min(1152, 700) = 700.
        if(ConfigUtil.isTablet) {
            // для планшета высота и ширина должны быть конкретно задаваемыми
            int maxHeight = getResources().getDimensionPixelSize(R.get("dimen", "ysk_window_height"));
            int maxWidth = getResources().getDimensionPixelSize(R.get("dimen", "ysk_window_width"));
            int sidePadding = getResources().getDimensionPixelSize(R.get("dimen", "ysk_window_side_padding"));
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int dialogHeight = displayMetrics.heightPixels - 2 * sidePadding;
            int dialogWidth = displayMetrics.widthPixels - 2 * sidePadding;
            // Turns on dimming of whatever lies behind this window, at the dimAmount set below.
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams params = act.getWindow().getAttributes();
            // обстчитываем размер Dialog непосредственно в Java коде:
            params.height = Math.min(dialogHeight, maxHeight);
            params.width = Math.min(dialogWidth, maxWidth);
            //чтобы не светилось изображение
            params.alpha = 1.0f;
            //щатемниение фона
            params.dimAmount = 0.5f;
            // The sizes take effect only once they are written back with setAttributes.
            act.getWindow().setAttributes(params);
        }
        else {
            //Если фрагмент находится не в диалоге, то растягием его на весь экран
            DisplayMetrics dm = getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = act.getWindow().getAttributes();

            // Off tablets, the window takes the full display size in pixels.
            params.height = dm.heightPixels;
            params.width = dm.widthPixels;

            act.getWindow().setAttributes(params);
        }
        // Re-reads the params just written, so the height below is the one applied in either
        // branch. If the orientation is neither landscape nor portrait, the title container keeps
        // its height.
        WindowManager.LayoutParams params = act.getWindow().getAttributes();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            TypedValue tv = new TypedValue();
            // The dimen resource holds a plain float, read through TypedValue. For example, a
            // window height of 900 and a ratio of 0.25 give a 225 px container.
            getResources().getValue(R.get("dimen", "ysk_land_top_container_height_ratio"), tv, true);
            float ratio = tv.getFloat();
            updateTitleContainer((int) (params.height * ratio));
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            TypedValue tv = new TypedValue();
            // Portrait uses its own ratio resource, applied in the same way.
            getResources().getValue(R.get("dimen", "ysk_top_container_height_ratio"), tv, true);
            float ratio = tv.getFloat();
            updateTitleContainer((int) (params.height * ratio));
        }
    }

    /**
     * Sets both the fixed height in the params and the minimum height, then requests a layout
     * pass. The parent must use RelativeLayout params or the cast fails, and the method is a no-op
     * before onCreateView.
     */
    protected void updateTitleContainer(int minimumHeight) {
        if (mTitleContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleContainer.getLayoutParams();
            params.height = minimumHeight;
            mTitleContainer.setMinimumHeight(minimumHeight);
            mTitleContainer.requestLayout();
        }
    }

}
