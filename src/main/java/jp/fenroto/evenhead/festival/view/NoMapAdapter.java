/*
 * Renders each Item of one place as a row that shows the state name, looked up in DataMgr, and the
 * time as hour:minute. A row is inflated from nomap_list only when the ListView offers no view to
 * recycle.
 */
package jp.fenroto.evenhead.festival.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.fenroto.evenhead.festival.R;
import jp.fenroto.evenhead.festival.data.DataMgr;
import jp.fenroto.evenhead.festival.data.Item;

class NoMapAdapter extends ArrayAdapter<Item> {

    private final DataMgr m_mgr;

    NoMapAdapter(Context context, List<Item> list, DataMgr mgr) {
        super(context, R.layout.nomap_list, list);
        m_mgr = mgr;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView,
                        @NonNull ViewGroup parent) {
        View list_row;
        // A non-null convertView is an earlier row that the list is recycling. Reusing it skips
        // inflation, so every text in the row must be set again below.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            list_row = inflater.inflate(R.layout.nomap_list, parent, false);
        } else {
            list_row = convertView;
        }
        final Item item = getItem(position);
        final TextView txt_state = list_row.findViewById(
                R.id.txt_nomap_state);
        final TextView txt_time = list_row.findViewById(
                R.id.txt_nomap_time);
        txt_state.setText(m_mgr.getState(item.getState()).getName());
        final Calendar cal = item.getTime();
        final StringBuilder n_time = new StringBuilder(7);
        // "%2d" pads the hour with a space and "%02d" pads the minute with a zero. So 9:05 becomes
        // " 9:05" and 14:30 stays "14:30"; five characters fit the capacity of 7.
        n_time.append(String.format(Locale.JAPAN, "%2d", cal.get(Calendar.HOUR_OF_DAY)));
        n_time.append(":");
        n_time.append(String.format(Locale.JAPAN, "%02d", cal.get(Calendar.MINUTE)));
        txt_time.setText(n_time);
        return list_row;
    }

}
