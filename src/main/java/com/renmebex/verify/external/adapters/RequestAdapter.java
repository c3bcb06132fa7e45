/*
 * Shows a list of RequestItem records in a RecyclerView, one row per item in the list passed in.
 * onCreateViewHolder inflates item_request, and ViewHolder looks up its five TextViews once.
 * onBindViewHolder then fills those views for a position, putting a dash in place of any null
 * field. It maps the status string to a label and a colour through statusLabel and statusColor. A
 * tap on a row hands the bound item to the OnItemClick listener, and the adapter keeps the
 * caller's list reference, so its size and rows follow that list.
 */
package com.renmebex.verify.external.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.verify.external.R;
import com.renmebex.verify.external.models.RequestItem;

import java.util.List;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.ViewHolder> {

    /**
     * Callback for row taps; it receives the RequestItem bound to the tapped row.
     */
    public interface OnItemClick { void onClick(RequestItem item); }

    private final List<RequestItem> items;
    private final OnItemClick listener;

    public RequestAdapter(List<RequestItem> items, OnItemClick listener) {
        this.items    = items;
        this.listener = listener;
    }

    @NonNull @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the layout's params are resolved against it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_request, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        RequestItem item = items.get(position);
        Context ctx = h.itemView.getContext();

        h.tvCode.setText(item.document_code != null ? item.document_code : "—");
        h.tvPurpose.setText(item.purpose != null ? item.purpose : "—");
        // Keeps only the first ten characters of submitted_at, the leading part of the timestamp
        // string.
        h.tvDate.setText(item.submitted_at != null ? item.submitted_at.substring(0, 10) : "—");
        h.tvType.setText(item.type_name != null ? item.type_name : "—");

        // Status badge
        String status = item.status != null ? item.status : "";
        // The line above turns a null status into an empty string, so both switches get a non-null
        // value, since a switch on a null String throws.
        h.tvStatus.setText(statusLabel(status));
        h.tvStatus.setTextColor(ContextCompat.getColor(ctx, statusColor(status)));

        // The listener is set again on each bind, so a recycled row always reports the item it
        // currently shows.
        h.itemView.setOnClickListener(v -> listener.onClick(item));
    }

    @Override public int getItemCount() { return items.size(); }

    /**
     * Known status codes get an emoji label; any other string, including the empty one from a null
     * status, is shown as is.
     */
    private String statusLabel(String s) {
        switch (s) {
            case "auto_verified":   return "✅ Verified";
            case "staff_verified":  return "✅ Verified (Staff)";
            case "pending_review":  return "⏳ Pending Review";
            case "staff_rejected":  return "❌ Rejected";
            case "not_found":       return "🔍 Not Found";
            case "invalid":         return "⛔ Invalid";
            default:                return s;
        }
    }

    /**
     * Returns a colour resource id that onBindViewHolder resolves with ContextCompat.getColor:
     * verified states are green, pending is orange, and rejected, not found and invalid are red,
     * for example "staff_rejected" falls through to the red case, while anything else is navy.
     */
    private int statusColor(String s) {
        switch (s) {
            case "auto_verified":
            case "staff_verified":  return R.color.green;
            case "pending_review":  return R.color.orange;
            case "staff_rejected":
            case "not_found":
            case "invalid":         return R.color.red;
            default:                return R.color.navy;
        }
    }

    /**
     * Holds the row's TextViews so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCode, tvPurpose, tvDate, tvType, tvStatus;
        ViewHolder(View v) {
            super(v);
            tvCode    = v.findViewById(R.id.tvCode);
            tvPurpose = v.findViewById(R.id.tvPurpose);
            tvDate    = v.findViewById(R.id.tvDate);
            tvType    = v.findViewById(R.id.tvType);
            tvStatus  = v.findViewById(R.id.tvStatus);
        }
    }
}
