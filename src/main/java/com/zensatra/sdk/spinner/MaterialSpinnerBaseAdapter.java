package com.zensatra.sdk.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Base of the spinner adapters. It keeps the selected index and whether a hint row is shown;
 * subclasses supply the items. Each row is a plain TextView built in code.
 */
public abstract class MaterialSpinnerBaseAdapter<T> extends BaseAdapter {

    private final Context context;
    private int selectedIndex;
    private boolean isHintEnabled;

    public MaterialSpinnerBaseAdapter(Context context) {
        this.context = context;
    }

    public abstract T get(int position);

    @Override
    public abstract int getCount();

    @Override
    public abstract T getItem(int position);

    public abstract List<T> getItems();

    public boolean isHintEnabled() {
        return isHintEnabled;
    }

    public void setHintEnabled(boolean isHintEnabled) {
        this.isHintEnabled = isHintEnabled;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void notifyItemSelected(int index) {
        selectedIndex = index;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setText(String.valueOf(getItem(position)));
        return textView;
    }
}
