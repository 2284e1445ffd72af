/*
 * Hosts video playback controls: after inflation it finds its child views and wires the
 * fast-forward, rewind, play, snapshot and live buttons to itself. Each tap is forwarded to a
 * VideoUiDelegate if one is set. The play button keeps its own playing flag and alternates between
 * play and pause calls. Public setters fill the start and end time labels and the seek bar range,
 * and expose the camera feed view.
 */
package android.securenet.com.snvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.TouchedView;
import com.fenbedor.norvibex.R;

public class VideoUILayout extends RelativeLayout
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

  private VideoUiDelegate mDelegate;
  private LinearLayout mSeekContainer;
  private TextView mEndTime;
  private TextView mStartTime;
  private TouchedView mTouchedView;
  private int mLength;
  private boolean mIsPlaying;
  private SeekBar mSeekBar;

  public VideoUILayout(Context context) {
    super(context);
  }

  public VideoUILayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoUILayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Child lookups happen only here, so the setters and getTouchedView rely on inflation having
   * finished first.
   */
  @Override protected void onFinishInflate() {
    super.onFinishInflate();

    mSeekContainer = findViewById(R.id.video_ui_seek_cont);
    mSeekBar = findViewById(R.id.video_ui_seekbar);
    mStartTime = findViewById(R.id.video_ui_start_time);
    mEndTime = findViewById(R.id.video_ui_end_time);
    mTouchedView = findViewById(R.id.video_ui_camera_feed);

    findViewById(R.id.video_ui_ff).setOnClickListener(this);
    findViewById(R.id.video_ui_rewind).setOnClickListener(this);
    findViewById(R.id.video_ui_play).setOnClickListener(this);
    findViewById(R.id.video_ui_snapshot).setOnClickListener(this);
    findViewById(R.id.video_ui_live).setOnClickListener(this);
    // Starts as not playing, so the first play tap sends onPlayClicked.
    mIsPlaying = false;
  }

  @Override public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.video_ui_ff) {
      if (mDelegate != null) {
        mDelegate.onFastForwardClicked();
      }
    } else if (id == R.id.video_ui_rewind) {
      if (mDelegate != null) {
        mDelegate.onRewindClicked();
      }
    } else if (id == R.id.video_ui_play) {
      // The flag flips on every tap even with no delegate, so the play/pause sequence continues
      // from the last tap when a delegate is attached later.
      if (!mIsPlaying) {
        if (mDelegate != null) {
          mDelegate.onPlayClicked();
        }
        mIsPlaying = true;
      } else {
        if (mDelegate != null) {
          mDelegate.onPauseClicked();
        }
        mIsPlaying = false;
      }
    } else if (id == R.id.video_ui_snapshot) {
      if (mDelegate != null) {
        mDelegate.onSnapshotClick();
      }
    } else if (id == R.id.video_ui_live) {
      if (mDelegate != null) {
        mDelegate.onLiveClicked();
      }
    }
  }

  public void setVideoUiDelegate(VideoUiDelegate delegate) {
    mDelegate = delegate;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  public interface VideoUiDelegate {
    void onRewindClicked();

    void onFastForwardClicked();

    void onLiveClicked();

    void onSnapshotClick();

    void onPlayClicked();

    void onPauseClicked();

    void onSeekbarReleased();
  }

  public void setPlaybackStartTime(String startTime) {
    mStartTime.setText(startTime);
  }

  public void setPlaybackEndTime(String endTime) {
    mEndTime.setText(endTime);
  }

  /**
   * The seek bar range becomes 0 to length; for example, a length of 120 gives a maximum of 120.
   */
  public void setLength(int length) {
    mLength = length;
    mSeekBar.setMax(length);
  }

  public TouchedView getTouchedView() {
    return mTouchedView;
  }
}
