/*
 * Shows a list of event recordings in a RecyclerView, one row per recording with its date text and
 * a fixed subtitle, plus a per-row popup menu with download and delete entries. The adapter's list
 * is shared with every row holder, and each click looks up its recording in that list by adapter
 * position. At most one popup is open across all rows: mVisiblePopupMenu holds the open one and
 * the popup's dismiss listener clears it. A menu choice goes through EventMenuListenerImpl to the
 * EventMenuListener, together with the recording stored when that popup was opened.
 */
package android.securenet.com.snvideo.view;

import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedor.norvibex.R;

import java.util.LinkedList;
import java.util.List;

public class EventTabRecyclerAdapter
    extends RecyclerView.Adapter<EventTabRecyclerAdapter.CameraTabViewHolder> {

  private final List<EventRemoteRecording> mData;
  private OnEventRecordingItemClickedListener mListener;
  private EventMenuListener mMenuListener;
  private PopupMenu mVisiblePopupMenu;

  /**
   * A null list becomes an empty LinkedList; otherwise the given list object is kept as the
   * backing list, so later changes through this adapter also appear in the caller's list.
   */
  public EventTabRecyclerAdapter(List<EventRemoteRecording> data,
      OnEventRecordingItemClickedListener listener, EventMenuListener menuListener) {
    if (data == null) {
      mData = new LinkedList<>();
    } else {
      mData = data;
    }
    mMenuListener = menuListener;
    mListener = listener;
  }

  @Override
  public CameraTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View cont = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.camera_tab_list_item, parent, false);

    return new CameraTabViewHolder(cont, mListener);
  }

  @Override
  public void onBindViewHolder(@NonNull EventTabRecyclerAdapter.CameraTabViewHolder holder,
      int position) {
    // The position indexes straight into the backing list, so the list and getItemCount must stay
    // in step.
    EventRemoteRecording item = mData.get(position);
    holder.title.setText(item.mDateStr);
    holder.subTitle.setText(R.string.event_rec);
  }

  @Override
  public int getItemCount() {
    return mData.size();
  }

  /**
   * Appends after the existing rows and redraws the whole list rather than only the inserted
   * range.
   */
  public void addItems(@NonNull List<EventRemoteRecording> data) {
    if (data != null) {
      mData.addAll(data);
      notifyDataSetChanged();
    }
  }

  /**
   * Replaces the contents in place: it clears the backing list and then copies the new items into
   * that same list object.
   */
  public void setFilteredEventData(@NonNull List<EventRemoteRecording> data) {
    mData.clear();
    mData.addAll(data);
    notifyDataSetChanged();
  }

  /**
   * Matching uses equals, and only the first equal element is removed; if the item is absent
   * nothing changes and no redraw happens.
   */
  public void removeItem(@NonNull EventRemoteRecording item) {
    if (mData.contains(item)) {
      mData.remove(item);
      notifyDataSetChanged();
    }
  }

  /**
   * Dismissing fires the popup's dismiss listener, which resets the row's flag and clears
   * mVisiblePopupMenu.
   */
  public void onConfigChanged() {
    if (mVisiblePopupMenu != null) {
      mVisiblePopupMenu.dismiss();
    }
  }

  /**
   * Returns the live backing list, not a copy.
   */
  public List<EventRemoteRecording> getData() {
    return mData;
  }

  /**
   * Inner class, so each holder reads the adapter's mData, mMenuListener and mVisiblePopupMenu.
   */
  public class CameraTabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
      View.OnLongClickListener {

    private final TextView title;
    private final TextView subTitle;
    private final ImageButton dotsButton;
    private final ImageView image;
    private final OnEventRecordingItemClickedListener listener;
    private EventRemoteRecording item;
    EventMenuListenerImpl eventMenuListener;

    private PopupMenu popupMenu;
    private MenuItem downloadMenuItem;
    private MenuItem deleteMenuItem;
    private boolean isPopupVis;

    public CameraTabViewHolder(View view, OnEventRecordingItemClickedListener listener) {
      super(view);
      view.setOnClickListener(this);
      view.setOnLongClickListener(this);
      this.listener = listener;
      title = view.findViewById(R.id.camera_tab_list_item_title);
      subTitle = view.findViewById(R.id.camera_tab_list_item_subtitle);
      dotsButton = view.findViewById(R.id.camera_tab_list_item_dots);
      image = null;

      // The popup and its two items are built once per holder and reused each time the holder is
      // bound to another row.
      eventMenuListener = new EventMenuListenerImpl(mMenuListener);
      popupMenu = new PopupMenu(view.getContext(), dotsButton);
      downloadMenuItem = popupMenu.getMenu().add(R.string.download);
      deleteMenuItem = popupMenu.getMenu().add(R.string.delete);
      popupMenu.setOnMenuItemClickListener(eventMenuListener);
      // Runs on any dismissal (toggle tap, item choice, outside touch or onConfigChanged), so both
      // open-state values are reset in one place.
      popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
        @Override public void onDismiss(PopupMenu menu) {
          isPopupVis = false;
          mVisiblePopupMenu = null;
        }
      });
      dotsButton.setOnClickListener(this);
      isPopupVis = false;
    }

    /**
     * Tapping the dots toggles this row's popup; if another row's popup is open, the tap is
     * ignored.
     */
    @Override public void onClick(View view) {
      int id = view.getId();
      if (id == R.id.camera_tab_list_item_dots) {
        if (isPopupVis) {
          popupMenu.dismiss();
          eventMenuListener.setRecording(null);
        } else if (mVisiblePopupMenu == null) {
          popupMenu.show();
          isPopupVis = true;
          mVisiblePopupMenu = popupMenu;
          // The recording is captured when the menu opens, so a later menu choice reports the row
          // that opened it.
          eventMenuListener.setRecording(mData.get(getAdapterPosition()));
        }
      } else if (id == R.id.camera_tab_list_item_root) {
        listener.onClick(view, mData.get(getAdapterPosition()));
      }
    }

    @Override public boolean onLongClick(View view) {
      // The listener's return value decides whether the long press counts as consumed.
      return listener.onLongClick(view, mData.get(getAdapterPosition()));
    }
  }

  public interface EventMenuListener {
    boolean onEventMenuItemClicked(MenuItem item, @Nullable EventRemoteRecording recording);
  }

  /**
   * Forwards popup item clicks to the outer listener with whatever recording was last set, which
   * is null after the dots button closes the menu.
   */
  public class EventMenuListenerImpl implements PopupMenu.OnMenuItemClickListener {

    EventRemoteRecording recording;
    EventMenuListener listener;

    public EventMenuListenerImpl(EventMenuListener listener) {
      this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
      return listener.onEventMenuItemClicked(item, recording);
    }

    public void setRecording(@Nullable EventRemoteRecording recording) {
      this.recording = recording;
    }
  }
}
