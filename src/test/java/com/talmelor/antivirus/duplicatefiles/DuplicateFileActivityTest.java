/*
 * Tests the duplicate file screen on files written under a test storage root, with the duplicate
 * file database reset first. openScanned waits until the scan shows its result view; the all-in
 * list then has one extra row at position 0 and one row per file from 1 on, with one file in each
 * group left unchecked to keep. clickCell builds a row view and clicks a control in it, which
 * changes the shared FileRecord, and the delete button's label shows the checked count and size.
 * Tests cover the keep-one rule, deletion and opening a file, including a copy on a second volume.
 */
package com.talmelor.antivirus.duplicatefiles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talmelor.antivirus.HostSupport;
import com.talmelor.antivirus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFileActivityTest {

    private File root;

    private File write(String name, String content) throws Exception {
        File file = new File(root, name);
        // Creates missing folders, so names may include subfolders.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(content);
        writer.close();
        return file;
    }

    @Before
    public void setUp() {
        // Shared state: without the reset, files from an earlier test would be grouped again.
        DuplicateFileDatabase.Uninit();
        root = HostSupport.useExternalStorage();
    }

    private static void clickCell(ListView list, int position, int id) {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    @Test
    public void groupsEqualFilesKeepsOneOfEachAndDeletesTheCheckedOnes() throws Exception {
        File a = write("docs/a.txt", "same text");
        File b = write("b.txt", "same text");
        File c = write("music/c.txt", "same text");
        File d = write("d.txt", "other txt");
        DuplicateFileActivity screen = openScanned();
        // Six tabs are expected whatever files exist.
        assertEquals(6, ((TabLayout) screen.findViewById(R.id.dfs_tab_layout)).getTabCount());

        ListView list = (ListView) screen.findViewById(R.id.dfs_all_in_lv);
        // The three equal files form one group; d.txt has the same nine-byte size but other
        // content, so it is not a duplicate.
        assertEquals(4, list.getAdapter().getCount());
        FileRecord first = (FileRecord) list.getAdapter().getItem(1);
        assertFalse(first.isChecked());
        assertTrue(((FileRecord) list.getAdapter().getItem(2)).isChecked());
        assertTrue(((FileRecord) list.getAdapter().getItem(3)).isChecked());
        Button delete = (Button) screen.findViewById(R.id.dfs_all_in_delete);
        // Two checked copies of nine bytes each give 18B.
        assertEquals("Delete (2, 18B)", delete.getText().toString());

        // Checking the only kept file would leave none, so the click is refused with a toast and
        // it stays unchecked.
        clickCell(list, 1, R.id.dfs_view_item_cell_selected);
        assertFalse(first.isChecked());
        assertEquals("Keep at least one file of each group", ShadowToast.getTextOfLatestToast());

        // The info cell opens the file for viewing with a text type.
        clickCell(list, 1, R.id.dfs_view_item_cell_info);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());

        // Deletes the two checked copies; the kept file and d.txt survive, and the group, now one
        // file, drops out of the list.
        delete.performClick();
        assertTrue(new File(first.getFilePath()).exists());
        assertEquals(1, countExisting(a, b, c));
        assertTrue(d.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Delete (0, 0B)", delete.getText().toString());
        // With nothing checked, delete refuses with a toast.
        delete.performClick();
        assertEquals("Select at least one file", ShadowToast.getTextOfLatestToast());
    }

    private static DuplicateFileActivity openScanned() throws Exception {
        DuplicateFileActivity screen = Robolectric.buildActivity(DuplicateFileActivity.class).setup().get();
        // Polls up to five seconds for the result view to become visible.
        for (int i = 0; i < 100 && screen.findViewById(R.id.dfs_view_ll).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    @Test
    public void aCopyOnASecondVolumeJoinsTheGroupAndOpens() throws Exception {
        // Adds a volume beside the usual root, then points root at it so the next write lands
        // there.
        File sdcard = new File(root.getParentFile(), "sdcard1");
        HostSupport.addStorageVolume("sdcard1", sdcard);
        write("DCIM/photo.jpg", "same photo");
        root = sdcard;
        File copy = write("photos/photo.jpg", "same photo");
        DuplicateFileActivity screen = openScanned();
        ListView list = (ListView) screen.findViewById(R.id.dfs_all_in_lv);
        assertEquals(3, list.getAdapter().getCount());
        // Order in the group is not fixed, so the copy's position is found first.
        int position = ((FileRecord) list.getAdapter().getItem(1)).getFilePath().equals(copy.getPath()) ? 1 : 2;
        assertEquals(copy.getPath(), ((FileRecord) list.getAdapter().getItem(position)).getFilePath());
        clickCell(list, position, R.id.dfs_view_item_cell_info);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        // Opening a file leaves the screen running.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theKeepOneRuleHoldsAfterADelete() throws Exception {
        File a = write("a.pdf", "same document");
        File b = write("b.pdf", "same document");
        File c = write("c.pdf", "same document");
        DuplicateFileActivity screen = openScanned();
        ListView list = (ListView) screen.findViewById(R.id.dfs_all_in_lv);
        // Unchecks the third row, so delete removes only the second file; two copies remain and
        // their group still fills three rows.
        clickCell(list, 3, R.id.dfs_view_item_cell_selected);
        screen.findViewById(R.id.dfs_all_in_delete).performClick();
        assertEquals(2, countExisting(a, b, c));
        assertEquals(3, list.getAdapter().getCount());

        // After the two clicks the second row stays unchecked with the keep-one toast, and delete
        // then removes exactly one file.
        clickCell(list, 1, R.id.dfs_view_item_cell_selected);
        clickCell(list, 2, R.id.dfs_view_item_cell_selected);
        assertFalse(((FileRecord) list.getAdapter().getItem(2)).isChecked());
        assertEquals("Keep at least one file of each group", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.dfs_all_in_delete).performClick();
        assertEquals(1, countExisting(a, b, c));
    }

    private static int countExisting(File... files) {
        int count = 0;
        for (File file : files) if (file.exists()) count++;
        return count;
    }
}
