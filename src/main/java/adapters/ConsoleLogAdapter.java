/*
 * Backs a ListView with an in-memory list of log lines, one monospace TextView row per line.
 * addText and addSpanned both append to the same list, and clearLog empties it. None of them
 * notifies the ListView, so the caller must call notifyDataSetChanged afterwards for a change to
 * appear.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of the terminal's log (DebugActivity), plain or coloured, one row each.
 */
public class ConsoleLogAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds plain Strings and styled CharSequences side by side, so any spans the caller set reach
     * setText unchanged.
     */
    private final List<CharSequence> lines = new ArrayList<>();

    public ConsoleLogAdapter(Context context) {
        this.context = context;
    }

    public void addText(String text) {
        lines.add(text);
    }

    public void addSpanned(CharSequence text) {
        lines.add(text);
    }

    public void clearLog() {
        lines.clear();
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public CharSequence getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // The typeface is set only when a row is first inflated. A recycled convertView from this
        // list already carries it.
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            // hex dumps line up in a fixed-width font
            view.setTypeface(Typeface.MONOSPACE);
        }
        view.setText(lines.get(position));
        return view;
    }
}
