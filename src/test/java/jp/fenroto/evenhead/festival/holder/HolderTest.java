/*
 * Tests Holder on Robolectric's application. It keeps festival data as id-numbered lists, and it
 * keeps job reports under the numbers that clearState hands out. The tests cover four things: ids
 * start again from 1 when the data is replaced, a failed setData keeps the old data, reports and
 * reads on a stale number are ignored, and a message object comes back with its class after it is
 * stored.
 */
package jp.fenroto.evenhead.festival.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.fenroto.evenhead.festival.data.Item;
import jp.fenroto.evenhead.festival.data.Motion;
import jp.fenroto.evenhead.festival.data.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HolderTest {

    /**
     * JUnit creates a new test object for each test method, so each test gets a Holder of its own
     * on the fresh application that Robolectric gives each test.
     */
    private final Holder m_holder = new Holder(RuntimeEnvironment.getApplication());

    /**
     * Ids run across the whole festival. The days get 1 (初日, empty), 2 (二日目) and 3 (夜). The places
     * get 1 (橋), 2 (城, with LAT 2.5) and 3 (the spec place 門). Both items on day 2 use state 2.
     */
    static final String SECOND = "<FESTIVAL NAME=\"秋祭り\"><UPDATE DATE=\"2026/09/01\" TIME=\"8:00\"/>"
            + "<STATE_LIST><STATE><NO>1</NO><NAME>晴天</NAME></STATE><STATE><NO>2</NO><NAME>雨天</NAME></STATE></STATE_LIST>"
            + "<MOTION_TABLE NAME=\"行列\"><DAY NAME=\"初日\" DATE=\"2026/9/1\"/>"
            + "<DAY NAME=\"二日目\" DATE=\"2026/9/2\"><ITEM><PLACE><NAME>橋</NAME></PLACE><TIME STATE=\"2\">7:00</TIME></ITEM>"
            + "<ITEM><PLACE><NAME>城</NAME><LON>1.5</LON><LAT>2.5</LAT></PLACE><SPEC_PLACE STATE=\"2\"><NAME>門</NAME></SPEC_PLACE>"
            + "</ITEM></DAY></MOTION_TABLE><MOTION_TABLE NAME=\"踊り\"><DAY NAME=\"夜\" DATE=\"2026/9/3\"/></MOTION_TABLE></FESTIVAL>";

    static List<String> names(List<?> list) {
        List<String> ret = new ArrayList<>();
        for (Object o : list) {
            ret.add(o instanceof Motion ? ((Motion) o).getId() + ((Motion) o).getName()
                    : ((Place) o).getId() + ((Place) o).getName() + (((Place) o).hasGeometry() ? "@" + ((Place) o).getLat() : ""));
        }
        return ret;
    }

    @Test
    public void replacingTheDataStartsTheIdsFromOneAgain() throws Exception {
        // Loading XML first gives three places. The ids then expected for SECOND start from 1, not
        // from 4.
        m_holder.setData(FestivalInfoTest.parse(FestivalInfoTest.XML));
        m_holder.setData(FestivalInfoTest.parse(SECOND));

        assertEquals("秋祭り", m_holder.getTitle());
        assertEquals(List.of("1行列", "2踊り"), names(m_holder.getMotionList()));
        assertEquals(List.of(1, 2), List.of(m_holder.getDayList(1).get(0).getId(), m_holder.getDayList(1).get(1).getId()));
        assertEquals(3, m_holder.getDayList(2).get(0).getId());
        assertEquals(List.of("1橋", "2城@2.5", "3門"), names(m_holder.getPlaceList()));
        // STATE_LIST names two states, but only state 2 is used on day 2, so exactly one state is
        // expected.
        assertEquals("雨天", m_holder.getStateList(2).get(0).getName());
        assertEquals(1, m_holder.getStateList(2).size());

        List<Item> items = m_holder.getItemList(2, 2);
        assertEquals(2, items.size());
        // Items point to places by id: 橋 is 1, 城 is 2, and the spec place 門 is 3.
        assertEquals(1, items.get(0).getPlace());
        assertEquals(7, items.get(0).getTime().get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(2, items.get(1).getPlace());
        assertTrue(items.get(1).hasSpecPlace());
        assertEquals(3, items.get(1).getSpecPlace());
        assertEquals(3, m_holder.getItemList(3).get(0).getSpecPlace());
    }

    @Test
    public void aWriteThatFailsKeepsTheOldDataAndTellsTheCaller() throws Exception {
        m_holder.setData(FestivalInfoTest.parse(FestivalInfoTest.XML));
        FestivalInfo broken = FestivalInfoTest.parse(SECOND);
        // Clearing the spec place's name makes Holder's write of SECOND fail. The holder must then
        // throw IllegalArgumentException and still return the title, the single motion and the
        // three places of XML.
        ReflectionHelpers.setField(broken.getPlace().get(2), "m_name", null);

        assertThrows(IllegalArgumentException.class, () -> m_holder.setData(broken));

        assertEquals("夏祭り", m_holder.getTitle());
        assertEquals(List.of("1山車巡行"), names(m_holder.getMotionList()));
        assertEquals(3, m_holder.getPlaceList().size());
    }

    @Test
    public void aStaleStateNumberIsIgnored() {
        // Issuing a second number makes old_no stale. Writes to old_no must not reach no, and
        // reads of old_no must return the defaults false, 0 and "".
        int old_no = m_holder.clearState();
        int no = m_holder.clearState();

        m_holder.setMessage(old_no, 1, 2, "old");
        m_holder.setErrorMessage(old_no, "old error");
        m_holder.cancel(old_no);
        assertFalse(m_holder.hasMessage(no));
        assertFalse(m_holder.isError(no));
        assertFalse(m_holder.isCanceled(no));

        m_holder.setMessage(no, 1, 2, "new");
        m_holder.setErrorMessage(no, "new error");
        assertFalse(m_holder.hasMessage(old_no));
        assertEquals(0, m_holder.getArg1(old_no));
        assertEquals("", m_holder.getObj(old_no));
        assertFalse(m_holder.isError(old_no));
        assertEquals("", m_holder.getErrorMessage(old_no));
        assertTrue(m_holder.hasMessage(no));
        assertEquals(2, m_holder.getArg2(no));
        assertEquals("new error", m_holder.getErrorMessage(no));
    }

    @Test
    public void theMessageObjectSurvivesThePreferences() throws Exception {
        int no = m_holder.clearState();
        // A fresh number's object is null. A stale number's object, at 626, is "".
        assertNull(m_holder.getObj(no));

        FestivalInfo info = FestivalInfoTest.parse(SECOND);
        // Only the classes are compared, plus the text for the String. The empty string has to
        // come back as "" and not as null. After the loop the stored object is info, which is
        // checked at 646 by its name.
        for (Serializable obj : new Serializable[]{null, "", info}) {
            m_holder.setMessage(no, 0, 0, obj);
            Serializable back = m_holder.getObj(no);
            assertEquals(obj == null ? null : obj.getClass(), back == null ? null : back.getClass());
            if (obj instanceof String) assertEquals(obj, back);
        }
        assertEquals("秋祭り", ((FestivalInfo) m_holder.getObj(no)).getName());
    }
}
