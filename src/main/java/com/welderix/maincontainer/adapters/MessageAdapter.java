/*
 * Lists message summaries with title, excerpt, date and container. Tapping a row opens one of two
 * detail screens, chosen by the chofer flag given at construction. With chofer true,
 * MessageActivity receives the message id under "id_message"; otherwise DetailMessageActivity
 * receives it under "id".
 */
package com.welderix.maincontainer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.Message;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.views.activities.DetailMessageActivity;
import com.welderix.maincontainer.views.activities.MessageActivity;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private List<Message> items;
    private Activity context;
    /**
     * Boxed, and unboxed on every bind, so the constructor must receive a non-null value.
     */
    private Boolean chofer;

    public MessageAdapter(List<Message> items, Activity context, Boolean isChofer) {
        this.items = items;
        this.context = context;
        this.chofer = isChofer;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Rows are left blank, with no click listener, if the list or context is null.
        if (items != null && context != null) {
            holder.title.setText(items.get(position).getTitle());
            holder.body.setText(items.get(position).getExcerpt());
            holder.date.setText(items.get(position).getDate());
            holder.container.setText(items.get(position).getContainer());
            // The flag is fixed per adapter, so each bind replaces the row's listener with one of
            // the same kind.
            if (chofer) {
                holder.itemNoti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MessageActivity.class);
                        // Uses the position captured at bind time to choose which message id is
                        // sent.
                        intent.putExtra("id_message", items.get(position).getId());
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.itemNoti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DetailMessageActivity.class);
                        intent.putExtra("id", items.get(position).getId());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Throws if the list passed to the constructor was null.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView body;
        private TextView container;
        private TextView date;
        private ImageView circle;
        private LinearLayout itemNoti;

        public ViewHolder(View itemView) {
            super(itemView);
            circle = itemView.findViewById(R.id.img_circle_noti);
            title = itemView.findViewById(R.id.txt_title_notification);
            body = itemView.findViewById(R.id.txt_body_notification);
            date = itemView.findViewById(R.id.txt_date_noti);
            container = itemView.findViewById(R.id.txt_container_noti);
            itemNoti = itemView.findViewById(R.id.btn_item_noti);
        }
    }
}
