/*
 * Parses a festival XML document into a title, an update time, a state list, a place list and one
 * MotionInfo per MOTION_TABLE element, throwing DataErrException when required tags or attributes
 * are missing. The constructor walks FESTIVAL's children in document order. It hands the state and
 * place lists to each MotionInfo as they stand at that moment, so the position of STATE_LIST
 * relative to MOTION_TABLE matters. The place list starts empty here and is only passed on to
 * MotionInfo.
 */
package jp.fenroto.evenhead.festival.holder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.fenroto.evenhead.festival.excep.DataErrException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FestivalInfo implements Serializable {

    /**
     * Not final because it is assigned inside the loop; it stays null without an UPDATE tag, which
     * the checks after the loop reject.
     */
    private Calendar m_update_time;
    private final String m_title;

    private final ArrayList<StateInfo> m_state_list;
    private final ArrayList<PlaceInfo> m_place_list;
    private final ArrayList<MotionInfo> m_motion;

    public FestivalInfo( NodeList nodes ) throws DataErrException {

        // Only the first top-level node is checked, so a leading comment or doctype node would
        // make FESTIVAL appear missing.
        Node fest_node = nodes.item(0);

        // FESTIVALタグがあるか
        if ( ! fest_node.getNodeName().equals("FESTIVAL") ) throw new DataErrException("FESTIVALタグがありません");


        // FESTIVALタグの属性NAME(タイトル)を取り出す
        NamedNodeMap attrs = fest_node.getAttributes();

        Node attr = attrs.getNamedItem("NAME");
        if ( attr == null ) throw new DataErrException("FESTIVALタグに属性NAMEがありません");
        m_title = attr.getNodeValue();


        // 子要素をすべて取り出す
        NodeList fest_nodes = fest_node.getChildNodes();

        // 各データ配列
        m_update_time = null;
        m_state_list    = new ArrayList<StateInfo>();
        m_place_list    = new ArrayList<PlaceInfo>();
        m_motion        = new ArrayList<MotionInfo>();

        // 子要素にタグ毎の処理を施す
        for(int i = 0; i<fest_nodes.getLength(); i++) {
            Node node = fest_nodes.item(i);
            String str = node.getNodeName();

            // タグがUPDATEの場合
            if ( str.equals("UPDATE") ) {
                // UPDATEタグ内の属性を取得
                attrs = node.getAttributes();

                // DATE属性を取り出す
                attr = attrs.getNamedItem("DATE");
                if ( attr == null ) throw new DataErrException("UPDATEタグに属性DATEがありません");
                String dStr = attr.getNodeValue();

                // TIME属性を取り出す
                attr = attrs.getNamedItem("TIME");
                if ( attr == null ) throw new DataErrException("UPDATEタグに属性TIMEがありません");
                String hStr = attr.getNodeValue();

                // 分解して配列で取得
                String[] date_str   = dStr.split("/");
                String[] time_str   = hStr.split(":");

                // DATE needs exactly three parts, while TIME needs at least two, so seconds are
                // accepted and ignored; 9:05:30 gives hour 9 and minute 5. Non-numeric parts throw
                // NumberFormatException.
                if ( date_str.length != 3) throw new DataErrException("UPDATEタグの属性DATEのフォーマット違反");
                if ( time_str.length < 2 ) throw new DataErrException("UPDATEタグの属性TIMEのフォーマット違反");
                // The month is reduced by one because Calendar months are zero-based.
                m_update_time = new GregorianCalendar(
                        Integer.parseInt( date_str[0] ),
                        Integer.parseInt( date_str[1] ) - 1,
                        Integer.parseInt( date_str[2] ),
                        Integer.parseInt( time_str[0] ),
                        Integer.parseInt( time_str[1] ) );
            }
            // ノードがSTATE_LISTの場合
            else if ( str.equals("STATE_LIST") ) {
                // STATE_LISTタグの子要素を取得
                NodeList tag_nodes = node.getChildNodes();

                // STATE要素をstateListに追加
                Node temp;
                for(int k=0; k<tag_nodes.getLength(); k++) {
                    temp = tag_nodes.item(k);

                    // ノード名がSTATEの場合
                    if ( temp.getNodeName().equals("STATE") ) {
                        // Each STATE's children are handed to StateInfo; other children of
                        // STATE_LIST are skipped.
                        m_state_list.add(new StateInfo(temp.getChildNodes()));
                    }
                }
            }
            // ノードがMOTION_TABLEの場合
            else if ( str.equals("MOTION_TABLE") ) {
                // States listed after this MOTION_TABLE are not yet in the list it receives.
                m_motion.add(new MotionInfo(node, m_state_list, m_place_list));
            }
        }

        // Checked after the whole loop: there must be an UPDATE, at least one STATE, and at least
        // one MOTION_TABLE.
        if (m_update_time == null) throw new DataErrException("UPDATEタグがありません");
        if (m_state_list.isEmpty()) throw new DataErrException("STATEタグがありません");
        if (m_motion.isEmpty()) throw new DataErrException("MOTIONタグがありません");
    }

    public Calendar getUpdateTime() { return m_update_time; }

    public String getName() { return m_title; }

    /**
     * Package-private, unlike the other getters.
     */
    ArrayList<StateInfo> getState() { return m_state_list; }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<PlaceInfo> getPlace() { return m_place_list; }

    public ArrayList<MotionInfo> getMotion() { return m_motion; }

}
