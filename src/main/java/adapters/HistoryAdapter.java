/*
 * Shows a list of HistoryItem objects in a ListView, one plain TextView row per item holding its
 * command text. setItems swaps in the caller's list as given, and the ListView sees it only after
 * the caller calls notifyDataSetChanged.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import history.HistoryItem;

/**
 * The terminal's command history (DebugActivity), newest first: one row per command.
 */
public class HistoryAdapter extends BaseAdapter {

    private final Context context;
    private List<HistoryItem> items = new ArrayList<>();

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<HistoryItem> items) {
        // Keeps the caller's list by reference, so later edits to it show at the next redraw. The
        // list must not be null, because getCount calls size on it.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HistoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        view.setText(items.get(position).command);
        return view;
    }
}
