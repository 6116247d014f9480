/*
 * Tests DaeriyaDbAdapter against the app's carpool.db. It covers the direct-call list, which each
 * accepted insert replaces as a whole, and the notices, which keep one row per type. It also
 * covers the upgrade from a hand-built version 5 file. Each test opens its own adapter and closes
 * it before opening the file directly.
 */
package kr.e777.daeriya.jang1004;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kr.e777.daeriya.jang1004.db.DaeriyaDbAdapter;

/**
 * Job 16: the local data calls that the rest of the app makes.
 */
public class DbTest extends AppTest {

    /**
     * Builds one direct-call row with the five columns the adapter stores. The phone is derived
     * from the id, so "1" gives "010-0000-0001".
     */
    private static HashMap<String, String> direct(String id, String name) {
        HashMap<String, String> row = new HashMap<>();
        row.put("id", id);
        row.put("name", name);
        row.put("phone", "010-0000-000" + id);
        row.put("service_type", "daeri");
        row.put("lat_lon", "37.5,127.0");
        return row;
    }

    /**
     * The body goes in under "text" but getNotiContent hands it back under "content"; every notice
     * shares the title checked later.
     */
    private static HashMap<String, Object> notice(String type, String text) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("key", 1);
        item.put("type", type);
        item.put("title", "공지");
        item.put("text", text);
        return item;
    }

    @Test
    public void directCallListIsReplacedWhole() {
        DaeriyaDbAdapter db = new DaeriyaDbAdapter(app).open();
        // An empty table yields null rather than an empty list.
        assertNull(db.GetDirectData());
        assertTrue(db.InsertDirect(new ArrayList<>(Arrays.asList(direct("1", "강남점"), direct("2", "종로점")))));
        assertEquals(2, db.getCountOfRecords());
        ArrayList<HashMap<String, String>> rows = db.GetDirectData();
        // The row read back equals the map that went in, so all five columns round-trip.
        assertEquals(direct("1", "강남점"), rows.get(0));

        // A null list is refused and the stored rows stay. A one-row list then replaces both rows,
        // and an empty list succeeds but clears everything.
        assertFalse(db.InsertDirect(null));
        assertEquals(2, db.getCountOfRecords());
        assertTrue(db.InsertDirect(new ArrayList<>(Arrays.asList(direct("3", "마포점")))));
        assertEquals("마포점", db.GetDirectData().get(0).get("name"));
        assertTrue(db.InsertDirect(new ArrayList<>()));
        assertNull(db.GetDirectData());
        db.close();
    }

    @Test
    public void noticesKeepOneRowPerType() {
        DaeriyaDbAdapter db = new DaeriyaDbAdapter(app).open();
        db.InsertNoti(notice("event", "첫 공지"));
        db.InsertNoti(notice("event", "새 공지"));
        db.InsertNoti(notice("popup", "팝업"));
        assertEquals("새 공지", db.getNotiContent("event").get("content"));
        assertEquals("공지", db.getNotiContent("event").get("title"));
        assertNull(db.getNotiContent("none"));
        db.close();
        // The adapter is closed first and the file is opened directly, because getNotiContent
        // alone can't tell a replaced row from a newer one added beside it.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("carpool.db").getPath(), null, 0);
        assertEquals(1, DatabaseUtils.queryNumEntries(raw, "app_noti", "type = ?", new String[]{"event"}));
        raw.close();
    }

    @Test
    public void olderDatabaseIsUpgradedAndTheDirectVersionReset() {
        app.getSharedPreferences("e777_pref", Context.MODE_PRIVATE).edit().putInt("direct_ver", 9).commit();
        // Hand-builds a version 5 file whose app_direct lacks the phone, service type and location
        // columns. Each table holds one row, so the checks can see what the upgrade drops and
        // keeps.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("carpool.db"), null);
        old.execSQL("CREATE TABLE app_noti (_id INTEGER PRIMARY KEY autoincrement, key INTEGER, type VARCHAR, title VARCHAR, content TEXT)");
        old.execSQL("INSERT INTO app_noti (key, type, title, content) VALUES (1, 'event', '공지', '유지')");
        old.execSQL("CREATE TABLE app_direct (id VARCHAR, name VARCHAR)");
        old.execSQL("INSERT INTO app_direct VALUES ('1', '옛 지점')");
        old.execSQL("CREATE TABLE app_arriveset (_id INTEGER PRIMARY KEY, address VARCHAR)");
        old.execSQL("INSERT INTO app_arriveset (address) VALUES ('옛 집')");
        old.setVersion(5);
        old.close();

        DaeriyaDbAdapter db = new DaeriyaDbAdapter(app).open();
        // Opening the adapter upgrades the file: the stored version 9 becomes 0, the direct and
        // home rows are gone, cards give null and the notice survives. A row with lat_lon can be
        // stored afterwards.
        assertEquals(0, app.getSharedPreferences("e777_pref", Context.MODE_PRIVATE).getInt("direct_ver", -1));
        assertNull(db.GetDirectData());
        assertNull(db.SelectHome());
        assertNull(db.SelectCard());
        assertEquals("유지", db.getNotiContent("event").get("content"));
        assertTrue(db.InsertDirect(new ArrayList<>(Arrays.asList(direct("1", "강남점")))));
        assertEquals("37.5,127.0", db.GetDirectData().get(0).get("lat_lon"));
        db.close();
    }
}
