/*
 * Shows a list of bitmaps as thumbnails. Tapping one opens a dialog with the full image. Tapping
 * the remove icon asks for confirmation, removes the bitmap from the list the caller passed in,
 * and then asks the hosting activity to refresh when it is one of three known screens. Because the
 * list reference is stored rather than copied, the caller's own list loses the item.
 */
package com.welderix.maincontainer.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.R;
import com.welderix.maincontainer.views.activities.FormularioLiquidacionesActivity;
import com.welderix.maincontainer.views.activities.MessageEditActivity;
import com.welderix.maincontainer.views.activities.RegistroIncidentActivity;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Viewholder> {

    /**
     * This is the caller's list; the delete handler mutates it directly.
     */
    private List<Bitmap> items;
    private Activity context;
    /**
     * When true, the remove icon is hidden so the images can only be viewed.
     */
    private boolean fromedit = false;
    private boolean fromLiquidacion = false;

    public ImageAdapter(List<Bitmap> items, Activity context) {
        this.items = items;
        this.context = context;
    }

    public ImageAdapter(List<Bitmap> items, Activity context, boolean fromedit) {
        this.items = items;
        this.context = context;
        this.fromedit = fromedit;
    }

    public ImageAdapter(List<Bitmap> items, Activity context, boolean fromedit, boolean fromLiquidacion) {
        this.items = items;
        this.context = context;
        this.fromedit = false;
        this.fromLiquidacion = fromLiquidacion;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row inflates item_images_msn, which holds the thumbnail and the remove icon that
        // Viewholder looks up.
        View view = LayoutInflater.from(context).inflate(R.layout.item_images_msn, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder viewholder, final int position) {
        // With a null list or context the row is left unbound, with no image and no listeners.
        if (items != null && context != null) {
            viewholder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh preview layout is inflated on every tap, so each dialog gets its own
                    // ImageView.
                    View view = View.inflate(context, R.layout.item_images_preview, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(view);
                    ImageView img_preview = view.findViewById(R.id.img_message_preview);
                    // Picks the bitmap by the position captured when the row was bound.
                    img_preview.setImageBitmap(items.get(position));
                    Dialog dialog = builder.create();
                    dialog.show();

                }
            });
            viewholder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
                    adb.setTitle("Eliminar").setMessage("¿Estas seguro que quieres eliminar esta foto?").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No notify call is made on the adapter; refreshing is left to the
                            // updateUI method of whichever of the three activity types hosts it,
                            // and any other host gets no refresh.
                            items.remove(position);
                            if (context instanceof MessageEditActivity){
                                ((MessageEditActivity) context).updateUI();
                            }else if (context instanceof RegistroIncidentActivity) ((RegistroIncidentActivity) context).updateUI();
                            else if (context instanceof FormularioLiquidacionesActivity) ((FormularioLiquidacionesActivity) context).updateUI();
                        }
                    }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = adb.create();
                    dialog.show();

                }
            });
            // Every mode shows the bitmap; edit mode also hides the remove icon.
            if (fromedit) {
                // INVISIBLE rather than GONE, so the icon still takes its space in the row.
                viewholder.remove.setVisibility(View.INVISIBLE);
                viewholder.img.setImageBitmap(items.get(position));
            }
            // Outside edit mode the remove icon's visibility is never set, so it keeps its layout
            // default.
            if (!fromedit) {
                viewholder.img.setImageBitmap(items.get(position));
            }
        }


    }

    @Override
    public int getItemCount() {
        // Throws if the list passed to the constructor was null.
        return items.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private ImageView img;
        private ImageView remove;

        public Viewholder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_msn_edit);
            remove = itemView.findViewById(R.id.img_remove_img);
        }
    }
}
