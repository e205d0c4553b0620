/*
 * Reads one place from the children of a PLACE element. NAME is required; LON and LAT are optional
 * but must come together; each may appear at most once; any breach throws DataErrException.
 * Children with other names are ignored. No equals is defined, so the indexOf lookups in
 * Holder.setMotion find a place only by the same instance.
 */
package jp.fenroto.evenhead.festival.holder;

import java.io.Serializable;

import jp.fenroto.evenhead.festival.excep.DataErrException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlaceInfo implements Serializable
{
    private String m_name;
    private boolean m_has_geometry;
    private double m_lon;
    private double m_lat;

    PlaceInfo(NodeList node_list) throws DataErrException {
        boolean has_name = false;
        boolean has_lon = false;
        boolean has_lat = false;
        m_has_geometry = false;
        m_lon = 0.0;
        m_lat = 0.0;
        double lon = 0.0;
        double lat = 0.0;
        for (int j = 0; j < node_list.getLength(); ++j) {
            Node node = node_list.item(j);
            String name = node.getNodeName();
            if (name.equals("NAME")) {
                if (has_name) {
                    throw new DataErrException("PLACEタグ内にNAMEタグが複数あります");
                }
                has_name = true;
                // The regex \\n matches a backslash followed by n, so a literal two-character \n
                // in the text becomes a real line break.
                m_name = node.getFirstChild().getNodeValue().replaceAll("\\\\n", "\n");
            } else if (name.equals("LON")) {
                if (has_lon) {
                    throw new DataErrException("PLACEタグ内にLONタグが複数あります");
                }
                has_lon = true;
                // Text that is not a number makes parseDouble throw NumberFormatException, not
                // DataErrException; the same holds for LAT.
                lon = Double.parseDouble(node.getFirstChild().getNodeValue());
            } else if (name.equals("LAT")) {
                if (has_lat) {
                    throw new DataErrException("PLACEタグ内にLATタグが複数あります");
                }
                has_lat = true;
                lat = Double.parseDouble(node.getFirstChild().getNodeValue());
            }
        }
        if (!has_name) {
            throw new DataErrException("PLACEタグ内にNAMEタグがありません");
        }
        // Coordinates are copied into the fields only when both were seen. Otherwise the fields
        // stay 0.0 and hasGeometry stays false, which makes Holder.setPlace store NULLs.
        if (has_lon && has_lat) {
            m_lon = lon;
            m_lat = lat;
            m_has_geometry = true;
        } else if  (has_lon) {
            throw new DataErrException("PLACEタグ内にLONタグがあるのにLATタグがありません");
        } else if (has_lat) {
            throw new DataErrException("PLACEタグ内にLATタグがあるのにLONタグがありません");
        }
    }

    public String getName() {
        return m_name;
    }

    boolean hasGeometry() {
        return m_has_geometry;
    }

    double getLon() {
        return m_lon;
    }

    double getLat() {
        return m_lat;
    }
}
