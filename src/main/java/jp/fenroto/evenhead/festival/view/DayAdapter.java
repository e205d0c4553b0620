/*
 * Adapts a day's Item list for a ListView, choosing one of three row layouts by item kind. A timed
 * item shows its place name and time, an untimed item with a specific place shows both place
 * names, and any other item shows its place name only. Place names are found by looking up each
 * item's place value in the shared place list. Reporting the three view types lets the ListView
 * recycle a row only into the same layout.
 */
package jp.fenroto.evenhead.festival.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.fenroto.evenhead.festival.R;
import jp.fenroto.evenhead.festival.data.Item;
import jp.fenroto.evenhead.festival.data.Place;

class DayAdapter extends BaseAdapter {

    // view type
    private static final int VIEW_TYPE_SPEC_TIME = 0;
    private static final int VIEW_TYPE_SPEC_PLACE = 1;
    private static final int VIEW_TYPE_ONLY_PLACE = 2;
    /**
     * getViewTypeCount must exceed every value getItemViewType returns, so three types need a
     * count of 3.
     */
    private static final int VIEW_TYPE_MAX = 3; // 0~2まで使用しているため

    private final ArrayList<Item> m_objects;
    private final ArrayList<Place> m_place_list;

    DayAdapter(ArrayList<Item> p_objects, ArrayList<Place> p_place_list) {
        m_objects = p_objects;
        m_place_list = p_place_list;
    }

    @Override
    public int getCount() {
        return m_objects.size();
    }

    @Override
    public Object getItem(int p_position) {
        return m_objects.get(p_position);
    }

    @Override
    public long getItemId(int p_position) {
        // Every row reports id 0.
        return 0; // @ 使用しない
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_MAX;
    }

    @Override
    public int getItemViewType(int p_position) {
        Item item = m_objects.get(p_position);
        // Time is checked first, so a timed item that also has a specific place still uses the
        // time layout, as OnListClick in DayActivity does.
        if (item.getTime() != null) {
            return VIEW_TYPE_SPEC_TIME;
        } else if (item.hasSpecPlace()) {
            return VIEW_TYPE_SPEC_PLACE;
        } else {
            return VIEW_TYPE_ONLY_PLACE;
        }
    }

    @Override
    public View getView(int p_position, View p_convert_view, ViewGroup p_parent) {
        LayoutInflater layoutInflater;
        View view = p_convert_view;
        switch (getItemViewType(p_position)) {
            case VIEW_TYPE_SPEC_TIME: // 指定時刻
                // The ListView hands back only views of the same type, so a recycled view already
                // holds this layout's text views.
                if (p_convert_view == null) {
                    layoutInflater = (LayoutInflater)p_parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.day_time_list, p_parent, false);
                }

                TextView txt_time_place = view.findViewById(R.id.txt_day_time_place);
                TextView txt_time_time = view.findViewById(R.id.txt_day_time_time);

                Item time_item = m_objects.get(p_position);

                txt_time_place.setText(m_place_list.get(m_place_list.indexOf(new SearchPlace(time_item.getPlace()))).getName());

                Calendar time = time_item.getTime();
                // Hours take two columns and minutes are zero-padded, so 9:05 shows as " 9:05" and
                // 13:30 as "13:30".
                txt_time_time.setText(String.format("%2d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
                break;

            case VIEW_TYPE_SPEC_PLACE: // 指定場所
                if (p_convert_view == null) {
                    layoutInflater = (LayoutInflater)p_parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.day_place_list, p_parent, false);
                }

                TextView txt_place_name = view.findViewById(R.id.txt_day_place_name);
                TextView txt_place_spec_place = view.findViewById(R.id.txt_day_place_spec_place);

                Item place_item = m_objects.get(p_position);

                txt_place_name.setText(m_place_list.get(m_place_list.indexOf(new SearchPlace(place_item.getPlace()))).getName());

                // The specific place is looked up in the same place list as the main place, so
                // both values must be present there.
                txt_place_spec_place.setText(m_place_list.get(m_place_list.indexOf(new SearchPlace(place_item.getSpecPlace()))).getName());
                break;

            case VIEW_TYPE_ONLY_PLACE: // 場所のみ
                if (p_convert_view == null) {
                    layoutInflater = (LayoutInflater)p_parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.day_name_list, p_parent, false);
                }

                Item name_item = m_objects.get(p_position);

                TextView txt_name_name = view.findViewById(R.id.txt_day_name_name);
                txt_name_name.setText(m_place_list.get(m_place_list.indexOf(new SearchPlace(name_item.getPlace()))).getName());
                break;
        }
        return view;
    }
}
