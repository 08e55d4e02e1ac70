/*
 * Binds Tour objects to history list rows, showing average speed, duration, distance and start
 * date. getView reuses recycled row views by keeping their child views in a ViewHolder stored as
 * the row's tag, so the view lookups run only when a row is first inflated. Values are split into
 * a large whole part and a small fraction part, each with a unit label. Kilometres are used unless
 * the application's active unit is miles, in which case speed and distance are first divided by
 * MI_FACTOR. The list given to the constructor is both the adapter's backing data and the list
 * that getView indexes, so both see the same changes.
 */
package de.synevia.z15connect.tour;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.synevia.z15connect.R;
import de.synevia.z15connect.Z15ConnectApplication;
import de.synevia.z15connect.helpers.TourValueItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TourHistoryArrayAdapter extends ArrayAdapter<Tour> {

    /**
     * The same list object handed to the superclass; position indexes into it directly.
     */
    private final ArrayList<Tour> filteredTourItems;
    private final Context context;

    /**
     * Caches the row's child views so recycled rows skip the lookups.
     */
    private static class ViewHolder{
        TourValueItem avgSpeedValueElement;
        TourValueItem tourTimeElement;
        TourValueItem distValueElement;
        TextView tvDate;
    }

    public TourHistoryArrayAdapter(Context context, ArrayList<Tour> tourItems) {
        super(context, 0, tourItems);

        this.filteredTourItems = tourItems;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tour tourItem = filteredTourItems.get(position);
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder attached; otherwise the holder comes back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.tour_history_list_item, parent, false);

            viewHolder.avgSpeedValueElement = convertView.findViewById(R.id.avgSpeedElement);
            viewHolder.tourTimeElement = convertView.findViewById(R.id.tourTimeElement);
            viewHolder.distValueElement = convertView.findViewById(R.id.distElement);
            viewHolder.tvDate = convertView.findViewById(R.id.tvDate);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        long date = tourItem.getStartTime();
        double dist = tourItem.getTourDist();
        // Tour time is in milliseconds. Hours and the minutes left over after whole hours form the
        // large text, and the seconds left over after whole minutes form the small text. For
        // example, 5,025,000 ms gives "01:23" and ":45", and hours above 99 print more digits.
        String time = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(tourItem.getTourTime()),
                TimeUnit.MILLISECONDS.toMinutes(tourItem.getTourTime()) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(tourItem.getTourTime())));
        String timeInSec = String.format(":%02d",
                TimeUnit.MILLISECONDS.toSeconds(tourItem.getTourTime()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(tourItem.getTourTime())));

        double avgSpeed = tourItem.getAvgSpeed();

        // The decimal separator is a literal comma in both branches.
        if(Z15ConnectApplication.getApplication().getActiveUnit() != Z15ConnectApplication.UNIT_MI) {
            // avgSpeed is multiplied by 3.6 and split into the whole part and the first decimal:
            // 5.5 gives 19.8, shown as "19" and ",8".
            viewHolder.avgSpeedValueElement.setLargeDigitText(String.format("%01d", (int) (avgSpeed * 3.6)));
            viewHolder.avgSpeedValueElement.setSmallDigitText(String.format(",%01d", (int) (avgSpeed * 3.6 * 10) % 10));
            viewHolder.avgSpeedValueElement.setUnitText(context.getString(R.string.kmh));

            viewHolder.tourTimeElement.setLargeDigitText(time);
            viewHolder.tourTimeElement.setSmallDigitText(timeInSec);
            viewHolder.tourTimeElement.setUnitText(context.getString(R.string.h));

            // dist is in metres: 12345 gives "12" and ",3", where the small digit is the hundreds
            // of the remainder, 345 / 100 = 3.
            viewHolder.distValueElement.setLargeDigitText(String.format("%01d", (int)(dist / 1000)));
            viewHolder.distValueElement.setSmallDigitText(String.format(",%01d" , (int)(dist % 1000) / 100));
            viewHolder.distValueElement.setUnitText(context.getString(R.string.km));
        } else {
            // The same split as the kilometre branch, applied after dividing the km/h value by
            // MI_FACTOR.
            viewHolder.avgSpeedValueElement.setLargeDigitText(String.format("%01d", (int) (avgSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR)));
            viewHolder.avgSpeedValueElement.setSmallDigitText(String.format(",%01d", (int) (avgSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR * 10) % 10));
            viewHolder.avgSpeedValueElement.setUnitText(context.getString(R.string.mph));

            viewHolder.tourTimeElement.setLargeDigitText(time);
            viewHolder.tourTimeElement.setSmallDigitText(timeInSec);
            viewHolder.tourTimeElement.setUnitText(context.getString(R.string.h));

            viewHolder.distValueElement.setLargeDigitText(String.format("%01d", (int)((dist/ Z15ConnectApplication.MI_FACTOR) / 1000)));
            viewHolder.distValueElement.setSmallDigitText(String.format(",%01d" , (int)((dist / Z15ConnectApplication.MI_FACTOR) % 1000) / 100));
            viewHolder.distValueElement.setUnitText(context.getString(R.string.mi));
        }

        // The start time is formatted as day.month.year in the device time zone.
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String dateString = dateFormat.format(new Date(date));

        viewHolder.tvDate.setText(dateString);

        return result;
    }
}
