/*
 * Immutable place with an id and a name, optionally carrying longitude and latitude. The two
 * constructors differ only in whether coordinates are supplied.
 */
package jp.fenroto.evenhead.festival.data;

public class Place {

    private final int    m_id;
    private final String m_name;
    /**
     * Tells a real position apart from the 0, 0 values set by the two-argument constructor; check
     * it before reading getLon or getLat.
     */
    private final boolean  m_has_geometry;
    private final double m_lon;
    private final double m_lat;

    // 座標なしの場合
    public Place( int id, String name ) {

        m_id            = id;
        m_name          = name;
        m_has_geometry  = false;
        m_lon           = 0;
        m_lat           = 0;

    }

    // 座標ありの場合
    public Place( int id, String name, double lon, double lat ) {

        m_id            = id;
        m_name          = name;
        m_has_geometry  = true;
        m_lon           = lon;
        m_lat           = lat;

    }

    public int getId() { return m_id; }

    public String getName() { return m_name; }

    public boolean hasGeometry() { return m_has_geometry; }

    public double getLon() { return m_lon; }

    public double getLat() { return m_lat; }
    
}
