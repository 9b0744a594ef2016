/*
 * Wraps a ListAdapter with the same rule: without a hint the selected item is skipped in the
 * dropdown, while get(i) still reads the raw position.
 */
package com.zensatra.sdk.spinner;

import android.content.Context;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

final class MaterialSpinnerAdapterWrapper extends MaterialSpinnerBaseAdapter {

    private final ListAdapter listAdapter;

    public MaterialSpinnerAdapterWrapper(Context context, ListAdapter listAdapter) {
        super(context);
        this.listAdapter = listAdapter;
    }

    @Override
    public Object get(int i) {
        return listAdapter.getItem(i);
    }

    @Override
    public int getCount() {
        int count = listAdapter.getCount();
        return count == 1 || isHintEnabled() ? count : count - 1;
    }

    @Override
    public Object getItem(int position) {
        if (isHintEnabled()) {
            return listAdapter.getItem(position);
        }

        // Positions at or after the selected index move up by one; with selected index 0 of three
        // items, position 0 maps to item 1.
        if (position >= getSelectedIndex() && listAdapter.getCount() != 1) {
            return listAdapter.getItem(position + 1);
        } else {
            return listAdapter.getItem(position);
        }
    }

    @Override
    public List<Object> getItems() {
        // Builds a new list on each call holding every item, including the hidden selected one.
        List<Object> items = new ArrayList<>();
        for(int i = 0; i < listAdapter.getCount(); i++){
            items.add(listAdapter.getItem(i));
        }
        return items;
    }
}
