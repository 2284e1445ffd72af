/*
 * RecyclerView adapter listing constant recordings, one row per item with its start time as title
 * and a fixed subtitle. Row clicks and long clicks go to the item listener, while each row's dots
 * button opens a popup with download and delete entries whose clicks go to the menu listener along
 * with the row's recording. One visible popup is tracked across all rows in mVisiblePopupMenu,
 * which a holder sets when showing and clears on dismiss. Holders are inner classes, so they read
 * the adapter's list and menu listener directly.
 */
package android.securenet.com.snvideo.view;

import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedor.norvibex.R;

import java.util.LinkedList;
import java.util.List;

public class ConstantTabRecyclerAdapter extends RecyclerView.Adapter<ConstantTabRecyclerAdapter.CameraTabViewHolder> {
	
	/**
	 * The caller's list itself is stored, so getData and the methods here act on that same list;
	 * null becomes a new empty list.
	 */
	private final List<ConstantRemoteRecording> mData;
	private OnConstantRecordingItemClickedListener mListener;
	private ConstantMenuListener mMenuListener;
	/**
	 * Popup currently showing in any row, or null; while set, a dots click on another row is
	 * ignored.
	 */
	private PopupMenu mVisiblePopupMenu;

	public ConstantTabRecyclerAdapter(List<ConstantRemoteRecording> data, OnConstantRecordingItemClickedListener listener, ConstantMenuListener menuListener){
		if (data == null)
			mData = new LinkedList<>();
		else
			mData = data;
		
		mListener = listener;
		mMenuListener = menuListener;
	}

	@Override
	public CameraTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.camera_tab_list_item, parent, false);
		return new CameraTabViewHolder(v, mListener);
	}

	@Override
	public void onBindViewHolder(CameraTabViewHolder holder, int position) {
		ConstantRemoteRecording item = mData.get(position);
		holder.setItem(item);
		holder.title.setText(item.getStartTimeStr());
		holder.subTitle.setText(R.string.constant_rec);
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}
	
	/**
	 * Appends without removing duplicates and rebinds every row; null is ignored.
	 */
	public void addItems(List<ConstantRemoteRecording> items){
		if (items != null){
			mData.addAll(items);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes the first equal item and rebinds every row; an absent item changes nothing.
	 */
	public void removeItem(ConstantRemoteRecording item){
		if (mData.contains(item)){
			mData.remove(item);
			notifyDataSetChanged();
		}
	}
	
	public void clear(){
		mData.clear();
		notifyDataSetChanged();
	}
	
	public List<ConstantRemoteRecording> getData(){
		return mData;
	}
	
	public class CameraTabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
		private final TextView title;
		private final TextView subTitle;
		private final ImageButton dotsButton;
		private final ImageView image;

		private final OnConstantRecordingItemClickedListener listener;
		private ConstantRemoteRecording item;
		private PopupMenu popupMenu;
		private boolean isPopupVis;
		private ConstantMenuListenerImpl constantMenuListener;
		private MenuItem downloadMenuItem;
		private MenuItem deleteMenuItem;
		
		public CameraTabViewHolder(View itemView, OnConstantRecordingItemClickedListener listener) {
			super(itemView);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			
			this.listener = listener;
			
			title = itemView.findViewById(R.id.camera_tab_list_item_title);
			subTitle = itemView.findViewById(R.id.camera_tab_list_item_subtitle);
			dotsButton = itemView.findViewById(R.id.camera_tab_list_item_dots);
			image = null;

			// Each holder builds its popup once and reuses it for whatever row it is bound to, so
			// the recording is looked up when the popup opens.
			popupMenu = new PopupMenu(itemView.getContext(), dotsButton);
			constantMenuListener = new ConstantMenuListenerImpl(mMenuListener);
			// Runs for both a dots-button dismiss and an outside touch, freeing the adapter-wide
			// slot for another row.
			popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
				
				@Override
				public void onDismiss(PopupMenu menu) {
					isPopupVis = false;
					mVisiblePopupMenu = null;
				}
			});

			// Both entries are added with no item id, so the MenuItem handed to the listener is
			// what tells them apart.
			downloadMenuItem = popupMenu.getMenu().add(R.string.download);
			deleteMenuItem = popupMenu.getMenu().add(R.string.delete);
			popupMenu.setOnMenuItemClickListener(constantMenuListener);
			dotsButton.setOnClickListener(this);
			isPopupVis = false;
		}

		public void setItem(ConstantRemoteRecording item){
			this.item = item;
		}

		/**
		 * Row clicks look up the recording by current adapter position rather than the bound item.
		 * A dots click closes this row's popup if it is open. Otherwise it opens the popup only
		 * when no other row's popup is showing, and records the recording for the menu listener.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.camera_tab_list_item_root) {
				listener.onClick(v, mData.get(getAdapterPosition()));
			} else if (id == R.id.camera_tab_list_item_dots) {
				if (isPopupVis){
					popupMenu.dismiss();
					constantMenuListener.setRecording(null);
				} else {
					if (mVisiblePopupMenu == null){
						popupMenu.show();
						isPopupVis = true;
						mVisiblePopupMenu = popupMenu;
						constantMenuListener.setRecording(mData.get(getAdapterPosition()));
					}
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			return listener.onLongClick(v, mData.get(getAdapterPosition()));
		}
	}
	
	/**
	 * Passes popup clicks to ConstantMenuListener along with the recording set when the popup
	 * opened; that recording is null after the dots button closed the popup.
	 */
	public class ConstantMenuListenerImpl implements PopupMenu.OnMenuItemClickListener{
			
			ConstantMenuListener listener;
			ConstantRemoteRecording recording;
			
			public ConstantMenuListenerImpl(ConstantMenuListener listener){
				this.listener = listener;
			}
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return listener.onConstantMenuItemClicked(item, recording);
			}
			
			public void setRecording(ConstantRemoteRecording recording){
				this.recording = recording;
			}
	}
	
	public interface ConstantMenuListener{
		public boolean onConstantMenuItemClicked(MenuItem item, ConstantRemoteRecording recording);
	}
}
