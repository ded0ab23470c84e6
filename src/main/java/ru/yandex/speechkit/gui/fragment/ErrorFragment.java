/*
 * Error screen that shows a message as the title, an icon as the content and a retry button.
 * Tapping either the button or the icon asks the host activity to repeat recognition. The message
 * and icon name travel in the fragment arguments and are read back in onCreate, while the Error
 * object is held only in a field and returned by getError.
 */
package ru.yandex.speechkit.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.yandex.speechkit.gui.ResourceRegistery;
import ru.yandex.speechkit.gui.callback.OnRepeatRecognitionListener;

public class ErrorFragment extends BaseFragment {
    public static final String TAG = ErrorFragment.class.getName();
    private static final String ERROR_MESSAGE_ARG = "ERROR_MESSAGE_ARG";
    private static final String ERROR_ICON_ARG = "ERROR_ICON_ARG";

    private String message;
    private String icon;
    /**
     * Set only by newInstance and not stored in the arguments, so a fragment the system recreates
     * from its arguments has it null.
     */
    private ru.yandex.speechkit.Error error;

    private OnRepeatRecognitionListener onRepeatRecognitionListener;

    public static ErrorFragment newInstance(String message, String iconName, ru.yandex.speechkit.Error error) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString(ERROR_MESSAGE_ARG, message);
        args.putString(ERROR_ICON_ARG, iconName);
        fragment.setArguments(args);
        fragment.error = error;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is built through newInstance; otherwise
        // getArguments returns null here.
        message = getArguments().getString(ERROR_MESSAGE_ARG);
        icon = getArguments().getString(ERROR_ICON_ARG);
    }

    @Override
    protected String getTitle() {
        // Ready in time because BaseFragment.onCreateView, which calls getTitle, runs after
        // onCreate.
        return message;
    }

    @Override
    protected String getMainButtonTitle() {
        ResourceRegistery R = ResourceRegistery.getInstance();
        return getString(R.get("string", "ysk_gui_retry"));
    }

    @Override
    protected void onMainButtonClick() {
        onRepeatRecognitionListener.onRepeatRecognition();
    }

    @Override
    protected View getContent(ViewGroup contentLayout, LayoutInflater inflater) {
        ResourceRegistery R = ResourceRegistery.getInstance();
        View view = inflater.inflate(R.get("layout", "ysk_layout_icon_content"), contentLayout, false);
        ImageView image = (ImageView) view.findViewById(R.get("id", "layout_icon_image"));
        // The icon name resolves to a drawable id through the registry, for example ysk_ic_megafon
        // for no-speech errors.
        image.setImageDrawable(getResources().getDrawable(R.get("drawable", icon)));
        // Tapping the icon runs the same retry path as the main button.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMainButtonClick();
            }
        });
        return view;
    }

    @Override
    protected void updateContentLayoutParams(FrameLayout.LayoutParams layoutParams) {
        ResourceRegistery R = ResourceRegistery.getInstance();
        // Makes the content a square of the default icon size, centered horizontally and pushed
        // down by the default top margin.
        int iconSize = getResources().getDimensionPixelSize(R.get("dimen", "ysk_default_icon_size"));
        layoutParams.width = iconSize;
        layoutParams.height = iconSize;
        layoutParams.topMargin = getDefaultContentMarginTop();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnRepeatRecognitionListener or attaching throws.
        onRepeatRecognitionListener = (OnRepeatRecognitionListener) activity;
    }

    @Override
    public void onDetach() {
        onRepeatRecognitionListener = null;
        super.onDetach();
    }

	public ru.yandex.speechkit.Error getError() {
		return error;
	}
}
