/*
 * Tests the game boost grid and the payment app list, which are both filled from the same app
 * choice dialog. setUp installs two apps with launcher entries and refreshes AppManagerUtil so the
 * dialogs can offer them. toggle then clicks entries of the latest alert dialog by label. The
 * tests check grid and list sizes, the activity launched on a tap, the boost helper's recorded
 * argument, pinned shortcuts and the warning shown for a black record.
 */
package com.talmelor.antivirus.gameboost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.ShortcutManager;
import android.widget.GridView;
import android.widget.ListView;

import com.talmelor.antivirus.HostSupport;
import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.dialog.ComDialogFormat;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.appmanager.util.AppManagerUtil;
import com.talmelor.antivirus.gameboost.activity.GameBoostActivity;
import com.talmelor.antivirus.payment.activity.PaymentInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameBoostAndPaymentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ComponentName chessMain;

    @Before
    public void setUp() throws Exception {
        HostSupport.installApp("com.example.chess", "Chess", "chess");
        HostSupport.installApp("com.example.wallet", "Wallet", "wallet");
        chessMain = HostSupport.addLauncher("com.example.chess");
        HostSupport.addLauncher("com.example.wallet");
        // The refresh runs after both launchers are added, so the cached list includes both apps.
        new AppManagerUtil(app).refreshAppList();
    }

    /** Checks or unchecks the app of that name in the app choice dialog. */
    private static void toggle(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // Matches on each adapter item's toString and clicks every match, so two entries with the
        // same label would both toggle.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    @Test
    public void gameBoostAddsTilesBoostsAndLaunchesAndAsksForItsShortcutOnce() throws Exception {
        // The helper's argument file records what the boost passed to it; its content is checked
        // after a game launch.
        File argFile = HostSupport.useBoostHelper(2000, 500);
        GameBoostActivity games = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        GridView grid = (GridView) games.findViewById(R.id.game_grid);
        // Before any game is added, the grid holds one tile, and item 0 opens the choice dialog.
        // Each check or uncheck changes the grid at once: from 1 tile to 3 with both apps, then
        // back to 2.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        toggle("Chess");
        toggle("Wallet");
        assertEquals(3, grid.getAdapter().getCount());
        toggle("Wallet");
        assertEquals(2, grid.getAdapter().getCount());

        // Chess now sits at position 0, and tapping it is expected to launch its launcher activity
        // and leave 400 in the argument file.
        grid.performItemClick(null, 0, 0);
        assertEquals(chessMain, HostSupport.awaitStartedActivity().getComponent());
        assertEquals("400", new String(Files.readAllBytes(argFile.toPath())).trim());

        // A second launch of the screen must not pin another shortcut, so exactly one pinned
        // shortcut remains.
        Robolectric.buildActivity(GameBoostActivity.class).setup();
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
    }

    @Test
    public void paymentAppOpensUnlessItsRecordIsBlack() throws Exception {
        PaymentInActivity payment = Robolectric.buildActivity(PaymentInActivity.class).setup().get();
        ListView list = (ListView) payment.findViewById(R.id.payment_list);
        // The add button opens the same choice dialog. Checking Wallet adds one row, and tapping
        // that row starts an activity of the wallet package.
        payment.findViewById(R.id.payment_add).performClick();
        toggle("Wallet");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("com.example.wallet", shadowOf(payment).getNextStartedActivity().getComponent().getPackageName());

        // A black record for the wallet package makes the next tap show a ComDialogFormat warning
        // and start no activity.
        ScanItem black = new ScanItem();
        black.packageName = "com.example.wallet";
        black.safeType = "black";
        DatabaseManager.getInstance().recordDao.add(black);
        list.performItemClick(null, 0, 0);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof ComDialogFormat && warning.isShowing());
        assertNull(shadowOf(payment).getNextStartedActivity());
    }
}
