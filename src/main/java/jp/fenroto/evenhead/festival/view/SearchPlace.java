package jp.fenroto.evenhead.festival.view;

import jp.fenroto.evenhead.festival.data.Place;

/**
 * Key that matches a Place with the given id; used with List.indexOf.
 */
class SearchPlace {

    private final int m_id;

    SearchPlace(int id) {
        m_id = id;
    }

    /**
     * ArrayList.indexOf calls this with each element. It matches only objects whose class is
     * exactly Place and whose id is the same.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj.getClass() != Place.class) {
            return false;
        }
        final Place place = (Place) obj;
        return (place.getId() == m_id);
    }

}
