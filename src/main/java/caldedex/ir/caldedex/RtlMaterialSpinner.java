/*
 * Wraps whatever adapter the caller sets in a HintAdapter that puts one hint row in front of it.
 * The wrapper watches the inner adapter and re-announces its changes, so the spinner always sees
 * count+1 rows. setHint and setError only store text and call notifyDataSetChanged, so the hint
 * row is rebuilt with the new text on the next draw. The wrapped item-selected listener and
 * getSelectedItem shift positions by one between raw and item indexes. Both constructors force
 * right-to-left layout direction.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A right-to-left spinner whose first row is a hint. Raw position 0 is the hint and the items
 * follow it, so setSelection, getSelectedItemPosition and getCount use raw positions; the
 * item-selected listener, getItemAtPosition and getSelectedItem speak of the items themselves (the
 * listener gets -1 for the hint). The hint is set by setHint or, in a layout, by android:prompt.
 */
public class RtlMaterialSpinner extends Spinner {
    /**
     * When set, it is shown instead of getPrompt(); a null hint falls back to the prompt.
     */
    private CharSequence hint;
    /**
     * While non-null, the hint row turns red and shows this text after the hint.
     */
    private CharSequence error;
    private HintAdapter hintAdapter;

    public RtlMaterialSpinner(Context context) {
        super(context);
        setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }

    public RtlMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        refresh();
    }

    public void setError(CharSequence error) {
        this.error = error;
        refresh();
    }

    public void setPaddingSafe(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    private void refresh() {
        // Before setAdapter there is no wrapper to notify. The stored hint and error still take
        // effect, because hintView reads them each time it builds the row.
        if (hintAdapter != null) {
            hintAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Each call creates a fresh wrapper that registers its own observer on the given adapter.
        hintAdapter = new HintAdapter(adapter);
        super.setAdapter(hintAdapter);
    }

    @Override
    public Object getItemAtPosition(int position) {
        // Indexes the inner adapter directly, so position is an item index, not a raw one. It
        // needs setAdapter to have run first, because hintAdapter starts as null.
        return hintAdapter.items.getItem(position);
    }

    @Override
    public Object getSelectedItem() {
        int position = getSelectedItemPosition();
        // A raw position of 3 returns items.getItem(2). The hint row (raw 0), and no selection at
        // all, both give null.
        return position > 0 ? hintAdapter.items.getItem(position - 1) : null;
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        // Null clears the listener outright; wrapping null would throw on the first selection.
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A raw position of 1 is reported as item 0, and the hint as -1. The id passes
                // through unchanged, so the hint row's id is the -1 from getItemId.
                listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /**
     * Puts the hint row in front of the items.
     */
    private class HintAdapter extends BaseAdapter {
        final SpinnerAdapter items;

        HintAdapter(SpinnerAdapter items) {
            this.items = items;
            // Relays the inner adapter's changes so the spinner recounts and redraws with the hint
            // row included.
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return items.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : items.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : items.getItemId(position - 1);
        }

        @Override
        public boolean isEnabled(int position) {
            // Marks the hint row as disabled, so the drop-down does not offer it as a choice.
            // setSelection(0) in code is not blocked.
            return position != 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(parent);
            }
            // A recycled hint view is not handed to the inner adapter, which would otherwise get a
            // TextView it never created.
            return items.getView(position - 1, convertView instanceof HintView ? null : convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(parent);
            }
            return items.getDropDownView(position - 1, convertView instanceof HintView ? null : convertView, parent);
        }

        private View hintView(ViewGroup parent) {
            HintView view = new HintView(parent.getContext());
            // 8 dp converted to pixels: at density 2.0 this is 16 px on each side.
            int padding = Math.round(8 * getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            CharSequence text = hint != null ? hint : getPrompt();
            if (error != null) {
                // With no hint and no prompt, only the error shows; otherwise the row reads "hint
                // : error".
                view.setText(text == null ? error : text + " : " + error);
                view.setTextColor(Color.rgb(211, 47, 47));
            } else {
                view.setText(text);
                view.setTextColor(Color.GRAY);
            }
            return view;
        }
    }

    /**
     * Exists only as a marker type, so getView and getDropDownView can tell a recycled hint row
     * from an item view.
     */
    private static class HintView extends TextView {
        HintView(Context context) {
            super(context);
        }
    }
}
