/*
 * ListAdapter holds the current list of PrinterEntity and, for each new list, uses DIFF to find
 * the rows that were added, removed, moved or changed, so only those rows are bound again. Each
 * row shows a name and a description, and a tap on it is forwarded to the listener.
 */
package app.printer.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import jalvivia.sdk.dao.PrinterEntity;

/**
 * The saved printers in a RecyclerView (the settings screen): name and description; a tap hands
 * the printer to the edit listener.
 */
public class PrinterListAdapter extends ListAdapter<PrinterEntity, PrinterListAdapter.ViewHolder> {

    public interface OnEditPrinterListener {
        void onEdit(PrinterEntity entity);
    }

    /**
     * Rows match by id, so a renamed printer keeps its row. Contents compare only name and
     * description, the two values shown, so a change to any other field does not rebind the row.
     */
    static final DiffUtil.ItemCallback<PrinterEntity> DIFF = new DiffUtil.ItemCallback<PrinterEntity>() {
        @Override
        public boolean areItemsTheSame(PrinterEntity oldItem, PrinterEntity newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(PrinterEntity oldItem, PrinterEntity newItem) {
            return Objects.equals(oldItem.getName(), newItem.getName())
                    && Objects.equals(oldItem.getDescription(), newItem.getDescription());
        }
    };

    private final LayoutInflater inflater;
    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    private OnEditPrinterListener editPrinterListener;

    public PrinterListAdapter(Context context) {
        super(DIFF);
        inflater = LayoutInflater.from(context);
    }

    public void setEditPrinterListener(OnEditPrinterListener listener) {
        editPrinterListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_2 supplies text1 and text2, which ViewHolder looks up once per row view
        // rather than on every bind.
        return new ViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PrinterEntity printer = getItem(position);
        holder.name.setText(printer.getName());
        holder.description.setText(printer.getDescription());
        // Each bind replaces the row's listener with one that holds this position's entity, so a
        // recycled row never reports the printer it showed before.
        holder.itemView.setOnClickListener(v -> editPrinterListener.onEdit(printer));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            description = itemView.findViewById(android.R.id.text2);
        }
    }
}
