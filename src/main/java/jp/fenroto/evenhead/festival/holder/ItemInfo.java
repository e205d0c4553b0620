/*
 * Immutable description of one timetable item: a place, a state, and optionally either a time or a
 * second place, never both, since each constructor fixes which one is set. Holder.setMotion turns
 * it into an item row, mapping place and state to ids by their positions in the lists.
 */
package jp.fenroto.evenhead.festival.holder;

import java.io.Serializable;
import java.util.Calendar;

class ItemInfo implements Serializable
{
    private final StateInfo m_state;
    private final PlaceInfo m_place;
    private final PlaceInfo m_spec_place;
    private final Calendar m_time;

    ItemInfo(PlaceInfo place, StateInfo state) {
        m_place = place;
        m_state = state;
        m_time = null;
        m_spec_place = null;
    }

    ItemInfo(PlaceInfo place, StateInfo state, Calendar time) {
        m_place = place;
        m_state = state;
        m_time = time;
        m_spec_place = null;
    }

    ItemInfo(PlaceInfo place, StateInfo state, PlaceInfo spec_place) {
        m_place = place;
        m_state = state;
        m_time = null;
        m_spec_place = spec_place;
    }

    PlaceInfo getPlace() {
        return m_place;
    }

    StateInfo getState() {
        return m_state;
    }

    Calendar getTime() {
        return m_time;
    }



    PlaceInfo getSpecPlace() {
        return m_spec_place;
    }
}
