/*
 * Turns each Item of one place into a list row with two texts. The first is the state name,
 * resolved through DataMgr from the item's state id. The second is the item's time as hours and
 * minutes, or blank when the item has no time.
 */
package jp.fenroto.evenhead.festival.view;

import android.content.Context;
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

class MapAdapter extends ArrayAdapter<Item> {

    private final DataMgr m_mgr;

    MapAdapter(Context context, List<Item> list, DataMgr mgr) {
        super(context, R.layout.map_list, list);
        m_mgr = mgr;
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent) {

        // A recycled row is reused as is. A new one is inflated with attachToRoot false, because
        // the ListView adds the row itself.
        if (cv == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE
                    );
            cv = inflater.inflate(R.layout.map_list, parent, false);
        }

        Item item = getItem(pos);

        TextView state = cv.findViewById(R.id.txt_map_state);
        TextView time = cv.findViewById(R.id.txt_map_time);

        // 各パーツにデータをセット
        state.setText(
                m_mgr.getState(item.getState()).getName()
        );

        // Blank text is set explicitly, so a recycled row does not keep an earlier item's time.
        Calendar item_time = item.getTime();
        if (item_time == null) {
            time.setText("");
        } else {
            // Hours are space-padded to two places and minutes are zero-padded. For example, 9:05
            // shows as " 9:05" and 14:30 as "14:30".
            time.setText(
                    String.format(
                            Locale.JAPAN,
                            "%2d:%02d",
                            item_time.get(Calendar.HOUR_OF_DAY),
                            item_time.get(Calendar.MINUTE)
                    )
            );
        }

        return cv;
    }

}
