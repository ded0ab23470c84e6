/*
 * Language picker screen. It lists the languages the current recognition model supports and
 * preselects the stored one. On selection it saves the chosen code, fades the list out and then
 * tells the host activity. The action bar is hidden and the list fills the whole content area. The
 * list is sized from the window width, which is read again on each configuration change.
 */
package ru.yandex.speechkit.gui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.speechkit.SpeechKit;
import ru.yandex.speechkit.gui.RecognizerActivity;
import ru.yandex.speechkit.gui.ResourceRegistery;
import ru.yandex.speechkit.gui.SupportedLanguage;
import ru.yandex.speechkit.gui.callback.OnLanguageChangedListener;
import ru.yandex.speechkit.gui.util.ConfigUtil;
import ru.yandex.speechkit.gui.util.DefaultAnimatorListener;
import ru.yandex.speechkit.gui.util.Utils;
import ru.yandex.speechkit.gui.view.LanguageView;

/**
 * Фрагмент смены языка
 */
public class LanguageFragment extends BaseFragment {
    private static final String TAG = LanguageFragment.class.getName();

    public static final String LANGUAGE_PREFERENCES = "language_preferences";
    public static final String LANGUAGE_KEY = "language_key";

    /**
     * Host activity set in onAttach and cleared in onDetach. The animator callback checks it, so a
     * fade that ends after detach notifies no one.
     */
    private OnLanguageChangedListener listener;
    /**
     * Built in getContent. onResume and onConfigurationChanged use it, so they rely on
     * onCreateView having run.
     */
    private LanguageView content;

    @Override
    protected String getTitle() {
        ResourceRegistery R = ResourceRegistery.getInstance();
        return getString(R.get("string", "ysk_gui_choose_the_language"));
    }

    @Override
    protected String getMainButtonTitle() {
        ResourceRegistery R = ResourceRegistery.getInstance();
        return getString(R.get("string", "ysk_gui_select"));
    }

    @Override
    protected void onMainButtonClick() {
        // Saving comes first and does not wait for the fade. The listener is called only from the
        // animator's onDone callback.
        ConfigUtil.putLanguage(getActivity(), content.getLanguage().getCode());
        ObjectAnimator animator = Utils.getAlphaAnimator(content, 0);
        animator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onDone(Animator animation) {
                if (listener != null) {
                    listener.onLanguageChanged();
                }
            }
        });
        animator.start();
    }

    @Override
    protected View getContent(ViewGroup contentLayout, LayoutInflater inflater) {
        content = new LanguageView(getActivity());
        RecognizerActivity activity = (RecognizerActivity) getActivity();
        // Language codes supported by the model of the host RecognizerActivity.
        final List<String> currentModelLangs = SpeechKit.getInstance().getSupportedLanguages(activity.getModel());

        List<SupportedLanguage> supportedLanguages = new ArrayList<SupportedLanguage>();
        // Keeps enum order and keeps only the entries whose mapped code, from getLanguageCode, is
        // in the model's list. If the model lists a single code, only the entries mapping to it
        // appear.
        for (SupportedLanguage lang : SupportedLanguage.values()) {
            String languageCode = SupportedLanguage.getLanguageCode(lang.getCode());
            if (currentModelLangs.contains(languageCode)) {
                supportedLanguages.add(lang);
            }
        }

        // The stored value is compared with the full code from getCode, not the mapped code used
        // for filtering. Selection stays null when nothing matches or the filtered list is empty.
        SupportedLanguage selection = null;
        String curLang = ConfigUtil.getLanguage(getActivity());
        for (int i = 0; i < supportedLanguages.size(); ++i) {
            String languageCode = supportedLanguages.get(i).getCode();
            if ((curLang == null ? languageCode == null : curLang.equals(languageCode))) {
                selection = supportedLanguages.get(i);
                break;
            }
        }
        // The listener handed to the view runs the same save-and-fade path as the select button.
        content.initialize(supportedLanguages, selection, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMainButtonClick();
            }
        }, getWidth());
        // The margin is applied as top padding inside the view, not as a layout margin.
        int marginTop = getResources().getDimensionPixelSize(R.get("dimen", "ysk_language_item_margin_top"));
        content.setPadding(0, marginTop, 0, 0);
        return content;
    }


    @Override
    public void onResume() {
        super.onResume();
        content.onResume();
    }

    @Override
    protected void updateContentLayoutParams(FrameLayout.LayoutParams layoutParams) {
        // Overrides the base's full-width, wrapped-height defaults so the list fills the content
        // frame.
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base has built the view. hideBarRow also reruns the sizing, which needs
        // the attached activity.
        hideBarRow();
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The base resizes the window first, so getWidth here reads the new width.
        content.onConfigurationChanged(getWidth());
    }

    /**
     * Reads the window's params width. During the first getContent, setOrientation has not yet run
     * in this onCreateView, so the value is whatever the window held before.
     */
    private int getWidth() {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        return params.width;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnLanguageChangedListener or the cast throws.
        listener = (OnLanguageChangedListener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

}
