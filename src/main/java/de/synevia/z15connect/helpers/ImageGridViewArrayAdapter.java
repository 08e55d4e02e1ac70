/*
 * Binds each ImageItem to a grid cell inflated from the given layout, which must contain ivImage
 * and tvTitle. A cell shows the bitmap, or the item's caption when it has no bitmap.
 */
package de.synevia.z15connect.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import de.synevia.z15connect.R;

/**
 * Shows ImageItems in a grid; an item without a picture shows its caption only.
 */
public class ImageGridViewArrayAdapter extends ArrayAdapter<ImageItem> {
    private int layoutResourceId;

    public ImageGridViewArrayAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views that scroll off screen come back as convertView and are reused; only a null one is
        // inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ImageItem item = getItem(position);
        ImageView image = convertView.findViewById(R.id.ivImage);
        TextView title = convertView.findViewById(R.id.tvTitle);
        // Both image and caption are set on every call, because a reused view may still show the
        // previous item's picture or text.
        image.setImageBitmap(item.getImage());
        image.setVisibility(item.getImage() != null ? View.VISIBLE : View.GONE);
        title.setText(item.getImage() != null ? "" : item.getTitle());
        return convertView;
    }
}
