/*
 * Shows each Day of a motion as one row holding its date as year/month/day and its name, reusing
 * the recycled row view when one is passed in.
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

import jp.fenroto.evenhead.festival.R;
import jp.fenroto.evenhead.festival.data.Day;

class MotionAdapter extends ArrayAdapter<Day> {
    MotionAdapter(Context context, List<Day> list) {
        super(context, R.layout.motion_list, list);
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent) {

        // Inflates a row only when none is recycled. attachToRoot is false because the ListView
        // attaches it.
        if (cv == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE
                    );
            cv = inflater.inflate(R.layout.motion_list, parent, false);
        }

        // パーツの取得
        Day item = getItem(pos);
        TextView date = cv.findViewById(R.id.txt_mot_date);
        TextView name = cv.findViewById(R.id.txt_mot_name);

        // 各パーツにデータをセット
        Calendar day = item.getDate();

        // Calendar.MONTH is zero-based, so month index 0 prints as 1. Numbers are not padded,
        // giving text such as "year/1/7".
        date.setText(
                day.get(Calendar.YEAR) + "/" +
                (day.get(Calendar.MONTH) + 1) + "/" +
                day.get(Calendar.DAY_OF_MONTH)
        );
        name.setText(item.getName());

        return cv;
    }
}
