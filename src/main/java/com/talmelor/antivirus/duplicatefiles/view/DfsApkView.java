/*
 * Lists duplicate files grouped under header rows, in its own layout, with a delete button
 * labelled by a summary of the selection. setData turns the scanner's map into the flat items
 * list, checks every file after the first in each group, and lets UpdateHandler draw the label and
 * refresh the adapter on a later message. A tap toggles a file and reverts the toggle when
 * DuplicateScanner reports the group fully checked; delete removes the selected files from disk,
 * the list and DuplicateFileDatabase. All handlers share items and selectedItems, which exist only
 * after setData.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DfsApkView extends FrameLayout {

    private View rootView;
    private ViewGroup container;
    private Context context;

    private ListView listView;
    private Button deleteButton;
    private ViewsAdapter adapter;
    private List<FileRecord> items;

    private DuplicateScanner summarizer;
    /**
     * Written by setData right before posting the update message, then read by UpdateHandler.
     */
    private Pair<String, String> summary;
    /**
     * Holds the checked file records, keyed by getPathMd5, so equal keys overwrite each other;
     * summarize and the delete loop both read it.
     */
    private Map<String, FileRecord> selectedItems = new HashMap<>();

    private UpdateHandler updateHandler;
    private final int viewType = 1;

    public DfsApkView(Context context) {
        super(context);
        this.context = context;
        // this.context is used by initViews for inflation, so it is set before the call.
        initViews();
    }

    public DfsApkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DfsApkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Positions come from the adapter, which was given this same items list, so they index items
     * directly.
     */
    private ViewsAdapter.OnItemClickListener itemClickListener = new ViewsAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            FileRecord record = items.get(position);
            if(record!=null) {
                // The toggle happens first, so the group check below counts this record as already
                // checked.
                record.setChecked(!record.isChecked());
                if (record.isChecked()) {
                    //undo the check when the scanner rejects it for this group
                    boolean result = summarizer.isGroupFullyChecked(items, record.getGroupIndex(), record.getGroupCount());
                    // When the group would be fully checked, the record is unchecked again, a
                    // toast appears, and the selection map stays as it was.
                    if (result) {
                        record.setChecked(!record.isChecked());
                        Toast.makeText(context,
                                context.getResources().getString(R.string.dfs_not_whole_group),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        selectedItems.put(record.getPathMd5(), record);
                    }
                } else {
                    // On uncheck, the record leaves the selection by its path key; the containsKey
                    // guard only avoids removing an absent key.
                    if (selectedItems.containsKey(record.getPathMd5()))
                        selectedItems.remove(record.getPathMd5());
                }
                // After any toggle, reverted or not, the label is rebuilt from the full selection
                // as "label (first, second)".
                Pair<String, String> pair = summarizer.summarize(selectedItems);
                deleteButton.setText(String.format("%s (%s, %s)",
                        context.getResources().getString(R.string.delete),
                        pair.first, pair.second));
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onInfoClick(View view, int position) {
            // Only opens the file through FileOpener; selection is not touched.
            FileRecord record = items.get(position);
            FileOpener.openFile(context, record.getFilePath());
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // With nothing selected, a toast is shown and no file is deleted.
                if (selectedItems.size() == 0) {
                    Toast.makeText(context,
                            getResources().getString(R.string.dfs_select_at_least_one),
                            Toast.LENGTH_SHORT).show();
                } else if (items.size() != 0) {
                    // The loop iterates the selection map, so removing records from items inside
                    // it is allowed; the map is cleared only after the loop.
                    Iterator<Map.Entry<String, FileRecord>> iterator = selectedItems.entrySet().iterator();
                    for(; iterator.hasNext();) {
                        Map.Entry<String, FileRecord> entry = iterator.next();
                        FileRecord record = entry.getValue();
                        if(record!=null) {
                            // For each record: delete on disk, remove from items by equals, then
                            // delete from the database; a thrown exception ends the loop early and
                            // skips the cleanup below.
                            FileDeleteUtil.deleteFileByPath(context, record.getFilePath());
                            if (items.contains(record)) {
                                items.remove(record);
                            }
                            DuplicateFileDatabase.getInstance().deleteRecord(record);
                        }
                    }
                    // The scanner's filterSmallGroups receives the updated list before the
                    // selection is cleared and the adapter refreshed.
                    summarizer.filterSmallGroups(items);
                    selectedItems.clear();
                    // Resets the label to "0" and SizeFormatter's text for 0L instead of
                    // summarizing the now-empty selection.
                    deleteButton.setText(String.format("%s (%s, %s)",
                            context.getResources().getString(R.string.delete),
                            "0", SizeFormatter.makeSizeToString(0L)));
                    adapter.notifyDataSetChanged();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Produces the flat row list: for each group of at least two files, a header FileRecord(0,
     * groupIndex, size), then its files. Numbering starts at 1, follows HashMap iteration order,
     * and skips single-file groups. Example: {3:[x], 5:[p,q]} yields [header(1,2), p, q], with p
     * unchecked and q selected.
     */
    private List<FileRecord> buildGroups(HashMap<Integer, ArrayList<FileRecord>> data) {
        List<FileRecord> result = new ArrayList<>();
        // The previous selection is dropped since the loop below re-creates all default
        // selections.
        selectedItems.clear();
        try {
            int groupIndex = 0;
            for (Iterator<Map.Entry<Integer, ArrayList<FileRecord>>> iterator = data.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Integer, ArrayList<FileRecord>> entry = iterator.next();
                if (entry.getValue().size() > 1) { //at least 2 files
                    groupIndex++;
                    //group header row
                    result.add(new FileRecord(0, groupIndex, entry.getValue().size()));
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        FileRecord record = entry.getValue().get(i);
                        // The view type, group index and group size set here are what
                        // isGroupFullyChecked later receives from the click handler.
                        record.setViewType(1);
                        record.setGroupIndex(groupIndex);
                        record.setGroupCount(entry.getValue().size());
                        if (i == 0)
                            record.setChecked(false); //the first in group not selected by default
                        else {
                            record.setChecked(true); //other files default to select
                            selectedItems.put(record.getPathMd5(), record);
                        }
                        result.add(record);
                    }
                }
            }
        } catch (Exception e) {
            // If an exception occurs, it is logged and the partly built list is returned.
            e.printStackTrace();
        }
        return result;
    }

    private void initViews() {
        container = this;
        // Inflates into this view, so rootView is this FrameLayout and the finds below search what
        // was just added.
        rootView = View.inflate(context, R.layout.tools_dfs_view_apk_in, container);
        listView = (ListView) rootView.findViewById(R.id.dfs_apk_in_lv);
        adapter = new ViewsAdapter(context);
        adapter.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);

        deleteButton = (Button) rootView.findViewById(R.id.dfs_apk_in_delete);
        // No setText here, so the label is first written when UpdateHandler handles setData's
        // message.
        deleteButton.setOnClickListener(deleteClickListener);
        summarizer = new DuplicateScanner();
        // Handler's no-argument constructor ties it to the Looper of the thread that runs
        // initViews.
        updateHandler = new UpdateHandler();
    }

    /**
     * Items and selection are rebuilt at once, while the label and list refresh happen later, when
     * the posted message is handled.
     */
    public void setData(HashMap<Integer, ArrayList<FileRecord>> data) {
        items = buildGroups(data);
        adapter.setItems(items);
        summary = summarizer.summarize(selectedItems);
        Message msg = Message.obtain();
        msg.what = 1;
        updateHandler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose what is not 1 match no case and are ignored.
            switch (msg.what) {
                case 1: {
                    deleteButton.setText(String.format("%s (%s, %s)",
                            context.getResources().getString(R.string.delete),
                            summary.first, summary.second));
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
