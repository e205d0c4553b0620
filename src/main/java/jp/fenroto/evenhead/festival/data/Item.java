/*
 * Value for one schedule entry that links a day, a state and a place by id. Three constructors
 * cover an entry with a time, one without a time, and one with an extra special place id. Only the
 * third sets hasSpecPlace to true.
 */
package jp.fenroto.evenhead.festival.data;

import java.util.Calendar;

public class Item {

    private final int m_day_id;
    private final int m_state_id;
    private final int m_place_id;

    private final boolean m_has_spec_place;
    private final Calendar m_time;

    /**
     * Assigned only by the spec-place constructor and left at 0 otherwise, so check hasSpecPlace
     * before trusting getSpecPlace.
     */
    private int m_spec_place_id;

    public Item( int day_id, int state_id, int place_id, Calendar time ) {

        m_day_id            = day_id;
        m_state_id          = state_id;
        m_place_id          = place_id;
        m_time              = time;
        m_has_spec_place    = false;

    }

    public Item( int day_id, int state_id, int place_id ) {

        m_day_id            = day_id;
        m_state_id          = state_id;
        m_place_id          = place_id;
        m_time              = null;
        m_has_spec_place    = false;

    }

    public Item( int day_id, int state_id, int place_id, int spec_place_id ) {

        m_day_id            = day_id;
        m_state_id          = state_id;
        m_place_id          = place_id;
        m_time              = null;
        m_has_spec_place    = true;
        m_spec_place_id     = spec_place_id;

    }

    public int getState() { return m_state_id; }

    public int getPlace() { return m_place_id; }

    /**
     * Null for items built by either constructor that takes no time.
     */
    public Calendar getTime() { return m_time; }

    public boolean hasSpecPlace() { return m_has_spec_place; }

    public int getSpecPlace() { return m_spec_place_id; }
}
