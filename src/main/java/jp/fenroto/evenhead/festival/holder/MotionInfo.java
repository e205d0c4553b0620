/*
 * Builds one motion from its DOM element. The NAME attribute gives the title, and each child named
 * DAY becomes a DayInfo built with the shared state and place lists; children with other names are
 * skipped. A missing NAME, or no DAY child at all, throws DataErrException, so a constructed
 * MotionInfo has a title and at least one day.
 */
package jp.fenroto.evenhead.festival.holder;

import java.io.Serializable;
import java.util.ArrayList;

import jp.fenroto.evenhead.festival.excep.DataErrException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MotionInfo implements Serializable
{
    private final String m_title;
    private final ArrayList<DayInfo> m_day_info;

    MotionInfo(Node node,
               ArrayList<StateInfo> state_info,
               ArrayList<PlaceInfo> place_info)
            throws DataErrException
    {
        Node titleNode = node.getAttributes().getNamedItem("NAME");
        if (titleNode == null) {
            throw new DataErrException("MOTION_TABLEタグに属性NAMEがありません");
        } else {
            m_title = titleNode.getNodeValue();
        }

        NodeList childNodes = node.getChildNodes();
        m_day_info = new ArrayList<>();
        // Days keep document order, which Holder.setMotion follows when it numbers day rows.
        for (int i=0; i<childNodes.getLength(); ++i) {
            Node childNode = childNodes.item(i);
            String nodeName = childNode.getNodeName();
            if (nodeName.equals("DAY")) {
                m_day_info.add(new DayInfo(childNode, state_info, place_info));
            }
        }

        if (m_day_info.isEmpty()) {
            throw new DataErrException("MOTION_TABLEタグ内にDAYタグがありません");

        }
    }

    public String getName() {
        return m_title;
    }

    public ArrayList<DayInfo> getDay() {
        return m_day_info;
    }
}
