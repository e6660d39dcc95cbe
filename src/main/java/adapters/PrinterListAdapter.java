/*
 * Lists PrinterEntity objects in a ListView using the platform two-line row, with the name on the
 * first line and the description on the second. setPrinters replaces the backing list by
 * reference, and the caller must notify the ListView afterwards.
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

import jalvivia.sdk.dao.PrinterEntity;

/**
 * The saved printers in a ListView (the licence screen): name and description, one row each.
 */
public class PrinterListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<PrinterEntity> printers = new ArrayList<>();

    public PrinterListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setPrinters(List<PrinterEntity> printers) {
        this.printers = printers;
    }

    @Override
    public int getCount() {
        return printers.size();
    }

    @Override
    public PrinterEntity getItem(int position) {
        return printers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the printer's own id rather than its position, so a row keeps its id when the list
        // is reordered.
        return printers.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both of its text views are overwritten below, so no
        // text from an earlier printer remains.
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        PrinterEntity printer = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(printer.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(printer.getDescription());
        return row;
    }
}
