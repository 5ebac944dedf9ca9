/*
 * Shows duplicate document files grouped by match, with one header row per group followed by its
 * files, and deletes the copies the user selects. setData builds the rows from the scan map,
 * preselects all but the first file of each group and posts a message that updates the button. Row
 * taps add or remove files in a selection map and rewrite the delete button's count and size.
 * Deleting walks that map, removing each file from disk, from the rows and from
 * DuplicateFileDatabase. items stays unset until setData runs.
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
import com.talmelor.antivirus.duplicatefiles.DuplicateFileDatabase;
import com.talmelor.antivirus.duplicatefiles.DuplicateScanner;
import com.talmelor.antivirus.duplicatefiles.FileRecord;
import com.talmelor.antivirus.duplicatefiles.ViewsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DfsDocView extends FrameLayout {

	private View rootView;
	private Context context;
	
	private ViewGroup container;
	
	private ListView listView;
	private ViewsAdapter adapter;
	private Button deleteButton;
	
	private List<FileRecord> items;
	/**
	 * Current selection keyed by getPathMd5(); a record whose hash is already present replaces the
	 * earlier one.
	 */
	private Map<String, FileRecord> selected = new HashMap<String, FileRecord>();
	private Pair<String, String> summary;
	private DuplicateScanner selectionHelper;
	private final int selectionMode = 1;
	private DfsDocView.DocSummaryHandler summaryHandler;
	
	private ViewsAdapter.OnItemClickListener itemClickListener = new ViewsAdapter.OnItemClickListener() {

		@Override
		public void onClick(View v, int position) {
			FileRecord item = items.get(position);
			
			if (item == null) {
				return;
			}
 			
			// Toggled first so isGroupFullyChecked judges the group with this tick applied; a
			// refused tick is flipped back below.
			item.setChecked(!item.isChecked());
			
			if (item.isChecked()) {
				// If the group counts as fully ticked with this file, the tick is reverted and a
				// toast is shown; otherwise the file joins the selection.
				if (selectionHelper.isGroupFullyChecked(items, item.getGroupIndex(), item.getGroupCount())) {
					item.setChecked(!item.isChecked());
					Toast.makeText(context, context.getResources().getString(R.string.dfs_not_whole_group), Toast.LENGTH_SHORT).show();
				} else {
					selected.put(item.getPathMd5(), item);
				}
			} else {
				if (selected.containsKey(item.getPathMd5())) {
					selected.remove(item.getPathMd5());
				}
			}
			
			// Recomputed over the full selection on every tap, not adjusted by the one changed
			// row.
			Pair<String, String> summary = selectionHelper.summarize(selected);
			
			deleteButton.setText(String.format("%s (%s, %s)", context.getResources().getString(R.string.delete), summary.first, summary.second));
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onInfoClick(View v, int position) {
			
			FileRecord item = items.get(position);
			
			// The info action opens the row's file by path without touching its tick.
			FileOpener.openFile(context, item.getFilePath());
			
		}
	};
	
	public DfsDocView(Context context) {
		super(context);
		
		this.context = context;
		
		initView();
	}
	
	public DfsDocView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		initView();
	}

	public DfsDocView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		
		initView();
	}
	
	/**
	 * Each group with at least two files becomes a header row plus its file rows, tagged with view
	 * type 1, a group index counted from 1 and the group size. For example, one group of 4 files
	 * gives 5 rows with 3 files selected. An exception stops the build and returns the rows added
	 * so far.
	 */
	private List<FileRecord> buildGroups(HashMap<Integer, ArrayList<FileRecord>> source) {
		List<FileRecord> list = new ArrayList<FileRecord>();
		
		selected.clear();
		
		try {
			
			int headerCount = 0;
			
			for (Map.Entry<Integer, ArrayList<FileRecord>> group : source.entrySet()) {

				if (group.getValue().size() > 1) {
					headerCount += 1;
					// group header row
					list.add(new FileRecord(0, headerCount, group.getValue().size()));
					
					for (int index = 0; index < group.getValue().size(); index += 1) {
						FileRecord record = group.getValue().get(index);
						record.setViewType(1);
						record.setGroupIndex(headerCount);
						record.setGroupCount(group.getValue().size());
						
						// every file but the first of a group is preselected
						if (index <= 0) {
							record.setChecked(false);
						} else {
							record.setChecked(true);
							selected.put(record.getPathMd5(), record);
						}
						
						list.add(record);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	private void initView() {
		
		container = this;
		// Inflated straight into this FrameLayout, so the list and button are found under
		// rootView.
		rootView = View.inflate(context, R.layout.tools_dfs_view_doc_in, container);
		listView = (ListView)rootView.findViewById(R.id.dfs_doc_in_lv);
		adapter = new ViewsAdapter(context);
		adapter.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		
		deleteButton = (Button)rootView.findViewById(R.id.dfs_doc_in_delete);
		deleteButton.setOnClickListener(deleteClickListener);
		
		selectionHelper = new DuplicateScanner();
		
		summaryHandler = new DfsDocView.DocSummaryHandler();
		
	}
	
	/**
	 * Replaces all rows and rebuilds the selection, then sends the summary to the handler for the
	 * button update.
	 */
	public void setData(HashMap<Integer, ArrayList<FileRecord>> source) {
		
		this.items = buildGroups(source);
		this.adapter.setItems(this.items);
		this.summary = selectionHelper.summarize(selected);
		
		Message msg = Message.obtain();
		msg.what = DocSummaryHandler.UPDATE_SUMMARY_VIEW;
		summaryHandler.sendMessage(msg);
	}
	
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			try {
				
				// An empty selection shows a toast and returns before any file is touched.
				if (selected.size() == 0) {
					Toast.makeText(context, getResources().getString(R.string.dfs_select_at_least_one), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (items.size() == 0) {
					return;
				}
				
				Iterator<Map.Entry<String, FileRecord>> it = selected.entrySet().iterator();

				while (it.hasNext()) {
					
					FileRecord element = it.next().getValue();
					
					if (element == null) {
						continue;
					}
					
					// A file is removed from disk first, then from the row list by equals, then
					// from the database.
					FileDeleteUtil.deleteFileByPath(context, element.getFilePath());
					if (items.contains(element)) {
						items.remove(element);
					}
					DuplicateFileDatabase.getInstance().deleteRecord(element);
				}
				
				// Called once after the loop on the remaining rows.
				selectionHelper.filterSmallGroups(items);
				selected.clear();
				
				// Resets the label to a zero count and zero size to match the cleared selection.
				deleteButton.setText(String.format("%s (%s, %s)", context.getResources().getString(R.string.delete), "0", SizeFormatter.makeSizeToString(0L)));
				adapter.notifyDataSetChanged();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
	};
	
	/**
	 * Writes the label from the summary field that setData stored just before sending the message,
	 * then refreshes the list.
	 */
	@SuppressLint("HandlerLeak")
	private class DocSummaryHandler extends Handler {

		private static final int UPDATE_SUMMARY_VIEW = 0x01;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_SUMMARY_VIEW:
					deleteButton.setText(String.format("%s (%s, %s)", context.getResources().getString(R.string.delete), summary.first, summary.second));
					adapter.notifyDataSetChanged();
				break;
			}
		}
		
	}
}
