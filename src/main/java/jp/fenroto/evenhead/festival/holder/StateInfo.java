/*
 * Builds one state record from the child nodes of a STATE element, keeping its NO as an int and
 * its NAME as a string. It throws DataErrException when either tag is missing or appears more than
 * once.
 */
package jp.fenroto.evenhead.festival.holder;

import java.io.Serializable;

import jp.fenroto.evenhead.festival.excep.DataErrException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class StateInfo implements Serializable {

    private int m_no;
    private String m_name;

    StateInfo(NodeList p_data) throws DataErrException {
        boolean flgNo = false;
        boolean flgName = false;
        // Children with any other name, such as whitespace text nodes, are skipped.
        for (int i = 0; i < p_data.getLength(); i++) {
            Node node = p_data.item(i);
            String nodeName = node.getNodeName();
            if (nodeName.equals("NO")) {
                if (flgNo) {
                    throw new DataErrException("STATEタグ内にNOタグが複数あります");
                }
                // Non-numeric NO text makes Integer.parseInt throw NumberFormatException, which is
                // not turned into DataErrException.
                m_no = Integer.parseInt(node.getFirstChild().getNodeValue());
                flgNo = true;
            } else if (nodeName.equals("NAME")) {
                if (flgName) {
                    throw new DataErrException("STATEタグ内にNAMEタグが複数あります");
                }
                m_name = node.getFirstChild().getNodeValue();
                flgName = true;
            }
        }
        if (!flgNo) {
            throw new DataErrException("STATEタグ内にNOタグがありません");
        }
        if (!flgName) {
            throw new DataErrException("STATEタグ内にNAMEタグがありません");
        }
    }

    int getNo() {
        return m_no;
    }

    public String getName() {
        return m_name;
    }
}
