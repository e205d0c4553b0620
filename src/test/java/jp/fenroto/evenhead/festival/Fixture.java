package jp.fenroto.evenhead.festival;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import dataserver.DataServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/**
 * The data-server stand-in on a folder of the test's own, with the festival XML that the test
 * writes, and the screens launched as the app joins them.
 */
public class Fixture extends ExternalResource {

    private final TemporaryFolder m_folder = new TemporaryFolder();
    private DataServer m_server;

    @Override
    protected void before() throws Throwable {
        m_folder.create();
        Files.createDirectories(file().getParent());
        startServer();
    }

    @Override
    protected void after() {
        m_server.stop();
        m_folder.delete();
    }

    private Path file() {
        return m_folder.getRoot().toPath().resolve("soft/data/festival.xml");
    }

    public void startServer() throws IOException {
        m_server = new DataServer(m_folder.getRoot().toPath());
        m_server.useAsProxy();
    }

    public void stopServer() {
        m_server.stop();
    }

    public void write(String xml) throws IOException {
        Files.write(file(), xml.getBytes(StandardCharsets.UTF_8));
    }

    public void remove() throws IOException {
        Files.delete(file());
    }

    /**
     * A festival XML: name, the UPDATE date, then each motion as its name and the XML of its DAYs.
     */
    public static String festival(String name, String update, String... motions) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FESTIVAL NAME=\"")
                .append(name).append("\"><UPDATE DATE=\"").append(update).append("\" TIME=\"10:00\"/>\n")
                .append("<STATE_LIST><STATE><NO>1</NO><NAME>晴天</NAME></STATE>")
                .append("<STATE><NO>2</NO><NAME>雨天</NAME></STATE><STATE><NO>3</NO><NAME>荒天</NAME></STATE>")
                .append("</STATE_LIST>\n");
        for (int i = 0; i < motions.length; i += 2) {
            xml.append("<MOTION_TABLE NAME=\"").append(motions[i]).append("\">")
                    .append(motions[i + 1]).append("</MOTION_TABLE>\n");
        }
        return xml.append("</FESTIVAL>\n").toString();
    }

    public static String day(String name, String date, String items) {
        return "<DAY NAME=\"" + name + "\" DATE=\"" + date + "\">" + items + "</DAY>";
    }

    /**
     * The activity that the given one started last, checked against expected, built from its
     * intent and set up.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
