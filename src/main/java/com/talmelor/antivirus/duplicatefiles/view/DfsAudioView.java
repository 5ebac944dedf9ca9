/*
 * Shows duplicate audio files as a list of groups and lets the user pick and delete copies.
 * setData turns the scan result map into a flat row list and preselects every file but the first
 * of each group. Taps update a shared selection map and the delete button's summary text. The
 * delete button removes each selected file from disk, the row list and the DuplicateFileDatabase.
 * setData must be called before any tap or delete, since items is only filled there.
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

public class DfsAudioView extends FrameLayout {
	
	private View rootView;
	private Context context;
	
	private ViewGroup container;
	
	private ListView listView;
	private ViewsAdapter adapter;
	private Button deleteButton;
	
	private List<FileRecord> items;
	/**
	 * Selected rows keyed by getPathMd5(), so two records with the same hash take one slot;
	 * buildGroups, row taps and the delete handler all read and change this map.
	 */
	private Map<String, FileRecord> selected = new HashMap<String, FileRecord>();
	private Pair<String, String> summary;
	/**
	 * Provides the group check on tap, the count and size summary for the button, and the trimming
	 * of the list after a delete.
	 */
	private DuplicateScanner selectionHelper;
	private final int selectionMode = 1;
	private DfsAudioView.AudioSummaryHandler summaryHandler;
	
	private ViewsAdapter.OnItemClickListener itemClickListener = new ViewsAdapter.OnItemClickListener() {

		@Override
		public void onClick(View v, int position) {
			FileRecord item = items.get(position);
			
			if (item == null) {
				return;
			}
 			
			// The state is flipped before the group check so the check sees the new tick; if the
			// check fails, the next branch flips it back.
			item.setChecked(!item.isChecked());
			
			if (item.isChecked()) {
				// When isGroupFullyChecked reports true for this file's group after the tick, the
				// tick is undone and a toast is shown instead of adding the file to the selection.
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
			
			// The summary is rebuilt from the whole selection map on each tap; this local hides
			// the field that setData fills.
			Pair<String, String> summary = selectionHelper.summarize(selected);
			
			// The label reads "<delete> (first, second)"; the delete handler resets it to "0" and
			// a zero size in the same slots.
			deleteButton.setText(String.format("%s (%s, %s)", context.getResources().getString(R.string.delete), summary.first, summary.second));
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onInfoClick(View v, int position) {
			
			FileRecord item = items.get(position);
			
			// Opens the tapped row's file by its path; the selection is left unchanged.
			FileOpener.openFile(context, item.getFilePath());
			
		}
	};
	
	public DfsAudioView(Context context) {
		super(context);
		
		this.context = context;
		
		// Each constructor stores the context before initView, because initView inflates and
		// builds the adapter with it.
		initView();
	}
	
	public DfsAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		initView();
	}

	public DfsAudioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		
		initView();
	}
	
	/**
	 * Flattens the groups into rows, one header then that group's files, and rebuilds the
	 * selection as it goes. For example, groups of 3 and 2 files give 7 rows with group indexes 1
	 * and 2 and three preselected files. Groups come in the map's iteration order, and any
	 * exception leaves the rows built so far.
	 */
	private List<FileRecord> buildGroups(HashMap<Integer, ArrayList<FileRecord>> source) {
		List<FileRecord> list = new ArrayList<FileRecord>();
		
		selected.clear();
		
		try {
			
			int headerCount = 0;
			
			for (Map.Entry<Integer, ArrayList<FileRecord>> group : source.entrySet()) {

				// A group with one file has no duplicate, so it gets neither a header nor rows.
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
							// Preselected files go into the map too, so the first summary and a
							// delete without any taps already include them.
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
		// Inflating with this as parent attaches the layout's children to this view, so the list
		// and button are found under rootView.
		rootView = View.inflate(context, R.layout.tools_dfs_view_audio_in, container);
		listView = (ListView)rootView.findViewById(R.id.dfs_audio_in_lv);
		adapter = new ViewsAdapter(context);
		adapter.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		
		deleteButton = (Button)rootView.findViewById(R.id.dfs_audio_in_delete);
		deleteButton.setOnClickListener(deleteClickListener);
		
		selectionHelper = new DuplicateScanner();
		
		summaryHandler = new DfsAudioView.AudioSummaryHandler();
		
		
	}
	
	public void setData(HashMap<Integer, ArrayList<FileRecord>> source) {
		
		// buildGroups clears and refills the selection before summarize reads it on the next
		// lines.
		this.items = buildGroups(source);
		this.adapter.setItems(this.items);
		this.summary = selectionHelper.summarize(selected);
		
		// The button text and list refresh run when the handler handles this message, on the
		// looper of the thread that built the view.
		Message msg = Message.obtain();
		msg.what = AudioSummaryHandler.UPDATE_SUMMARY_VIEW;
		summaryHandler.sendMessage(msg);
	}
	
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			try {
				
				// With nothing selected, only a toast is shown and nothing is deleted.
				if (selected.size() == 0) {
					Toast.makeText(context, getResources().getString(R.string.dfs_select_at_least_one), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (items.size() == 0) {
					return;
				}
				
				// The loop only reads the selection map; it is cleared after the loop.
				Iterator<Map.Entry<String, FileRecord>> it = selected.entrySet().iterator();

				while (it.hasNext()) {
					
					FileRecord element = it.next().getValue();
					
					if (element == null) {
						continue;
					}
					
					// Each file is deleted from disk, then its row is dropped from the list, then
					// its database record is removed.
					FileDeleteUtil.deleteFileByPath(context, element.getFilePath());
					if (items.contains(element)) {
						items.remove(element);
					}
					DuplicateFileDatabase.getInstance().deleteRecord(element);
				}
				
				// The remaining rows are handed to filterSmallGroups after all removals.
				selectionHelper.filterSmallGroups(items);
				selected.clear();
				deleteButton.setText(String.format("%s (%s, %s)", context.getResources().getString(R.string.delete), "0", SizeFormatter.makeSizeToString(0L)));
				adapter.notifyDataSetChanged();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
	};
	
	/**
	 * Redraws the button label and list from the summary field that setData stores just before
	 * posting the message.
	 */
	@SuppressLint("HandlerLeak")
	private class AudioSummaryHandler extends Handler {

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
