/*
 * Drives the side drawer as it appears on the history screen. The title-bar menu opens it and the
 * destination entry folds a submenu open and shut. Picking an entry closes the drawer, then the
 * screen finishes and starts the chosen one. Cancel, and back with the drawer open, only close the
 * drawer.
 */
package kr.e777.daeriya.jang1004;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptArriveSet;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptBase;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptHistory;

/**
 * Job 2: the drawer of every screen.
 */
public class DrawerTest extends AppTest {

    /**
     * Reassigned by each openDrawer call, since every pick finishes the screen it was made from.
     */
    private AutoReceiptHistory screen;

    /**
     * Builds a fresh history screen, opens its drawer from the title-bar menu and lets the slide
     * settle before checking that it is open.
     */
    private DrawerLayout openDrawer() {
        screen = Robolectric.buildActivity(AutoReceiptHistory.class).setup().get();
        click(screen, R.id.base_title_bar_menu);
        settleDrawer(screen);
        DrawerLayout drawer = screen.findViewById(R.id.base_drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        return drawer;
    }

    /**
     * Picks a drawer entry and returns the screen it opens once the drawer has closed.
     */
    private Intent pick(int id) {
        click(screen, id);
        settleDrawer(screen);
        // The screen finishes on a pick, so a caller must open a new one before picking again.
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void destinationSubmenuOpensHomeSet() {
        openDrawer();
        View sub = screen.findViewById(R.id.drawer_destination_sub);
        assertEquals(View.GONE, sub.getVisibility());
        click(screen, R.id.drawer_destination);
        assertEquals(View.VISIBLE, sub.getVisibility());
        // Each click on the destination entry toggles the submenu; the third click leaves it open
        // for the pick.
        click(screen, R.id.drawer_destination);
        assertEquals(View.GONE, sub.getVisibility());
        click(screen, R.id.drawer_destination);
        Intent next = pick(R.id.drawer_sub_home);
        assertEquals(AutoReceiptArriveSet.class.getName(), next.getComponent().getClassName());
        assertEquals(AutoReceiptBase.HOME_SET, next.getIntExtra("type", 0));
    }

    @Test
    public void closingWithTheSubmenuOpenStaysAndCollapsesIt() {
        DrawerLayout drawer = openDrawer();
        View sub = screen.findViewById(R.id.drawer_destination_sub);
        click(screen, R.id.drawer_destination);
        // Closing the drawer with the submenu open neither finishes the screen nor leaves the
        // submenu showing on the next open. One click shows it again.
        drawer.closeDrawer(Gravity.START);
        settleDrawer(screen);
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, sub.getVisibility());
        click(screen, R.id.base_title_bar_menu);
        settleDrawer(screen);
        click(screen, R.id.drawer_destination);
        assertEquals(View.VISIBLE, sub.getVisibility());
    }

    @Test
    public void historyLatestAndBookmarkEntries() {
        openDrawer();
        assertEquals(AutoReceiptHistory.class.getName(), pick(R.id.drawer_history).getComponent().getClassName());
        openDrawer();
        click(screen, R.id.drawer_destination);
        // Latest and bookmark both open the same screen as the home entry and differ only in the
        // "type" extra.
        assertEquals(AutoReceiptBase.LATELY_SET, pick(R.id.drawer_sub_latest).getIntExtra("type", 0));
        openDrawer();
        click(screen, R.id.drawer_destination);
        assertEquals(AutoReceiptBase.BOOKMARK_SET, pick(R.id.drawer_sub_book_mark).getIntExtra("type", 0));
    }

    @Test
    public void cancelAndBackCloseTheDrawerOnly() {
        DrawerLayout drawer = openDrawer();
        click(screen, R.id.cancel);
        settleDrawer(screen);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        click(screen, R.id.base_title_bar_menu);
        settleDrawer(screen);
        // The first back press only closes the open drawer; the second, with the drawer shut,
        // finishes the screen.
        screen.onBackPressed();
        settleDrawer(screen);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
