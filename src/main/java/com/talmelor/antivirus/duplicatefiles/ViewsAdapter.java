/*
 * List adapter that draws a flat list of FileRecord items as two kinds of row, chosen by each
 * item's view type. Type 0 is a group header showing the group index. Type 1 is a file cell with
 * name, path, a check mark and a type icon. Image and video cells load thumbnails with Glide at
 * 120 by 120; the other types use fixed drawables. Taps on the check mark and the info area go to
 * an optional listener, along with the row position.
 */
package com.talmelor.antivirus.duplicatefiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class ViewsAdapter extends BaseAdapter {
	
	/**
	 * onClick is for the check mark and onInfoClick is for the info area. Both receive the row's
	 * position in items.
	 */
	public static interface OnItemClickListener {

	    void onClick(View view, int position);
	    
	    void onInfoClick(View view, int position);
	    
	}

	public ViewsAdapter(Context context) {
	        this.context = context;
	        this.inflater = LayoutInflater.from(context);
	}
	 
	@Override
	public int getCount() {
	        // A null list counts as empty, so the adapter can be attached to a list before
	        // setItems is called.
	        return items == null ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position) {
	        return items.get(position);
	}
	 
	@Override
	public long getItemId(int position) {
	        // The id is the position, so ids shift whenever the list changes.
	        return position;
	}
	 
	@Override
	public boolean areAllItemsEnabled() {
	        return false;
	}
	 
	@Override
	public boolean isEnabled(int position) {
	        // Cells (type 1) report disabled and headers enabled. Taps on a cell therefore arrive
	        // only through the view listeners set in getView.
	        return items.get(position).getViewType() != 1;
	}
	 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	        // Only types 0 and 1 are drawn, which matches getViewTypeCount of 2.
	        if (getItemViewType(position) == 0) {  // 若 type 为 0(分组头)
	            HeaderHolder holder = null;
	 
	            // ListView hands back only a convertView of the same view type, so the tag cast
	            // below matches the holder stored at inflation.
	            if (convertView == null) {
	                convertView = inflater.inflate(R.layout.tools_dfs_view_item_header, parent, false);
	                holder = new HeaderHolder(); 
	                holder.nameView = (TextView) convertView.findViewById(R.id.dfs_view_item_header_name);
	                convertView.setTag(holder); // 设置 view 的 holder
	            } else {
	                holder = (HeaderHolder) convertView.getTag();
	            }
	 
	            // convertView 转换成 HeaderHolder 后对 view 设置
	            FileRecord item = items.get(position);
	            if (item != null) {
	                // For example, group index 3 shows "Group:3".
	                holder.nameView.setText("Group:" + item.getGroupIndex());
	            }
	        } else if (getItemViewType(position) == 1) { // 若 type 为 1(表格)
	            CellHolder holder = null;
	 
	            if (convertView == null) {
	                convertView = inflater.inflate(R.layout.tools_dfs_view_item_cell, parent, false);
	                holder = new CellHolder(); // 定义新 CellHolder 后对内部组件读取
	                holder.iconView = (ImageView) convertView.findViewById(R.id.dfs_view_item_cell_icon);
	                holder.nameView = (TextView) convertView.findViewById(R.id.dfs_view_item_cell_name);
	                holder.pathView = (TextView) convertView.findViewById(R.id.dfs_view_item_cell_path);
	                holder.selectedView = (ImageView) convertView.findViewById(R.id.dfs_view_item_cell_selected);
	                holder.infoView =(LinearLayout) convertView.findViewById(R.id.dfs_view_item_cell_info);
	                convertView.setTag(holder); // 设置 view 的 holder
	            } else {
	                holder = (CellHolder) convertView.getTag();
	            }
	 
	            // convertView 转换成 CellHolder 后对 view 设置
	            FileRecord item = items.get(position);
	            if (item != null) {
	                holder.nameView.setText(item.getFileName());
	                holder.pathView.setText(item.getFilePath());
	                // The check state is set on every bind, so a recycled row never keeps the
	                // previous item's mark.
	                if (item.isChecked()) {
	                	holder.selectedView.setImageResource(R.drawable.item_selected);
	                } else {
	                	holder.selectedView.setImageResource(R.drawable.item_select);
	                }
	                // Audio, doc and temp use fixed drawables, and temp shares the doc icon. The
	                // default case sets no icon, so a recycled row keeps its old one.
	                switch (item.getFileType()) {
	                case FileRecord.TYPE_APK:
	                	try {
	                		holder.iconView.setImageResource(R.drawable.file_type_app);
	                		
						} catch (Exception e) {
							holder.iconView.setImageResource(R.drawable.file_type_app);
						}
	                	break;
					case FileRecord.TYPE_IMAGE:
						try {
						    // Glide loads from the file path and centre-crops into an iconSize
						    // square. A new load on the same ImageView replaces the earlier
						    // request, so recycled rows don't show stale thumbnails.
						    Glide.with(context)
									.load(item.getFilePath())
									.centerCrop()
									.override(iconSize, iconSize)
									.into(holder.iconView);
						} catch (Exception e) {
							holder.iconView.setImageResource(R.drawable.file_type_image);
						}
						break;
					case FileRecord.TYPE_AUDIO:
						holder.iconView.setImageResource(R.drawable.file_type_audio);
						break;
					case FileRecord.TYPE_VIDEO:
						try {
						    // Video paths are loaded the same way but without centerCrop, so the
						    // frame keeps its aspect ratio inside the square.
						    Glide.with(context)
									.load(item.getFilePath())
									.override(iconSize, iconSize)
									.into(holder.iconView);
						} catch (Exception e) {
							holder.iconView.setImageResource(R.drawable.file_type_video);
						}
						break;
					case FileRecord.TYPE_DOC:
						holder.iconView.setImageResource(R.drawable.file_type_doc);
						break;
					case FileRecord.TYPE_TEMP:
						holder.iconView.setImageResource(R.drawable.file_type_doc);
						break;
					default:
						break;
					}
	                
	                // The listeners are rebuilt on every bind around the current position, so a
	                // recycled view reports its new row and not its old one.
	                if (itemListener != null) {
	                	holder.selectedView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								itemListener.onClick(v, position);
							}
						});
	                	holder.infoView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								itemListener.onInfoClick(v, position);
							}
						});
	                }
	            }
	        }
	 
	        return convertView;
	}
	 
	@Override
	public int getViewTypeCount() {
	        // Two row kinds: 0 is the header and 1 is the cell.
	        return 2; 
	}
	 
	@Override
	public int getItemViewType(int position) {
	        return items.get(position).getViewType();
	}
	 
	/**
	 * Holds the child views found once at inflation; it is stored as the row's tag so rebinding
	 * skips findViewById.
	 */
	private static class CellHolder {
	        public TextView nameView;
	        public TextView pathView;
	        public ImageView iconView;
	        public ImageView selectedView;
	        public LinearLayout infoView;
	}
	 
	private static class HeaderHolder {
	        public TextView nameView;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		  this.itemListener = listener;
    }
	
	/**
	 * The list is kept by reference and nothing is refreshed here. Rows update only after
	 * notifyDataSetChanged.
	 */
	public void setItems(List<FileRecord> items) {
	        this.items = items;
	}
	
    private OnItemClickListener itemListener;
	private List<FileRecord> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Pixel size passed to Glide's override for both width and height.
	 */
	private final int iconSize = 120;
}
