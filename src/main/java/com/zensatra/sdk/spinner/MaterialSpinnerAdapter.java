/*
 * Adapts a plain List for the spinner; with the hint disabled the selected item is left out of the
 * dropdown by shrinking the count and shifting later positions.
 */
package com.zensatra.sdk.spinner;

import android.content.Context;

import java.util.List;

public class MaterialSpinnerAdapter<T> extends MaterialSpinnerBaseAdapter {

    private final List<T> items;

    public MaterialSpinnerAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public T get(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        int count = items.size();
        // Example: items [A, B, C], selected index 1, no hint: count 2, getItem(0) is A,
        // getItem(1) is C. A single item is never hidden.
        return count == 1 || isHintEnabled() ? count : count - 1;
    }

    @Override
    public T getItem(int position) {
        if (isHintEnabled()) {
            return items.get(position);
        }
        if (position >= getSelectedIndex() && items.size() != 1) {
            return items.get(position + 1);
        }
        return items.get(position);
    }

    @Override
    public List<T> getItems() {
        return items;
    }
}
