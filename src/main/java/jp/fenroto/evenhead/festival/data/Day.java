/*
 * Immutable value for one festival day, holding its id, the id of the motion it belongs to, its
 * date and its display name.
 */
package jp.fenroto.evenhead.festival.data;

import java.util.Calendar;

public class Day {

    private final int       m_id;
    private final int       m_motion_id;
    private final Calendar  m_date;
    private final String    m_name;

    public Day( int id, int motion_id, Calendar date, String name ) {
        // 属性の設定
        m_id        = id;
        m_motion_id = motion_id;
        m_date      = date;
        m_name      = name;
    }

    public int      getId() { return m_id; }

    public int      getMotion() { return m_motion_id; }

    /**
     * The stored Calendar itself is returned, so changes made by a caller show up in this object.
     */
    public Calendar getDate() { return m_date; }

    public String   getName() { return m_name; }
}
