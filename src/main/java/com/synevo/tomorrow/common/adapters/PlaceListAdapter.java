/*
 * List adapter that shows each PlaceModel by its name in a caller-given row layout, and can give
 * every row one shared click listener.
 */
package com.synevo.tomorrow.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synevo.tomorrow.R;
import com.synevo.tomorrow.model.PlaceModel;

public class PlaceListAdapter extends ArrayAdapter<PlaceModel> {
    private View.OnClickListener mOnClickListener;

    public PlaceListAdapter(Context context, int layout, View.OnClickListener onClickListener) {
        // R.id.name is the text view the base adapter fills with toString(); getView then
        // overwrites that text with getName().
        super(context, layout, R.id.name);
        mOnClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.name)).setText(getItem(position).getName());
        // A row with a click listener takes the tap from the list's item click listener.
        if (mOnClickListener != null) {
            // The same listener goes on every row and receives only the row view, not its
            // position.
            view.setOnClickListener(mOnClickListener);
        }
        return view;
    }
}
