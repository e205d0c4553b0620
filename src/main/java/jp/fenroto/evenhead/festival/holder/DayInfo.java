/*
 * Parses one DAY element of the festival XML into a date, a title and a list of ItemInfo entries.
 * Each entry's state is resolved against a state list the caller has already filled. The
 * constructor reads NAME and DATE first, because item times are built on the day's date, and only
 * then walks the ITEM children. Every PLACE and SPEC_PLACE found under an ITEM is also appended to
 * the caller's place list, so the same PlaceInfo objects appear both in this day's items and in
 * that list.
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

public class DayInfo implements Serializable {

    private final Calendar m_date;
    private final String m_title;

    private final ArrayList<ItemInfo> m_item_list;

    // StateInfoを番号で検索するための比較用オブジェクト
    private static class SearchState {
        /**
         * Lookup key for ArrayList.indexOf, which calls key.equals(element). Passing this key
         * therefore finds the first StateInfo whose getNo matches the number.
         */
        private final int m_no;

        private SearchState(int no) { m_no = no; }

        @Override
        public boolean equals(Object obj) {
            // Only objects whose class is exactly StateInfo can match; subclasses compare unequal.
            if ( obj.getClass() != StateInfo.class ) return false;
            return m_no == ((StateInfo) obj).getNo();
        }
    }

    /**
     * Throws DataErrException when NAME or DATE is missing or DATE does not split into three
     * parts. Every state number used by the items must already be in state_list, and place_list
     * receives the places found here.
     */
    DayInfo(Node day, ArrayList<StateInfo> state_list, ArrayList<PlaceInfo> place_list) throws DataErrException {

        // DAYタグ内の属性を取得
        NamedNodeMap attrs = day.getAttributes();

        // NAME属性を取り出す
        Node attr = attrs.getNamedItem("NAME");
        if ( attr == null ) throw new DataErrException("DAYタグに属性NAMEがありません");
        m_title = attr.getNodeValue();

        // DATE属性を取り出す
        attr = attrs.getNamedItem("DATE");
        if ( attr == null ) throw new DataErrException("DAYタグに属性DATEがありません");

        // 分解して配列で取得
        String[] str_arr = ( attr.getNodeValue() ).split("/");
        // DATE has the form year/month/day. A month part of 8 becomes Calendar month 7 (August),
        // because Calendar months start at zero. Non-numeric parts throw NumberFormatException,
        // not DataErrException.
        if ( str_arr.length != 3) throw new DataErrException("DAYタグの属性DATEのフォーマット違反");
        m_date = new GregorianCalendar(
                Integer.parseInt( str_arr[0] ),
                Integer.parseInt( str_arr[1] ) - 1,
                Integer.parseInt( str_arr[2] ) );


        // 子要素を取得
        NodeList nodes = day.getChildNodes();

        // Dayに含まれるItemを取る
        m_item_list = new ArrayList<ItemInfo>();
        // Only children named ITEM are parsed; whitespace text nodes, whose DOM name is #text, and
        // any other elements are skipped.
        for( int i = 0; i < nodes.getLength(); i++ ) {
            Node node = nodes.item(i);
            if ( node.getNodeName().equals("ITEM") ) {
                parseItem( node.getChildNodes(), state_list, place_list );
            }
        }
    }

    /**
     * Walks an ITEM's children in document order. A PLACE becomes the current place for the TIME
     * and SPEC_PLACE tags after it, and each TIME or SPEC_PLACE adds exactly one ItemInfo.
     */
    private void parseItem(NodeList nodes, ArrayList<StateInfo> state_list, ArrayList<PlaceInfo> place_list) throws DataErrException {
        String str;

        // Stays null until a PLACE is seen, so an entry that comes before every PLACE gets a null
        // place; a later PLACE replaces it for the entries that follow.
        PlaceInfo item_place = null;
        for( int i = 0; i < nodes.getLength(); i++ ) {
            Node node = nodes.item(i);
            str = node.getNodeName();

            // タグがPLACEの場合
            if ( str.equals("PLACE") ) {
                item_place = new PlaceInfo( node.getChildNodes() );

                place_list.add( item_place );
            }
            // タグがTIMEの場合
            else if ( str.equals("TIME") ) {
                NamedNodeMap attrs = node.getAttributes();

                // STATE属性を取得
                Node attr = attrs.getNamedItem("STATE");
                if ( attr == null ) throw new DataErrException("TIMEタグに属性STATEがありません");
                // A non-numeric STATE throws NumberFormatException rather than DataErrException.
                int state_no = Integer.parseInt( attr.getNodeValue() );

                // "hh:mm"の形で時刻が存在する場合
                if ( node.hasChildNodes() ) {
                    Node time = node.getFirstChild();

                    // For example, 18:30 gives hour 18 and minute 30 on the day's date; text with
                    // no colon leaves one element, and reading index 1 throws
                    // ArrayIndexOutOfBoundsException.
                    String[] str_arr = time.getNodeValue().split(":");

                    Calendar t_time = new GregorianCalendar(
                            m_date.get( Calendar.YEAR ),
                            m_date.get( Calendar.MONTH ),
                            m_date.get( Calendar.DAY_OF_MONTH ),
                            Integer.parseInt( str_arr[0] ),
                            Integer.parseInt( str_arr[1] ) );

                    // indexOf returns -1 when no state has that number, and get(-1) then throws
                    // IndexOutOfBoundsException.
                    m_item_list.add(new ItemInfo(item_place, state_list.get(state_list.indexOf(new SearchState(state_no))), t_time) );
                }
                else {
                    m_item_list.add(new ItemInfo(item_place, state_list.get(state_list.indexOf(new SearchState(state_no)))) );
                }
            }
            // タグがSPEC_PLACEの場合
            else if ( str.equals("SPEC_PLACE") ) {
                NamedNodeMap attrs = node.getAttributes();

                // STATE属性を取得
                Node attr = attrs.getNamedItem("STATE");
                if ( attr == null ) throw new DataErrException("SPEC_PLACEタグに属性STATEがありません");
                int state_no = Integer.parseInt( attr.getNodeValue() );

                // The SPEC_PLACE's own children describe a second place. It is stored in the entry
                // alongside the current PLACE and also added to the shared list.
                PlaceInfo spec_place = new PlaceInfo( node.getChildNodes() );

                place_list.add( spec_place );

                m_item_list.add(new ItemInfo(item_place, state_list.get(state_list.indexOf(new SearchState(state_no))), spec_place ) );
            }
        }
    }

    Calendar getDate() { return m_date; }

    String getName() { return m_title; }

    ArrayList<ItemInfo> getItem() { return m_item_list; }
    
}
