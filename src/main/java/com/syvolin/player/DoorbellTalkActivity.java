/*
 * Runs the doorbell ring screen for one camera. It embeds a DoorbellTalkFragment in rlPlayer,
 * counts the seconds since the ring and then shows the live picture time, and offers ignore, a
 * response-message fragment and talk-back. onCreate reads uid and alert_time from the intent,
 * sizes the player and starts the one-second ticker. It also wires llTalk either for
 * tap-to-toggle, through onClick and talk(), or for push-to-talk, through mSpeakTouchListener; the
 * fragment's device-info callback may later switch that choice. onConfigurationChanged rebuilds
 * the layout for landscape or portrait, and onDestroy stops the ticker and clears pending handler
 * work.
 */
package com.syvolin.player;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tnp.AVIOCTRLDEFs;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.util.ScreenUtil;
import com.syvolin.base.util.permission.PermissionUtil;
import com.syvolin.log.AntsLog;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yiplayer.ui.ResponseMessageFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Registered with ARouter under this path, so the screen can be opened by route with the uid and
 * alert_time extras that onCreate reads.
 */
@Route(path = "/player/doorbell_activity")
public class DoorbellTalkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Argument key that onCreate puts into the player fragment's arguments with the value true.
     */
    public static String FROM_DOORBELL = "FROM_DOORBELL";

    private final String TAG = "DoorbellTalkActivity2";
    protected String uid;

    protected DeviceInfo mDeviceInfo;
    private TextView tvTalk, tvClose, tvMessage;
    private RelativeLayout rlTitle, llLand;
    private LinearLayout llFunction, llPort;
    private RelativeLayout rlPlayer;
    private TextView landTitle, portTitle, landTime, portTime, talkTip, talkTextView;
    private Disposable disposable;
    private long alertTime = 0;
    /**
     * Extra height factor for the portrait player: height is width * 9 / 16 in integer math, then
     * times this factor. A 1080 px width gives 607 * 1.26 = 764 px after truncation.
     */
    private float customScale = 1.26f;
    private ImageView ivBlock;
    /**
     * Last result of singlePlayerFragment.talk() from a tap in tap-to-toggle mode; the
     * push-to-talk path does not update it.
     */
    private boolean isTalking = true;
    private DoorbellTalkFragment singlePlayerFragment;
    private boolean isShowed = false;

    /**
     * Seconds since the ring, counted up by the ticker while it is at most 60; past that it stops
     * changing and the live time is shown instead.
     */
    private long diffTime = 0;
    /**
     * Last value read from singlePlayerFragment.getLiveTime(), formatted as epoch milliseconds by
     * formatToSecond; zero or less means no live time yet.
     */
    private long liveTime = 0;

    /**
     * Permission checked on each press in push-to-talk mode before speaking starts.
     */
    private String[] permissionArrayAudio = new String[]{Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_player);
        // Keeps the display on for as long as this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        uid = getIntent().getStringExtra("uid");
        // With no alert_time extra the ring counts as now, so ringTime starts at 0 s and the first
        // tick shows 1, because showTime is clamped to at least 1.
        alertTime = getIntent().getLongExtra("alert_time", System.currentTimeMillis());
        // Null when no known device has this uid; the title and the initial talk-mode choice below
        // check for that.
        mDeviceInfo = DevicesManager.findDeviceByUID(uid);
        rlPlayer = (RelativeLayout) findView(R.id.rlPlayer);

        int playerWidth = ScreenUtil.getScreenWidth(this) ;
        // Same 16:9-times-customScale height as the portrait branch of onConfigurationChanged, so
        // both orientations return to one size.
        int playerHeight = (int) (playerWidth * 9 / 16 * customScale);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rlPlayer.setLayoutParams(params);

        AntsLog.d(TAG, "---------------- height 1 = " + playerHeight);

        findViewById(R.id.llIgnore).setOnClickListener(this);
        llFunction = (LinearLayout) findView(R.id.llFunction);
        tvTalk = (TextView) findView(R.id.tvTalk);
        tvClose = (TextView) findView(R.id.tvClose);
        tvMessage = (TextView) findView(R.id.tvMessage);
        ivBlock = (ImageView) findView(R.id.ivBlock);
        // Points to the same view as tvTalk; onClick changes its text through this field.
        talkTextView = (TextView) findView(R.id.tvTalk);
        findViewById(R.id.llMessage).setOnClickListener(this);
        findViewById(R.id.landBack).setOnClickListener(this);
        rlTitle = (RelativeLayout) findView(R.id.rlTitle);
        llLand = (RelativeLayout) findView(R.id.llLand);
        llPort = (LinearLayout) findView(R.id.llPort);
        portTitle = (TextView) findView(R.id.portTitle);
        landTitle = (TextView) findView(R.id.landTitle);
        landTime = (TextView) findView(R.id.landTime);
        portTime = (TextView) findView(R.id.portTime);
        talkTip = (TextView) findView(R.id.talkTip);
        if (mDeviceInfo != null) {
            portTitle.setText(mDeviceInfo.getNickName());
            landTitle.setText(mDeviceInfo.getNickName());
        }

        // Fragment that plays the live picture and handles talking; it receives the uid and
        // FROM_DOORBELL=true as arguments.
        singlePlayerFragment = new DoorbellTalkFragment();
        Bundle arguments = new Bundle();
        arguments.putString("uid", uid);
         arguments.putBoolean(FROM_DOORBELL,true);
        singlePlayerFragment.setArguments(arguments);
        // When the fragment reports device info, speak_mode 2 selects tap-to-toggle (click
        // listener), and anything else, including a null response, selects push-to-talk. Each
        // branch clears the other listener, so only one input path stays active.
        singlePlayerFragment.setIDeviceInfoLoaded(new DoorbellTalkFragment.IDeviceInfoLoaded() {
            @Override
            public void onDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
                if (deviceInfoResp == null || deviceInfoResp.speak_mode != 2) {

                    findViewById(R.id.llTalk).setOnTouchListener(mSpeakTouchListener);
                    findViewById(R.id.llTalk).setOnClickListener(null);
                } else {
                    findViewById(R.id.llTalk).setOnTouchListener(null);
                    findViewById(R.id.llTalk).setOnClickListener(DoorbellTalkActivity.this);
                }
            }
        });
        // Initial choice made before the fragment reports, taken from the stored device's talk
        // mode; a null device falls back to push-to-talk.
        if(mDeviceInfo != null && mDeviceInfo.getIsTalkMode()){
            findViewById(R.id.llTalk).setOnClickListener(this);
        }else{
            findViewById(R.id.llTalk).setOnTouchListener(mSpeakTouchListener);
        }
        // Starts the elapsed-time ticker from the ring time; the first update comes one second
        // later.
        ringTime(System.currentTimeMillis(), alertTime);
        // Adds the player fragment into rlPlayer; commit() schedules the transaction on the main
        // thread rather than running it at once.
        getSupportFragmentManager().beginTransaction().add(R.id.rlPlayer, singlePlayerFragment).commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape fits a 16:9 player inside the screen and centers it with margins. Here width
        // is the short side (height * 9 / 16) and height the long side, and LayoutParams(height,
        // width) makes the view height wide and width tall. Example: if ScreenUtil reports 2340
        // tall and 1080 wide, width = 1316 exceeds 1080, so width becomes 1080 and height 1920.
        // The view is then 1920 x 1080 with leftMargin (2340 - 1920) / 2 = 210 and topMargin 0.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int height = ScreenUtil.getScreenHeight(this);
            int width = height * 9 / 16;
            int screenW = ScreenUtil.getScreenWidth(this) ;
            int screenH = ScreenUtil.getScreenHeight(this)  ;
            // Clamps when the short side would not fit in the reported screen width, then derives
            // the long side from it to keep 16:9.
            if (width > screenW) {
                width = ScreenUtil.getScreenWidth(this);
                height = width * 16 / 9;
            }

            int leftMargin = (screenH - height) / 2;
            int topMargin = (ScreenUtil.getScreenWidth(this) - width) / 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, width);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            AntsLog.d("onConfigurationChanged", "---1--- leftMargin = " +leftMargin);
            AntsLog.d("onConfigurationChanged", "---1--- topMargin = " +topMargin);
            rlPlayer.setLayoutParams(params);
            // Full screen only in landscape; the portrait branch clears this flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            llFunction.setPadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_40dp), 0
                    , getResources().getDimensionPixelSize(R.dimen.layout_margin_40dp), getResources().getDimensionPixelSize(R.dimen.layout_margin_30dp));
            // Zero weights let the ignore and talk buttons keep their own widths, spaced by these
            // margins; llSpace is made visible here and hidden again in portrait.
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            par.leftMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp);
            par.weight = 0;
            findViewById(R.id.llIgnore).setLayoutParams(par);
            par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            par.leftMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_30dp);
            par.weight = 0;
            findViewById(R.id.llTalk).setLayoutParams(par);
            findViewById(R.id.llSpace).setVisibility(View.VISIBLE);

            // Landscape drops the text labels and the portrait title block in favour of llLand.
            tvMessage.setVisibility(View.GONE);
            tvClose.setVisibility(View.GONE);
            tvTalk.setVisibility(View.GONE);
            llLand.setVisibility(View.VISIBLE);
            llPort.setVisibility(View.GONE);
            rlTitle.setPadding(0, 0, 0, 0);

            final View llTalk = findViewById(R.id.llTalk);
            // talkTip must line up with llTalk, whose position is known only after layout. So this
            // waits for the next layout pass and removes itself on its first call.
            llTalk.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    llTalk.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The layout pass may arrive after the device has turned back to portrait; the
                    // portrait branch has already placed talkTip, so it is left alone.
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        return;
                    }
                    int[] location = new int[2];
                    llTalk.getLocationInWindow(location);
                    int talkWidth = llTalk.getWidth();
                    // Width is twice llTalk's left offset plus its width, so a tip starting at the
                    // window's left edge is centered over llTalk. Example: at x = 300 with width
                    // 120, the tip is 720 wide and centered at 360 = 300 + 60.
                    RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(location[0] * 2 + talkWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    pm.addRule(RelativeLayout.ABOVE, R.id.llFunction);
                    talkTip.setLayoutParams(pm);
                }
            });
        } else {
            // Portrait restores the onCreate player size, centered vertically, and leaves full
            // screen.
            int width = ScreenUtil.getScreenWidth(this) ;
            int height = (int) (width * 9 / 16 * customScale);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            rlPlayer.setLayoutParams(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            llFunction.setPadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp), 0
                    , getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp), getResources().getDimensionPixelSize(R.dimen.layout_margin_60dp));
            // Weight 1 on both buttons splits the row evenly, each button centered in its half.
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            par.topMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp);
            par.gravity = Gravity.CENTER_HORIZONTAL;
            par.weight = 1;
            findViewById(R.id.llIgnore).setLayoutParams(par);
            par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            par.gravity = Gravity.CENTER_HORIZONTAL;
            par.weight = 1;
            findViewById(R.id.llTalk).setLayoutParams(par);
            // Portrait hides the message button and the spacer.
            findViewById(R.id.llMessage).setVisibility(View.GONE);
            findViewById(R.id.llSpace).setVisibility(View.GONE);

            tvClose.setVisibility(View.VISIBLE);
            tvTalk.setVisibility(View.VISIBLE);
            llLand.setVisibility(View.GONE);
            llPort.setVisibility(View.VISIBLE);
            rlTitle.setPadding(0, getResources().getDimensionPixelSize(R.dimen.layout_margin_30dp), 0, 0);
            // Replaces the landscape width with a wrap-content tip centered horizontally above
            // llFunction.
            RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            pm.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pm.addRule(RelativeLayout.ABOVE, R.id.llFunction);
            talkTip.setLayoutParams(pm);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AntsLog.d(TAG, "---------------- rlPlayer.getHeight() = " + rlPlayer.getHeight());

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ignore only closes the screen; onDestroy then stops the ticker.
        if (id == R.id.llIgnore) {
            finish();

        } else if (id == R.id.llTalk) {
            // talk() toggles talking in the fragment and returns the new state; the button label,
            // ivBlock and the close label all follow that state.
            isTalking = singlePlayerFragment.talk();
            if (isTalking) {
                talkTextView.setText(R.string.door_bell_stop);
                ivBlock.setVisibility(View.VISIBLE);
                tvClose.setText(R.string.close);
            } else {
                talkTextView.setText(R.string.door_bell_talk);
                ivBlock.setVisibility(View.INVISIBLE);
                tvClose.setText(R.string.door_bell_talk_ignore);
            }

        } else if (id == R.id.llMessage) {
            // Opens the response message fragment for the same device uid.
            Bundle args = new Bundle();
            args.putString("uid", uid);
            ResponseMessageFragment fragment = new ResponseMessageFragment();
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager());

        } else if (id == R.id.landBack) {

            // Back in landscape forces portrait; the request stays in force, so the screen no
            // longer follows device rotation afterwards.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * Updates landTime and portTime once a second; the interval runs on the io scheduler and is
     * observed on the main thread, so the text is set on the UI thread. The first 60 seconds show
     * the seconds since the ring, then the live time. Example: a ring 58.4 s ago gives diffTime
     * 58. The ticks show 58, 59 and 60, diffTime becomes 61, and every later tick shows the
     * formatted live time.
     */
    private void ringTime(long now, long alert_time) {
        // Integer division drops the fraction; an alert_time later than now gives a negative
        // value, which is set to 1.
        diffTime = (now - alert_time) / 1000;
        if (diffTime < 0) {
            diffTime = 1;
        }

        // The disposable is kept so that onDestroy can stop the updates.
        disposable = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {

                String time = "";
                if (diffTime <= 60) {
                    AntsLog.d("ringTime", "---1----- diffTime = " +diffTime);
                    int showTime = (int) diffTime;
                    if (showTime <= 0) {
                        showTime = 1;
                    }

                    time = getString(R.string.since_ring_s, showTime);
                    // Counts up only in this branch, so once it passes 60 the live time is shown
                    // for the rest of the screen's life.
                    diffTime ++;
                } else {
                    AntsLog.d("ringTime", "---2----- diffTime = " +diffTime);
                    // The time of the live picture; while liveTime is 0 the current time is shown,
                    // refreshed each tick.
                    liveTime = singlePlayerFragment.getLiveTime();
                    if (liveTime > 0) {
                        time = formatToSecond(liveTime);
                    }else {
                        time = formatToSecond(System.currentTimeMillis());
                    }

                }

                // Both labels get the same text whichever orientation is showing.
                landTime.setText(time);
                portTime.setText(time);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Formats epoch milliseconds as yyyy/MM/dd HH:mm:ss in the default time zone and locale. A new
     * formatter is created per call, so no instance is shared between callers.
     */
    public static String formatToSecond(long timeInMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(timeInMillis);
        return dateFormat.format(date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker so it no longer sets text on this activity's views.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        // Drops the pending hideTalkTipRunnable and anything else posted to getHandler().
        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Push-to-talk: a press starts speaking, and a release or cancel stops speaking and puts the
     * fragment back to listening. Every event returns true, so this view receives the whole
     * gesture and no click fires from it.
     */
    private View.OnTouchListener mSpeakTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    AntsLog.d("touch", "down");
                    try {
                        // A press while already speaking is ignored.
                        if (singlePlayerFragment.isSpeaking()) {
                            return true;
                        }
                        // Without RECORD_AUDIO the press only requests it, with request code 108,
                        // and nothing starts; the user has to press again after granting.
                        if (PermissionUtil.newInstance(DoorbellTalkActivity.this).hasPermission(permissionArrayAudio)) {
                            talkTip.setVisibility(View.VISIBLE);
                            ivBlock.setVisibility(View.VISIBLE);
                            // Removing first keeps a single pending hide, so the tip disappears 2
                            // s after the latest press while ivBlock stays until release.
                            getHandler().removeCallbacks(hideTalkTipRunnable);
                            getHandler().postDelayed(hideTalkTipRunnable, 2 * 1000);
                            singlePlayerFragment.startSpeaking();
                        } else {
                            PermissionUtil.newInstance(DoorbellTalkActivity.this).requestPermission(DoorbellTalkActivity.this, 108, null, permissionArrayAudio);
                        }

                    } catch (Exception e) {
                        // Any failure on press is logged and swallowed, so the touch does not
                        // propagate the exception.
                        AntsLog.d("DoorbellTalkActivity2", "speak down error:" + e.toString());
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    AntsLog.d("touch", "speak up");
                    try {
                        // Release always clears the tip and ivBlock, even when no speaking was
                        // started, for example when permission was missing.
                        getHandler().removeCallbacks(hideTalkTipRunnable);
                        talkTip.setVisibility(View.GONE);
                        ivBlock.setVisibility(View.INVISIBLE);
                        // Only a release that ends actual speaking calls stopSpeaking and then
                        // resumes listening with startListening.
                        if (singlePlayerFragment.isSpeaking()) {
                            singlePlayerFragment.stopSpeaking();
                        } else {
                            return true;
                        }
                        singlePlayerFragment.startListening();
                    } catch (Exception e) {
                        AntsLog.d("DoorbellTalkActivity2", "speak up error:" + e.toString());
                    }

                    return true;
            }
            return true;
        }
    };

    /**
     * Posted 2 s after a press; it hides only the tip and leaves ivBlock to the release handler.
     */
    private Runnable hideTalkTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (talkTip != null)
            talkTip.setVisibility(View.GONE);

        }
    };


    private void testFun(boolean landscape) {
    }
}
