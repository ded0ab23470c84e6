/*
 * Shows recognition hypotheses in a list dialog and reports the user's choice to
 * RecognizerActivity. Tapping a row or its button sets resultSelected, dismisses the dialog and
 * passes that row's string to onRecognitionDoneInternal. The cancel button and back both only
 * dismiss. When the dialog stops without a chosen result, onStop reports ERROR_CANCELED instead.
 */
package ru.yandex.speechkit.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ResultsDialog extends AlertDialog {
    private final RecognizerActivity recognizerActivity;
    /**
     * Set by the click listeners before dismiss and read in onStop to decide between a result and
     * a cancellation.
     */
    private boolean resultSelected;
    private final ResourceRegistery R;

    public ResultsDialog(Context context, RecognizerActivity activity,
            List<String> results) {
        super(context);
        this.recognizerActivity = activity;
        this.R = ResourceRegistery.getInstance();

        // Titles, layouts and view ids are resolved by name through ResourceRegistery.
        setTitle(R.get("string", "bro_common_speech_dialog_title"));
        setInverseBackgroundForced(true);
        setIcon(0);

        View recLayout = View.inflate(context, R.get("layout",
                "bro_common_speech_search_list"), null);

        Button cancelButton = (Button) recLayout.findViewById(R.get("id", "bro_common_speech_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ListView list = (ListView) recLayout.findViewById(R.get("id", "bro_common_speech_list"));
        ArrayAdapter<String> adapter = new ResultsAdapter(getContext(),
                R.get("layout", "bro_common_speech_search_list_item"), results);
        list.setAdapter(adapter);
        setView(recLayout);
    }

    private class ResultsAdapter extends ArrayAdapter<String> {

        public ResultsAdapter(Context context, int textViewResourceId,
                List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            Holder holder;

            // A fresh row is inflated and its Holder built once; recycled rows reuse the Holder
            // stored in their tag.
            if (null == convertView) {
                view = View.inflate(
                        getContext(),
                        R.get("layout", "bro_common_speech_search_list_item"),
                        null);
                view.setOnClickListener(itemClickListener);

                holder = new Holder();
                holder.textView = (TextView) view.findViewById(R.get("id", "bro_common_speech_text"));
                holder.button = (ImageButton) view
                        .findViewById(R.get("id", "bro_common_speech_button"));
                // The button's tag is the same Holder, so both listeners find the row position the
                // same way through view.getTag().
                holder.button.setTag(holder);
                holder.button.setFocusable(true);
                holder.button.setClickable(true);
                holder.button.setOnClickListener(tapAheadClickListener);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }

            // The position is rewritten on every bind, because a recycled row may have shown a
            // different item before.
            holder.position = position;
            holder.textView.setText(getItem(position));

            view.setOnClickListener(itemClickListener);

            return view;
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before dismiss, which leads to onStop, so the cancellation
                // branch there is skipped.
                resultSelected = true;
                dismiss();
                recognizerActivity.onRecognitionDoneInternal(getItem(((Holder) view.getTag()).position));

            }
        };

        /**
         * Handles the per-row button and ends the dialog exactly as a row tap does.
         */
        private View.OnClickListener tapAheadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultSelected = true;
                dismiss();
                String result = getItem(((Holder) view.getTag()).position);
                recognizerActivity.onRecognitionDoneInternal(result);
            }
        };

        private class Holder {
            TextView textView;
            ImageButton button;
            int position;
        }

    }

    @Override
    public void onStop() {
        // Covers every exit that did not pick a result, including back and the cancel button.
        if (!resultSelected) {
            recognizerActivity.onErrorInternal(ru.yandex.speechkit.Error.ERROR_CANCELED);
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
