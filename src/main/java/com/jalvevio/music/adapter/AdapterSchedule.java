/*
 * Binds schedule results to list rows. Each row is inflated from the layout id given at
 * construction and shows one result's name and time.
 */
package com.jalvevio.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvevio.music.R;
import com.jalvevio.music.model.BeanSchedule;

import java.util.ArrayList;

public class AdapterSchedule extends RecyclerView.Adapter<AdapterSchedule.ViewHolder> {

    private final Context context;
    private final int layout;
    /**
     * Kept by reference, not copied, so rows added to the caller's list appear once the adapter is
     * notified.
     */
    private final ArrayList<BeanSchedule.Result> items;

    public AdapterSchedule(Context context, int layout, ArrayList<BeanSchedule.Result> items) {
        this.context = context;
        this.layout = layout;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BeanSchedule.Result item = items.get(position);
        holder.txtName.setText(item.name);
        holder.txtTime.setText(item.time);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds both TextViews once per row, so rebinding a recycled row doesn't search its view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName, txtTime;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtTime = itemView.findViewById(R.id.txtTime);
        }
    }
}
