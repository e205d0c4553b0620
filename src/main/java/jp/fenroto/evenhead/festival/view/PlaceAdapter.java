/*
 * Renders each Item as a row with its state name and the name of the place given by getSpecPlace,
 * both looked up through DataMgr. The place list is fetched once in the constructor and searched
 * for every row.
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

import java.util.ArrayList;
import java.util.List;

import jp.fenroto.evenhead.festival.R;
import jp.fenroto.evenhead.festival.data.DataMgr;
import jp.fenroto.evenhead.festival.data.Item;
import jp.fenroto.evenhead.festival.data.Place;

class PlaceAdapter extends ArrayAdapter<Item> {

    private final DataMgr m_mgr;
    private final ArrayList<Place> m_place_list;

    PlaceAdapter(Context context, List<Item> list, DataMgr mgr) {
        super(context, R.layout.place_list, list);
        m_mgr = mgr;
        // The list obtained here is used for every getView call for as long as the adapter lives.
        m_place_list = mgr.getPlaceList();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView,
                        @NonNull ViewGroup parent) {
        View list_row;
        // A recycled convertView skips inflation, so both texts are set for every row below.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            list_row = inflater.inflate(R.layout.place_list, parent, false);
        } else {
            list_row = convertView;
        }
        final Item item = getItem(position);
        final TextView txt_state = list_row.findViewById(R.id.txt_place_state);
        final TextView txt_place = list_row.findViewById(R.id.txt_place_place);
        txt_state.setText(m_mgr.getState(item.getState()).getName());
        // indexOf runs a linear search using SearchPlace.equals by id. If an item names a place id
        // that is not in the list, indexOf returns -1 and get throws.
        txt_place.setText(m_place_list.get(
                m_place_list.indexOf(new SearchPlace(item.getSpecPlace())))
                .getName());
        return list_row;
    }

}
