/*
 * Landscape camera view that switches between live mode and playback mode, showing or hiding its
 * controls for each and passing user actions to a CameraContainerDelegate. After inflation it
 * binds its child views, starts a pulsing heartbeat label driven by a Handler, and installs a
 * press-and-hold handler on the mic indicator that turns the microphone on while held. Playback
 * progress flows in through onTimestampReceived, which moves the seek bar and forwards seconds to
 * the delegate until the length set by setLength is reached. Dragging the seek bar pauses that
 * flow and reports the chosen position on release. configureButtons should run before leaving
 * playback mode, because returning to live mode reads whether the volume button still has a click
 * listener.
 */
package android.securenet.com.snvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedView;
import com.fenbedor.norvibex.R;

import java.util.LinkedList;
import java.util.List;

public class CameraContainerLand extends RelativeLayout implements View.OnClickListener, CamObj.OnTimestampReceivedListener, SeekBar.OnSeekBarChangeListener{

	public static final String TAG = "CameraContainerLand";
	
	/**
	 * Model numbers, compared in lower case by configureButtons; a listed model keeps the volume
	 * and microphone buttons.
	 */
	private static final String PRODUCT_SN622PT2 = "sn-622pt2";
	private static final String PRODUCT_SN629F1 = "sn-629f1";
    private static final String PRODUCT_SN631PT1 = "sn-631pt1";
    private static final String PRODUCT_705F1 = "sn-705f1";
    private static final String PRODUCT_705F2 = "sn-705f2";
    private static final String PRODUCT_705GBU = "705gbu";
	
	private TextView mLabel;
	private TextView mHeartbeatText;
	
	private CheckableButton mButtonVolume;
	private CheckableButton mButtonMic;
	private ImageButton mButtonOptions;
	private CheckableButton mSnapButton;
	private LinearLayout mPlaybackControlContainer;
	private TextView mStartTime;
	private TextView mEndTime;
	private CheckableButton mPlayButton;
	private ImageButton mButtonFastFwd;
	private ImageButton mButtonRewind;
	private SeekBar mSeekBar;
	private TouchedView mTouchView;
	private SurfaceView mSurfaceView;
    private LinearLayout mSeekContainer;
    private RelativeLayout mButtonContainer;
    private ImageButton mButtonBack;
	private Handler mHandler;
	
	private ImageButton mButtonMicEnabledIndicator;
	
	private CameraContainerDelegate mDelegate;
	/**
	 * True while showing recordings; it blocks the snap, volume and mic actions and decides what
	 * the second button does.
	 */
	private boolean mIsPlaybackMode;
	
	/**
	 * Recording length in seconds; onTimestampReceived stops advancing once the received time
	 * reaches it.
	 */
	private int mLength;
	/**
	 * Cleared while the user drags the seek bar and once the end of a recording is reached; while
	 * false, timestamps neither move the bar nor reach the delegate.
	 */
	private boolean mCanAdvance = true;
	/**
	 * Read by the heartbeat task after each animation step; clearing it stops the pulse from
	 * rescheduling itself.
	 */
	private boolean mHeartbeatEnabled = true;
	private String mLabelStr;

	private List<String> mProductList;
	
	/**
	 * Pulses the heartbeat label's alpha in 0.1 steps of 250 ms each, down from 1.0 until the
	 * start alpha is 0.3 or below, then back up until it reaches 1.0. Each run starts one
	 * animation, and its end callback moves the start alpha and posts the task again while the
	 * heartbeat is enabled, so a single post keeps the loop going.
	 */
	private class HeartbeatTask implements Runnable, Animation.AnimationListener{
		
		float startAlpha = 1.0f;
		boolean increasing = false;

		@Override
		public void run() {
			AlphaAnimation heartbeatAnimation = new AlphaAnimation(startAlpha, increasing ? startAlpha + 0.1f : startAlpha - 0.1f);
			heartbeatAnimation.setDuration(250);
			heartbeatAnimation.setAnimationListener(this);
			mHeartbeatText.startAnimation(heartbeatAnimation);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Direction flips at the bounds before stepping: after the first run (1.0 to 0.9) the
			// start alpha is 1.0, so it stays downward, becomes 0.9, and the next animation runs
			// from 0.9 to 0.8.
			if (startAlpha >= 1.0f)
				increasing = false;
			
			if (startAlpha <= 0.3f)
				increasing = true;
			
			if (increasing)
				startAlpha +=0.1f;
			else
				startAlpha-=0.1f;
			
			if (mHeartbeatEnabled)
				mHandler.post(HeartbeatTask.this);
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
	
	private HeartbeatTask mHeartbeatTask = new HeartbeatTask();
	
	public CameraContainerLand(Context context){
		super(context);
	}
	
	public CameraContainerLand(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	
	public CameraContainerLand(Context context, AttributeSet attrs, int defStyleAttr){
		super(context,attrs,defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every child is looked up by id and used straight away for listeners, so each id must
		// exist in the inflated layout.
		mTouchView = findViewById(R.id.cam_container_feed);
		mSnapButton = findViewById(R.id.cam_container_button_snap);
		mButtonVolume = findViewById(R.id.cam_container_button_one);
		mButtonMic = findViewById(R.id.cam_container_button_two);
		mButtonMicEnabledIndicator = findViewById(R.id.cam_container_mic_enabled_indicator);
		mPlaybackControlContainer = findViewById(R.id.cam_container_playback_controls);
		mStartTime = findViewById(R.id.cam_container_start_time);
		mEndTime = findViewById(R.id.cam_container_end_time);
		mSeekBar = findViewById(R.id.cam_container_seekbar);
        mSeekContainer = findViewById(R.id.cam_container_seek_cont);
        mButtonContainer = findViewById(R.id.cam_container_button_cont);
		mPlayButton = findViewById(R.id.cam_container_play);
		mSurfaceView = findViewById(R.id.cam_container_surface);
		mHeartbeatText = findViewById(R.id.cam_container_heartbeat_text);
        mButtonBack = findViewById(R.id.cam_container_back);
		mButtonFastFwd = findViewById(R.id.cam_container_ff);
		mButtonRewind = findViewById(R.id.cam_container_rewind);
		
		mButtonFastFwd.setOnClickListener(this);
		mButtonRewind.setOnClickListener(this);
		
		mSnapButton.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);
		mButtonVolume.setOnClickListener(this);
		mButtonMic.setOnClickListener(this);
		mButtonMicEnabledIndicator.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
        mButtonBack.setOnClickListener(this);

        findViewById(R.id.cam_container_settings).setOnClickListener(this);

        mButtonOptions = findViewById(R.id.cam_container_options);
        mButtonOptions.setOnClickListener(this);

		// Models that keep the volume and mic buttons; see configureButtons.
		mProductList = new LinkedList<>();
        mProductList.add(PRODUCT_SN622PT2);
        mProductList.add(PRODUCT_SN629F1);
        mProductList.add(PRODUCT_SN631PT1);
        mProductList.add(PRODUCT_705F1);
        mProductList.add(PRODUCT_705F2);
        mProductList.add(PRODUCT_705GBU);
		mLabel = findViewById(R.id.cam_container_label);
		mIsPlaybackMode = false;
		// The Handler is bound to the thread inflating the view, and this first post starts the
		// heartbeat loop.
		mHandler = new Handler();
		mHandler.post(mHeartbeatTask);
		
		// While held in live mode, pressing mutes the speaker through onVolumeClicked(false) and
		// turns the microphone on. Releasing or cancelling turns the microphone off and restores
		// volume to the volume button's checked state. Every event is consumed by returning true,
		// in both modes.
		mButtonMicEnabledIndicator.setOnTouchListener((v,event) -> {
                    if (!mIsPlaybackMode){
                        switch(event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                v.setPressed(true);
                                if (mDelegate != null){
                                    mDelegate.onVolumeClicked(false);
                                    Log.e(TAG,"Calling onmircophoneclicked from onfinishinflate passing true method");
                                    mDelegate.onMicrophoneClicked(true);
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                v.setPressed(false);
                                if (mDelegate != null) {
                                    mDelegate.onMicrophoneClicked(false);
                                    Log.e(TAG,"Calling onmircophoneclicked from onfinishinflate passing false method");
                                    mDelegate.onVolumeClicked(mButtonVolume.isChecked());
                                }
                                break;
                        }
                    }
                    return true;
                });
	}

	/**
	 * Routes clicks by view id to the delegate; with no delegate nothing happens. In playback
	 * mode, snap and volume clicks are ignored and the second button asks for live view instead of
	 * toggling the mic indicator.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cam_container_options) {
			if (mDelegate != null)
				mDelegate.onOptionsClicked();
		} else if (id == R.id.cam_container_back) {
			if (mDelegate != null)
				mDelegate.onBackClicked(mIsPlaybackMode);
		} else if (id == R.id.cam_container_button_snap) {
			if (mDelegate != null)
				if (!mIsPlaybackMode)
					mDelegate.onSnapClicked();
		} else if (id == R.id.cam_container_button_one) {
			if (mDelegate != null)
				if (!mIsPlaybackMode)
					mDelegate.onVolumeClicked(mButtonVolume.isChecked());
		} else if (id == R.id.cam_container_button_two) {
			if (mDelegate != null)
				if (!mIsPlaybackMode)
					setMicIndicatorVisible(mButtonMic.isChecked());
				else
					mDelegate.onLiveClicked();
		} else if (id == R.id.cam_container_play) {
			if (mDelegate != null)
				mDelegate.onPlayClicked(mPlayButton.isChecked());
		} else if (id == R.id.cam_container_ff) {
			if (mDelegate != null)
				mDelegate.onVideoForward();
		} else if (id == R.id.cam_container_rewind) {
			if (mDelegate != null)
				mDelegate.onVideoBack();
		}
	}

	/**
	 * Lower-cases the model, so "SN-705F1" matches its entry. An unknown model hides volume and
	 * mic and drops their click listeners, which setPlaybackModeEnabled(false) later checks to
	 * keep volume hidden. Null or empty input, or a listed model, changes nothing.
	 */
	public void configureButtons(String modelNum){
		if (modelNum == null || modelNum.length() == 0)
			return;
		modelNum = modelNum.toLowerCase();
		if (!mProductList.contains(modelNum)) {
			mSnapButton.setVisibility(VISIBLE);
			mButtonVolume.setVisibility(INVISIBLE);
			mButtonMic.setVisibility(INVISIBLE);
			mButtonVolume.setOnClickListener(null);
			mButtonMic.setOnClickListener(null);
		}
	}
	
	/**
	 * Only in live mode, hides the mic indicator.
	 */
	public void resetButtons(){
		if (!mIsPlaybackMode)
			setMicIndicatorVisible(false);
	}
		
	public void setLabel(String label){
		mLabelStr = label;
		if (mLabel != null)
			mLabel.setText(mLabelStr);
	}

    public void hideOptions(){
        mButtonOptions.setVisibility(INVISIBLE);
    }

	/**
	 * Applies the one-argument mode change first, then picks the display. For video, the surface
	 * view shows while the touch view and the play, forward, rewind and seek controls leave the
	 * layout; otherwise, and whenever playback is being turned off, the touch view and those
	 * controls show and the surface is hidden.
	 */
	public void setPlaybackModeEnabled(boolean enabled, boolean video){
		setPlaybackModeEnabled(enabled);
		if (enabled){
			if (video){
				mSurfaceView.setVisibility(VISIBLE);
				mTouchView.setVisibility(View.INVISIBLE);
				mPlayButton.setVisibility(GONE);
				mButtonFastFwd.setVisibility(GONE);
				mButtonRewind.setVisibility(GONE);
				mSeekBar.setVisibility(GONE);
			}else{
				mSurfaceView.setVisibility(INVISIBLE);
				mTouchView.setVisibility(View.VISIBLE);
				mPlayButton.setVisibility(View.VISIBLE);
				mButtonFastFwd.setVisibility(View.VISIBLE);
				mButtonRewind.setVisibility(View.VISIBLE);
				mSeekBar.setVisibility(View.VISIBLE);
			}
		}else{
			mSurfaceView.setVisibility(INVISIBLE);
			mTouchView.setVisibility(View.VISIBLE);
			mPlayButton.setVisibility(View.VISIBLE);
			mButtonFastFwd.setVisibility(View.VISIBLE);
			mButtonRewind.setVisibility(View.VISIBLE);
			mSeekBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void resetSeekBar(){
		mSeekBar.setProgress(0);
	}
	
	/**
	 * Also starts or stops the pulse loop: posting re-enters HeartbeatTask.run, removeCallbacks
	 * drops any pending post, and the cleared flag stops the end callback from posting again.
	 */
	public void setHeartbeatTextVisible(boolean visible){
		mHeartbeatEnabled = visible;
		mHeartbeatText.setVisibility(visible ? VISIBLE : INVISIBLE);
		if (visible)
			mHandler.post(mHeartbeatTask);
		else
			mHandler.removeCallbacks(mHeartbeatTask);
	}
	
	/**
	 * Entering playback hides the live controls, gives the second button the live icon, and tells
	 * the delegate to switch off volume and microphone if their buttons are checked. Leaving it
	 * restores the live layout, shows volume only if it still has a click listener, unchecks both
	 * buttons, and puts back the semi-transparent black bar background.
	 */
	public void setPlaybackModeEnabled(boolean enabled){
		mIsPlaybackMode = enabled;
		if (enabled){
			setHeartbeatTextVisible(false);
			mSeekContainer.setVisibility(VISIBLE);
            mButtonBack.setVisibility(VISIBLE);
			mPlaybackControlContainer.setVisibility(VISIBLE);
			mLabel.setVisibility(INVISIBLE);
			mSnapButton.setVisibility(INVISIBLE);
			mButtonVolume.setVisibility(INVISIBLE);
			mButtonMic.setBackgroundResource(R.drawable.icon_live);
			if (mButtonVolume.isChecked() && mDelegate != null)
				mDelegate.onVolumeClicked(false);
			if (mButtonMic.isChecked() && (mDelegate != null))
				{
					Log.e(TAG,"Calling onmircophoneclicked from setplaybackmodeenabled method");
					mDelegate.onMicrophoneClicked(false);}
			mButtonContainer.setBackgroundColor(Color.TRANSPARENT);
		}else{
			setHeartbeatTextVisible(true);
			mSeekContainer.setVisibility(INVISIBLE);
            mButtonBack.setVisibility(INVISIBLE);
			mPlaybackControlContainer.setVisibility(INVISIBLE);
			mLabel.setVisibility(VISIBLE);
			mSnapButton.setVisibility(VISIBLE);
			mButtonVolume.setVisibility(mButtonVolume.hasOnClickListeners() ? VISIBLE : INVISIBLE);
			mButtonMic.setBackgroundResource(R.drawable.icon_mic);
			mButtonVolume.setChecked(false);
			mButtonMic.setChecked(false);
			mButtonContainer.setBackgroundColor(Color.parseColor("#88000000"));
		}
	}
	
	public boolean isLive(){
		return !mIsPlaybackMode;
	}
	
	public void setStartTime(String time){
		mStartTime.setText(time);
	}
	
	public void setEndTime(String time){
		mEndTime.setText(time);
	}
	
	/**
	 * Reports the dragged position in seconds to the delegate, lets timestamps move the bar again,
	 * and shows the play button unchecked.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mDelegate != null)
			mDelegate.onNewProgress(seekBar.getProgress());
		mCanAdvance = true;	
		
		// reset play button
		mPlayButton.setChecked(false);
        mPlayButton.refreshDrawableState();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// don't advance seek bar
		mCanAdvance = false;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	/**
	 * length is in seconds
	 */
	public void setLength(int length){
		// Also sets the seek bar range, so progress runs in whole seconds from 0 to length.
		mLength = length;
		mSeekBar.setMax(length);
		// A new recording: the bar advances again after the last one reached its end
		mCanAdvance = true;
	}
	
	public String getLabel(){
		return mLabelStr;
	}
	

	/**
	 * Each callback checks for null first, so with no delegate set, user actions are dropped.
	 */
	public void setDelegate(CameraContainerDelegate delegate){
		mDelegate = delegate;
	}
	

	/**
	 * Receives user actions and playback progress from this view; timestamps and progress arrive
	 * in whole seconds.
	 */
	public interface CameraContainerDelegate{
		public void onSnapClicked();
		public void onVolumeClicked(boolean checked);
		public void onLiveClicked();
		public void onPlayClicked(boolean checked);
		public void onMicrophoneClicked(boolean checked);
		public void onNewProgress(int progress);
		public void onTimestampReceived(int timestamp);
		public void onVideoForward();
		public void onVideoBack();
        public void onBackClicked(boolean playbackMode);
		public void onOptionsClicked();
	}
	
	private void setMicIndicatorVisible(boolean visible){
		if (visible)
			mButtonMicEnabledIndicator.setVisibility(View.VISIBLE);
		else
			mButtonMicEnabledIndicator.setVisibility(View.INVISIBLE);
	}
	
	public SurfaceView getSurfaceView(){
		return mSurfaceView;
	}
	
	/**
	 * Treats the timestamp as milliseconds and drops the fraction: 61500 becomes 61 seconds. With
	 * setLength(60), that time is at or past the end, so advancing stops and a play button toggle
	 * is posted to the view's queue. Later timestamps are ignored until setLength or a finished
	 * drag sets mCanAdvance again.
	 */
	@Override
	public void onTimestampReceived(long timestamp) {
		int time = (int)timestamp/1000;
		if (mCanAdvance) {
			mSeekBar.setProgress(time);
			if (mDelegate != null)
				mDelegate.onTimestampReceived(time);
			
			// stop playing, reset button once reached the end
			if (mLength <= time){
				mCanAdvance = false;
				post(new Runnable() {
					
					@Override
					public void run() {
						mPlayButton.toggle();
	                    mPlayButton.refreshDrawableState();
					}
				});
			}
		}
	}

	public TouchedView getTouchedView(){
		return mTouchView;
	}
}
