/*
 * Shows groups of duplicate video files with the same flow as the image view, using its own layout
 * and view ids. setData flattens the map through buildGroups, pre-ticking all but the first file
 * of each group, and posts a message whose handler shows the selection's count and size on the
 * delete button. Row clicks toggle ticks, and the delete click removes the ticked files from
 * storage, the list and the database. items is null until setData runs, and the click listeners
 * read it.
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
 * Video list component of the duplicate files views.
 * (Includes the delete button with count and size of the selection)
 */
public class DfsVideoView extends FrameLayout {
    /**
     * Used for resource strings, toasts and the file open and delete helpers.
     */
    private Context context;
    private View contentView;
    private ViewGroup container;

    private ListView listView;                    // The list of all video files.
    private Button deleteButton;                // Deletes the selected files.

    private ViewsAdapter adapter;                // Adapter of the list with group & item.
    /**
     * Handed to the adapter as the same object, so removing rows here changes what is drawn after
     * a refresh.
     */
    private List<FileRecord> items;                // Group headers and items in one flat list.
    private DuplicateScanner selector;            // Used to summarize, check and filter groups.

    private VideoViewRefreshHandler refreshHandler;            // Refresh on-start & on-going
    private Pair<String, String> selectionSummary;            // "File count, Total sizes" of all checked to-be-deleted files.
    /**
     * Selected records keyed by path MD5. The map is filled by buildGroups and row clicks, and
     * cleared after a delete.
     */
    private Map<String, FileRecord> selectedItems = new HashMap<String, FileRecord>();

    private final int viewType = 1;      // Type of the rows.

    // Handle the clicks of sub rows
    private ViewsAdapter.OnItemClickListener itemClickListener = new ViewsAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            // The index includes header rows, since headers and files share one list.
            FileRecord o = items.get(position);
            if (o == null) {
                return;
            }

            // Flipping before the check lets the selector judge the group in its would-be state.
            o.setChecked(!(o.isChecked()));
            if (o.isChecked()) {
                // Can not delete the whole group!!!
                if (selector.isGroupFullyChecked(items, o.getGroupIndex(), o.getGroupCount())) {
                    // When the selector finds the whole group ticked after the flip, it is
                    // reverted with a toast, so the file stays unselected.
                    o.setChecked(!(o.isChecked()));
                    Toast.makeText(context, context.getResources().getString(R.string.dfs_not_whole_group), Toast.LENGTH_SHORT).show();
                } else {
                    selectedItems.put(o.getPathMd5(), o);
                }
            } else {
                // An unticked file leaves the selection the next delete acts on.
                if (selectedItems.containsKey(o.getPathMd5())) {
                    selectedItems.remove(o.getPathMd5());
                }
            }

            // Refresh the delete button
            Pair<String, String> v = selector.summarize(selectedItems);
            // The label is built from the delete string plus summarize's count and formatted size.
            String order = String.format("%s (%s, %s)", context.getResources().getString(R.string.delete), v.first, v.second);
            deleteButton.setText(order);

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onInfoClick(View view, int position) {
            FileRecord o = items.get(position);
            // Opens the file with FileOpener rather than changing its tick.
            FileOpener.openFile(context, o.getFilePath());
        }
    };

    // Click on "Delete"
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (selectedItems.size() == 0) {
                    // An empty selection only produces a toast.
                    Toast.makeText(context, getResources().getString(R.string.dfs_select_at_least_one), Toast.LENGTH_SHORT).show();
                } else {
                    if (items.size() == 0) {
                        return;
                    }

                    FileRecord first;
                    // Each selected file is deleted from disk, then removed from the list, then
                    // removed from the database.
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

                    // The return value of filterSmallGroups is ignored, so any pruning must happen
                    // on items itself.
                    selector.filterSmallGroups(items);

                    // Refresh things
                    selectedItems.clear();
                    // The label is reset to a zero count and size because the selection is now
                    // empty.
                    String order = String.format("%s (%s, %s)", context.getResources().getString(R.string.delete),
                            "0", SizeFormatter.makeSizeToString(0L));
                    deleteButton.setText(order);

                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // An exception midway leaves the earlier files deleted and the selection
                // uncleared.
                e.printStackTrace();
            }
        }
    };

    /**
     * context is set before initViews, which needs it to inflate the layout.
     */
    public DfsVideoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DfsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DfsVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * To make the two dimension sections to a one dimension list.
     */
    private List<FileRecord> buildGroups(HashMap<Integer, ArrayList<FileRecord>> cycles) {
        // The selection is rebuilt from scratch for each new data set.
        List<FileRecord> groups = new ArrayList<FileRecord>();

        // Clear
        selectedItems.clear();
        
        try {
            int groupIndex = 0;
            // Groups are numbered in the HashMap's iteration order.
            for (Map.Entry<Integer, ArrayList<FileRecord>> entry : cycles.entrySet()) {
                // A group of one file has no duplicate and is left out. For example, {2:[x,y],
                // 5:[z]} yields header 1 with count 2, then x and y.
                if (entry.getValue().size() > 1) {
                    // Each kept group gets the next number and a header row that carries that
                    // number and its size.
                    groupIndex = groupIndex + 1;
                    // Header row of the group
                    groups.add(new FileRecord(0, groupIndex, entry.getValue().size()));

                    for (int i=0; i<entry.getValue().size(); i++) {
                        FileRecord item = entry.getValue().get(i);
                        item.setViewType(1);
                        item.setGroupIndex(groupIndex);
                        // Group number and size are stored on each file row for
                        // isGroupFullyChecked to use.
                        item.setGroupCount(entry.getValue().size());
                        // Deselect the first item of each group.
                        if (i == 0) {
                            // The first copy stays unticked and the others are ticked and
                            // selected, so a group of 4 begins with 3 files marked for deletion.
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
            // Rows built before an exception are still returned.
            ex.printStackTrace();
        }

        return groups;
    }

    /**
     * To initialize the first screen views.
     */
    private void initViews() {
        // inflate attaches the layout straight into this FrameLayout.
        container = this;

        // 1. Build the main list - tools_dfs_view_video_in
        contentView = inflate(context, R.layout.tools_dfs_view_video_in, container);
        listView = (ListView) contentView.findViewById(R.id.dfs_video_in_lv);
        adapter = new ViewsAdapter(context);
        adapter.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);

        // 2. "Delete" button bar & clickListener
        deleteButton = (Button) contentView.findViewById(R.id.dfs_video_in_delete);
        deleteButton.setOnClickListener(deleteClickListener);

        // 3. Duplicate files selector
        selector = new DuplicateScanner();

        // 4. Refresh handler
        refreshHandler = new VideoViewRefreshHandler();
    }

    /**
     * Sets the duplicate groups to show and refreshes the delete button.
     */
    public void setData(HashMap<Integer, ArrayList<FileRecord>> cycles) {
        // Build the list and the whole summary of the selected items.
        items = buildGroups(cycles);
        adapter.setItems(items);
        // Kept in a field for the handler to read when it processes the message.
        selectionSummary = selector.summarize(selectedItems);

        // Posted through the handler, so the button updates on the looper of the thread that built
        // the view.
        Message msg = Message.obtain();
        msg.what = 1;
        refreshHandler.sendMessage(msg);
    }


    /**
     * Refresh/Update view
     */
    @SuppressLint("HandlerLeak")
    private class VideoViewRefreshHandler extends Handler {
        /**
         * what == 1 writes the stored summary onto the button and redraws the list. Any other code
         * does nothing.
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
