/*
 * Adapts a list of strings to list rows. Each row is a TextView inflated from a layout whose id
 * the resource registry singleton looks up by name.
 */
package ru.yandex.speechkit.gui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.yandex.speechkit.gui.ResourceRegistery;

public class ResultsAdapter extends ArrayAdapter<String> {

    private ResourceRegistery R;

    public ResultsAdapter(Context context, int textResourceId, List<String> list) {
        super(context, textResourceId, list);
        R  = ResourceRegistery.getInstance();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row;
        // A recycled row is reused as is and only its text is replaced. The layout's root view
        // must be a TextView or the cast fails.
        if (null == convertView)
            row = (TextView) View.inflate(getContext(), R.get("layout", "ysk_row_result_list"), null);
        else
            row = (TextView) convertView;
        row.setText(getItem(position));
        return row;
    }
}
