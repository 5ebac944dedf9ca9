/*
 * Shows groups of duplicate image files as one flat list of header and file rows, lets the user
 * tick copies to delete, and deletes them. setData flattens the groups through buildGroups, which
 * pre-ticks every file but the first in each group, then posts a message so the handler writes the
 * selection's count and size onto the delete button. Row clicks toggle a file's tick and refresh
 * that label, and the delete button removes each ticked file from storage, from the list and from
 * the database. items and selectedItems are shared by all of these paths, and items stays null
 * until setData has run.
 */
package com.talmelor.antivirus.duplicatefiles.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.FileDeleteUtil;
import com.talmelor.antivirus.aisecurity.util.FileOpener;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.duplicatefiles.ViewsAdapter;
import com.talmelor.antivirus.duplicatefiles.DuplicateFileDatabase;
import com.talmelor.antivirus.duplicatefiles.FileRecord;
import com.talmelor.antivirus.duplicatefiles.DuplicateScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Image list component of the duplicate files views.
 * (Includes the delete button with count and size of the selection)
 */
public class DfsImageView extends FrameLayout {
    /**
     * Kept for resource strings, toasts and the file open and delete helpers.
     */
    private Context context;
    private View contentView;
    private ViewGroup container;

    private ListView listView;                  // The list of all image files.
    private Button deleteButton;                // Deletes the selected files.

    private ViewsAdapter adapter;               // Adapter of the list with group & item.
    /**
     * The same list object is handed to the adapter, so removals here show up after
     * notifyDataSetChanged.
     */
    private List<FileRecord> items;             // Group headers and items in one flat list.
    private DuplicateScanner selector;          // Used to summarize, check and filter groups.

    private ImageViewRefreshHandler refreshHandler;         // Refresh on-start & on-going
    private Pair<String, String> selectionSummary;          // "File count, Total sizes" of all checked to-be-deleted files.
    /**
     * Keyed by the record's path MD5, so one file is counted once however often it is ticked. It
     * is filled by buildGroups and row clicks, and emptied after a delete.
     */
    private Map<String, FileRecord> selectedItems = new HashMap<String, FileRecord>();

    private final int viewType = 1;      // Type of the rows.

    private ViewsAdapter.OnItemClickListener itemClickListener = new ViewsAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            // position counts header rows too, because headers and files share this list.
            FileRecord o = items.get(position);
            if (o == null) {
                return;
            }

            // The tick is flipped first so the selector sees the group as it would be after this
            // click.
            o.setChecked(!(o.isChecked()));
            if (o.isChecked()) {
                // Can not delete the whole group!!!
                if (selector.isGroupFullyChecked(items, o.getGroupIndex(), o.getGroupCount())) {
                    // If the selector reports the whole group ticked after the flip, the flip is
                    // undone and a toast is shown, so the row stays unselected.
                    o.setChecked(!(o.isChecked()));
                    Toast.makeText(context, context.getResources().getString(R.string.dfs_not_whole_group), Toast.LENGTH_SHORT).show();
                } else {
                    selectedItems.put(o.getPathMd5(), o);
                }
            } else {
                // Unticking a file drops it from the selection that the next delete will act on.
                if (selectedItems.containsKey(o.getPathMd5())) {
                    selectedItems.remove(o.getPathMd5());
                }
            }

            // Refresh the delete button
            Pair<String, String> v = selector.summarize(selectedItems);
            // The label reads as the delete string followed by the selection's count and total
            // size, both taken from summarize.
            String order = String.format("%s (%s, %s)", context.getResources().getString(R.string.delete), v.first, v.second);
            deleteButton.setText(order);

            // Redraws the rows so the changed tick, or the reverted one, shows.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onInfoClick(View view, int position) {
            FileRecord o = items.get(position);
            // The info action opens the row's file with FileOpener instead of toggling it.
            FileOpener.openFile(context, o.getFilePath());
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // With nothing ticked, only a toast is shown and no file is touched.
                if (selectedItems.size() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.dfs_select_at_least_one), Toast.LENGTH_SHORT).show();
                } else {
                    if (items.size() == 0) {
                        return;
                    }
                    FileRecord first;
                    // For each selected record, the file on disk goes first, then the list row,
                    // then the database record.
                    for (Map.Entry<String, FileRecord> entry : selectedItems.entrySet()) {
                        first = entry.getValue();
                        if (first == null) {
                            continue;
                        }
                        FileDeleteUtil.deleteFileByPath(context, first.getFilePath());
                        if (items.contains(first)) {
                            items.remove(first);
                        }
                        DuplicateFileDatabase.getInstance().deleteRecord(first);
                    }

                    // The shrunken list is passed to filterSmallGroups. Its return value is not
                    // used, so any change it makes must be made to items itself.
                    selector.filterSmallGroups(items);

                    // Refresh things
                    selectedItems.clear();

                    // The label is reset to a count of 0 and a formatted zero size rather than
                    // recomputed, since the selection was just cleared.
                    String order = String.format("%s (%s, %s)", context.getResources().getString(R.string.delete),
                            "0", SizeFormatter.makeSizeToString(0L));
                    deleteButton.setText(order);

                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // If an exception is thrown partway through, files already deleted stay gone while
                // selectedItems is not cleared.
                e.printStackTrace();
            }
        }
    };

    /**
     * Each constructor stores context before initViews, because initViews inflates the layout with
     * it.
     */
    public DfsImageView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DfsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DfsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * To make the two dimension sections to a one dimension list.
     */
    private List<FileRecord> buildGroups(HashMap<Integer, ArrayList<FileRecord>> cycles) {
        // Clearing first makes the new selection hold only what this call ticks.
        List<FileRecord> groups = new ArrayList<FileRecord>();

        // Clear
        selectedItems.clear();
        
        try {
            int groupIndex = 0;
            // Group numbers follow the HashMap's iteration order, not the order of its keys.
            for (Map.Entry<Integer, ArrayList<FileRecord>> entry : cycles.entrySet()) {
                // Groups with a single file are skipped. For example, {7:[a,b,c], 9:[d]} gives
                // header 1 with count 3, then a, b and c, while d is dropped.
                if (entry.getValue().size() > 1) {
                    // The header row records the group's number and size for the adapter.
                    groupIndex = groupIndex + 1;
                    // Header row of the group
                    groups.add(new FileRecord(0, groupIndex, entry.getValue().size()));

                    for (int i=0; i<entry.getValue().size(); i++) {
                        FileRecord item = entry.getValue().get(i);
                        item.setViewType(1);
                        item.setGroupIndex(groupIndex);
                        // Every file row carries its group number and size, which
                        // isGroupFullyChecked reads back.
                        item.setGroupCount(entry.getValue().size());
                        // Deselect the first item of each group.
                        if (i == 0) {
                            // The first file stays unticked and the rest are ticked and selected,
                            // so a group of 3 starts with 2 files marked for deletion.
                            item.setChecked(false);
                        } else {
                            item.setChecked(true);
                            selectedItems.put(item.getPathMd5(), item);
                        }
                        groups.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            // On an exception, the rows built so far are still returned.
            ex.printStackTrace();
        }

        return groups;
    }

    /**
     * To initialize the first screen views.
     */
    private void initViews() {
        // Because the container is this view, inflate attaches the layout directly inside this
        // FrameLayout.
        container = this;

        // 1. Build the main list - tools_dfs_view_image_in
        contentView = inflate(context, R.layout.tools_dfs_view_image_in, container);
        listView = (ListView) contentView.findViewById(R.id.dfs_image_in_lv);
        adapter = new ViewsAdapter(context);
        adapter.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);

        // 2. "Delete" button bar & clickListener
        deleteButton = (Button) contentView.findViewById(R.id.dfs_image_in_delete);
        deleteButton.setOnClickListener(deleteClickListener);

        // 3. Duplicate files selector
        selector = new DuplicateScanner();

        // 4. Refresh handler
        refreshHandler = new ImageViewRefreshHandler();
    }

    /**
     * Sets the duplicate groups to show and refreshes the delete button.
     */
    public void setData(HashMap<Integer, ArrayList<FileRecord>> cycles) {
        // Build the list, and check the whole summary of the selected items.
        items = buildGroups(cycles);
        adapter.setItems(items);
        // Stored in a field so the handler can read it when the message arrives.
        selectionSummary = selector.summarize(selectedItems);

        // The button is refreshed through the handler, which runs on the looper of the thread that
        // created it in initViews.
        Message msg = Message.obtain();
        msg.what = 1;
        refreshHandler.sendMessage(msg);
    }


    /**
     * Refresh/Update view
     */
    @SuppressLint("HandlerLeak")
    private class ImageViewRefreshHandler extends Handler {
        /**
         * Only what == 1 acts: it writes the stored summary onto the button and redraws the list.
         * Other codes are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Refresh the delete button
                    String order = String.format("%s (%s, %s)", context.getResources().getString(R.string.delete),
                            String.valueOf(selectionSummary.first), selectionSummary.second);
                    deleteButton.setText(order);

                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
