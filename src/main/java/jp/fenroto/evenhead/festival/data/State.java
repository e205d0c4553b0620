/*
 * Immutable state entry holding an id and a display name, both fixed at construction.
 */
package jp.fenroto.evenhead.festival.data;

public class State {

    private final int    m_id;
    private final String m_name;

    public State( int id, String name ) {
        m_id = id;
        m_name = name;
    }

    public int    getId() { return m_id; }

    public String getName() { return m_name; }

}
