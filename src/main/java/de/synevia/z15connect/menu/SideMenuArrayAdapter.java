/*
 * Binds a list of SideMenuItem entries to rows of the drawer_list_item layout for a list view.
 * getView inflates a row only when the list offers no recycled view. It caches the caption and
 * symbol views in a ViewHolder stored as the row's tag, then writes the item's caption, text color
 * and drawable into them on every call.
 */
package de.synevia.z15connect.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.synevia.z15connect.R;

import java.util.ArrayList;

public class SideMenuArrayAdapter extends ArrayAdapter<SideMenuItem> {
    /**
     * Kept for the drawable lookup in getView; the inflater uses getContext() instead.
     */
    private Context context;

    public SideMenuArrayAdapter(Context context, ArrayList<SideMenuItem> items) {
        // Layout resource 0 is passed because getView inflates its own rows and never uses the
        // superclass's default binding.
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SideMenuItem menuItem = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
            viewHolder.tvCaption = convertView.findViewById(R.id.tvCaption);
            viewHolder.ivSymbol = convertView.findViewById(R.id.ivSymbol);

            // The tag lets the else branch recover the cached views, so a recycled row skips the
            // findViewById calls.
            convertView.setTag(viewHolder);
            result = convertView;
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        viewHolder.tvCaption.setText(menuItem.caption);
        viewHolder.tvCaption.setTextColor(menuItem.textColor);
        viewHolder.ivSymbol.setImageDrawable(context.getResources().getDrawable(menuItem.drawableId));

        return result;
    }

    private static class ViewHolder {
        TextView tvCaption;
        ImageView ivSymbol;
    }
}
