/*
 * Tests how DataMgr parses festival XML into a FestivalInfo. One well-formed document is checked
 * field by field, and a table of small text edits to it must each be rejected with
 * DataErrException. parse builds a DOM from the string's UTF-8 bytes and hands it to
 * analyzeFestivalInfo; HolderTest reuses both parse and XML.
 */
package jp.fenroto.evenhead.festival.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.fenroto.evenhead.festival.data.DataMgr;
import jp.fenroto.evenhead.festival.excep.DataErrException;

import org.junit.Test;

public class FestivalInfoTest {

    /**
     * The STATE entries put NO and NAME in either order and use the numbers 7 and 3, so the checks
     * below only pass if states are matched by NO. The place name holds a backslash and an n,
     * which must come back as a real line break. The TIME has seconds, but the expected update
     * time at 460 stops at the minute.
     */
    static final String XML = "<FESTIVAL NAME=\"夏祭り\"><UPDATE DATE=\"2026/07/01\" TIME=\"10:15:30\"/>"
            + "<STATE_LIST><STATE><NO>7</NO><NAME>晴天</NAME></STATE><STATE><NAME>雨天</NAME><NO>3</NO></STATE></STATE_LIST>"
            + "<MOTION_TABLE NAME=\"山車巡行\"><DAY NAME=\"宵宮\" DATE=\"2026/8/1\"><ITEM>"
            + "<PLACE><NAME>駅前\\n広場</NAME><LON>135.5</LON><LAT>34.6</LAT></PLACE><TIME STATE=\"3\">9:05</TIME>"
            + "<TIME STATE=\"7\"/></ITEM>"
            + "<ITEM><PLACE><NAME>神社</NAME></PLACE><SPEC_PLACE STATE=\"7\"><NAME>本殿</NAME></SPEC_PLACE></ITEM>"
            + "</DAY></MOTION_TABLE></FESTIVAL>";

    static FestivalInfo parse(String xml) throws Exception {
        DataMgr data = new DataMgr(null);
        data.analyzeFestivalInfo(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        return data.getFestivalInfo();
    }

    @Test
    public void readsDatesTimesStatesAndTheThreeItemForms() throws Exception {
        FestivalInfo info = parse(XML);

        assertEquals("夏祭り", info.getName());
        assertEquals(new GregorianCalendar(2026, Calendar.JULY, 1, 10, 15), info.getUpdateTime());
        DayInfo day = info.getMotion().get(0).getDay().get(0);
        assertEquals("山車巡行", info.getMotion().get(0).getName());
        assertEquals(new GregorianCalendar(2026, Calendar.AUGUST, 1), day.getDate());

        // An ITEM whose PLACE is followed by two TIME elements is expected to give two items. The
        // first (state 3, "雨天") gets its time from the DAY's date plus 9:05, which makes 2026/8/1
        // 9:05.
        ItemInfo timed = day.getItem().get(0);
        assertEquals("駅前\n広場", timed.getPlace().getName());
        assertTrue(timed.getPlace().hasGeometry());
        assertEquals(135.5, timed.getPlace().getLon(), 0);
        assertEquals(34.6, timed.getPlace().getLat(), 0);
        assertEquals("雨天", timed.getState().getName());
        assertEquals(new GregorianCalendar(2026, Calendar.AUGUST, 1, 9, 5), timed.getTime());
        assertNull(timed.getSpecPlace());

        // The second TIME has state 7 and no text, so this item has no time. Its place is equal to
        // the first item's place, because both items come from the same PLACE.
        ItemInfo untimed = day.getItem().get(1);
        assertEquals("晴天", untimed.getState().getName());
        assertEquals(timed.getPlace(), untimed.getPlace());
        assertNull(untimed.getTime());
        assertNull(untimed.getSpecPlace());

        // A SPEC_PLACE gives an item that has the PLACE and a separate spec place. The spec place
        // has no LON or LAT, so it has no geometry, and with no TIME the item has no time.
        ItemInfo spec = day.getItem().get(2);
        assertEquals("神社", spec.getPlace().getName());
        assertEquals("本殿", spec.getSpecPlace().getName());
        assertFalse(spec.getSpecPlace().hasGeometry());
        assertNull(spec.getTime());

        // The place list is expected to hold the shared station place, "神社" and then the spec
        // place "本殿" at index 2. The shared place is counted once.
        assertEquals(3, info.getPlace().size());
        assertEquals(spec.getSpecPlace(), info.getPlace().get(2));
    }

    @Test
    public void malformedXmlIsRejectedWithDataErrException() throws Exception {
        // String.replace changes every occurrence. So "MOTION_TABLE" and "DAY" rename both the
        // open and the close tag, and the XML stays well-formed; only DataMgr's own checks can
        // reject it. A comment before the root is also legal XML, yet it is expected to fail.
        String[][] faults = {
                {"<FESTIVAL NAME=\"夏祭り\">", "<!-- x --><FESTIVAL NAME=\"夏祭り\">"},
                {"<FESTIVAL NAME=\"夏祭り\">", "<FESTIVAL>"},
                {"<UPDATE DATE=\"2026/07/01\" TIME=\"10:15:30\"/>", ""},
                {"DATE=\"2026/07/01\" TIME", "TIME"},
                {" TIME=\"10:15:30\"/>", "/>"},
                {"2026/07/01", "2026-07-01"},
                {"10:15:30", "10"},
                {"<NO>7</NO>", ""},
                {"<NO>7</NO>", "<NO>7</NO><NO>8</NO>"},
                {"<NAME>晴天</NAME>", ""},
                {"<NAME>晴天</NAME>", "<NAME>晴天</NAME><NAME>曇天</NAME>"},
                {"<MOTION_TABLE NAME=\"山車巡行\">", "<MOTION_TABLE>"},
                {"MOTION_TABLE", "MOTION_LIST"},
                {"DAY", "DATE"},
                {"DAY NAME=\"宵宮\" ", "DAY "},
                {" DATE=\"2026/8/1\"", ""},
                {"2026/8/1", "2026/8"},
                {"<TIME STATE=\"3\">", "<TIME>"},
                {"<SPEC_PLACE STATE=\"7\">", "<SPEC_PLACE>"},
                {"<NAME>神社</NAME>", ""},
                {"<NAME>神社</NAME>", "<NAME>神社</NAME><NAME>寺</NAME>"},
                {"<LON>135.5</LON>", "<LON>135.5</LON><LON>1</LON>"},
                {"<LAT>34.6</LAT>", "<LAT>34.6</LAT><LAT>1</LAT>"},
                {"<LON>135.5</LON>", ""},
                {"<LAT>34.6</LAT>", ""},
        };
        for (String[] fault : faults) {
            String xml = XML.replace(fault[0], fault[1]);
            // Reports the pattern itself when it no longer occurs in XML, instead of the less
            // clear "accepted" failure.
            assertFalse(fault[0], xml.equals(XML));
            // Only DataErrException counts as a rejection. Any other exception escapes the loop
            // and fails the test with its own error.
            try {
                parse(xml);
                fail("accepted: " + fault[0] + " -> " + fault[1]);
            } catch (DataErrException expected) {
            }
        }
    }
}
