/*
 * Shows a live video call inside a fragment. The call parameters arrive as a JSON string and are
 * kept as a JsonObject, which is saved to and restored from the instance state under "callParams".
 * Once the view exists, a StreamConfiguration is built from those parameters and a TextureView is
 * added to the video layout. When its surface texture is ready, the fragment creates the Stream,
 * which gets its configuration and surface back through an adapter, and starts it. Pausing the
 * fragment pauses the video and removes the TextureView, resuming adds a new one, and hang-up and
 * back presses are reported to the host through OnButtonCallback.
 */
package com.fenbedor.pelvovik;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentLayoutHelper;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenbedor.smartlink6production.R;
import com.pelvovik.library.Stream;
import com.pelvovik.library.StreamConfiguration;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class PelvovikCallFragment extends Fragment implements Stream.StreamListener, TextureView.SurfaceTextureListener {

    /**
     * Ids passed to OnButtonCallback.onResult: HANG after a hang-up click, BACK when a system back
     * press reaches this fragment.
     */
    public static final int BUTTON_ID_HANG = 1;
    public static final int BUTTON_ID_BACK = 2;

    /**
     * Read by initStreamConfiguration and written by onSaveInstanceState, so it must be set
     * through newInstance or setCallParams before the view is created.
     */
    private JsonObject callParams;

    /**
     * MIN_ZOOM is the scale that configureAspectRatio resets the video to on each orientation
     * change.
     */
    private final float MAX_ZOOM = 3.0f;
    private final float MIN_ZOOM = 1.0f;
    private final int NO_PACKETS_RECEIVED_LIMIT_IN_SECONDS = 5;

    /**
     * Fractions of the root PercentFrameLayout given to videoLayout: in portrait the video spans
     * the full width and 32.5% of the height, in landscape the whole root.
     */
    private final float PORTRAIT_HEIGHT_SCALE_PERCENT = 0.325f;
    private final float PORTRAIT_WIDTH_SCALE_PERCENT = 1.0f;
    private final float LANDSCAPE_HEIGHT_SCALE_PERCENT = 1.0f;
    private final float LANDSCAPE_WIDTH_SCALE_PERCENT = 1.0f;

    /**
     * Created on the first surface-available callback and destroyed in onDestroy; a null value
     * means the call has not been started yet.
     */
    private Stream stream = null;
    private StreamConfiguration streamConfiguration = null;
    private TextureView textureView = null;
    private Surface surface = null;
    /**
     * Overwritten by configureAspectRatio and again with the real surface size in
     * onSurfaceTextureAvailable.
     */
    private int textureViewWidth = 1, textureViewHeight = 1;
    /**
     * Zoom and pan state, reset to scale 1 with zero offsets whenever configureAspectRatio runs.
     */
    private float scaleValue;
    private float leftOffset;
    private float topOffset;
    private boolean isVideoZoomed;
    private boolean isUserInterfaceEnabled;
    private List callButtons;
    private OnButtonCallback buttonCallback = null;

    /**
     * Implemented by the host to act on BUTTON_ID_HANG or BUTTON_ID_BACK; the fragment itself
     * neither closes nor navigates.
     */
    public interface OnButtonCallback {
        void onResult(int buttonId);
    }

    public PelvovikCallFragment() {
        Log.d("MAIN", "CONTRUCTOR");
    }

    public void setButtonCallback(OnButtonCallback buttonCallback) {
        this.buttonCallback = buttonCallback;
    }

    /**
     * Gson parses callParamsStr here, so text that is not a JSON object throws before any fragment
     * is created.
     */
    public static PelvovikCallFragment newInstance(String callParamsStr, OnButtonCallback buttonCallback) {
        Log.d("MAIN", "newInstance");
        JsonObject callParamsObj = JsonParser.parseString(callParamsStr).getAsJsonObject();
        PelvovikCallFragment fragment = new PelvovikCallFragment();
        fragment.setCallParams(callParamsObj);
        fragment.setButtonCallback(buttonCallback);
        return fragment;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        Log.d("MAIN", "onAttachFragment" + toString());
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Log.d("MAIN", "onAttach" + toString());
        super.onAttach(context);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        Log.d("MAIN", "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);

        // Restores the parameters saved by onSaveInstanceState; onCreate and onActivityCreated do
        // the same parse.
        if (savedInstanceState != null) {
            callParams = JsonParser.parseString(savedInstanceState.getString("callParams")).getAsJsonObject();
        }
    }

    @Override
    public void onStart() {
        Log.d("MAIN", "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("MAIN", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d("MAIN", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("MAIN", "onCreate");
        // The fragment object is retained across activity recreation such as rotation, so the
        // stream, the callback and the other fields keep their values.
        setRetainInstance(true);

        // Registered against this fragment's lifecycle, so while the fragment is started every
        // back press is consumed here and only forwarded as BUTTON_ID_BACK; the host must do any
        // navigation.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(
                true // default to enabled
        ) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                if (buttonCallback != null) {
                    buttonCallback.onResult(PelvovikCallFragment.BUTTON_ID_BACK);
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            callParams = JsonParser.parseString(savedInstanceState.getString("callParams")).getAsJsonObject();
        }
    }

    @Override
    public void onDetach() {
        Log.d("MAIN", "onDetach");
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("MAIN", "onCreateView");
        // ButterKnife.bind wires both hang-up buttons to hangUpCall through
        // PelvovikCallFragment_ViewBinding.
        View rootView = inflater.inflate(R.layout.activity_call, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Answers the stream adapter's request for a video output with the Surface created in
     * onSurfaceTextureAvailable.
     */
    private Surface getSurface(Stream stream) {
        Log.d("MAIN", "getSurface " + surface.toString());
        Log.d("MAIN", "getSurface " + surface.isValid());
        return surface;
    }

    /**
     * The TextureView is inserted at index 0, so it lies beneath the other children of
     * videoLayout; its listener starts or resumes the stream once the texture is ready.
     */
    private void initTextureView() {
        Log.d("MAIN", "initTextureView");
        textureView = new TextureView(requireContext());
        textureView.setSurfaceTextureListener(this);
        RelativeLayout layout = getView().findViewById(R.id.videoLayout);
        layout.addView(textureView, 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MAIN", "onViewCreated");
        View finishedImageView = getView().findViewById(R.id.streamFinishedView);
        finishedImageView.setVisibility(View.GONE);

        // The configuration is built before the TextureView is added, so it exists when the
        // surface callback creates the stream and the adapter asks for it; configureAspectRatio
        // runs while textureView is still null, so here it only sets percentages and button
        // layouts.
        initStreamConfiguration();
        configureAspectRatio(getResources().getConfiguration());

        initTextureView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("MAIN", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // After recreation, the configuration is rebuilt from the restored parameters.
        if (savedInstanceState != null) {
            callParams = JsonParser.parseString(savedInstanceState.getString("callParams")).getAsJsonObject();
            initStreamConfiguration();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("MAIN", "onDestroy");
        if (stream != null) {
            stream.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.d("MAIN", "onResume");
        super.onResume();

        // A new TextureView is added only when onPause removed the old one and the stream is
        // paused; its surface callback then plays or resumes the video.
        if (stream != null && textureView == null && (stream.isPaused() || stream.isVideoPaused())) {
            initTextureView();
        }
    }

    @Override
    public void onPause() {
        Log.d("MAIN", "onPause");
        super.onPause();

        // Video is paused and the view dropped so nothing is drawn while the fragment is in the
        // background; textureView being null is the signal that onResume checks.
        if (stream != null) {
            stream.pauseVideo();
            surface.release();
            RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.videoLayout);
            layout.removeView(textureView);
            textureView = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d("MAIN", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Stored as a JSON string; this is the value the three restore paths parse.
        outState.putString("callParams", callParams.toString());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Log.d("MAIN", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        configureAspectRatio(newConfig);
    }

    /**
     * Builds a fresh configuration from callParams, then sets the device id, this device's first
     * non-loopback IPv4 address and a mobile-initiated call trigger.
     */
    private void  initStreamConfiguration() {
        Log.d("MAIN", "initStreamConfiguration");

        Log.d("MAIN", "callParams:");
        Log.d("MAIN", callParams.toString());

        streamConfiguration = new StreamConfiguration();
        streamConfiguration.updateWithJSONMessage(callParams);
        streamConfiguration.setDeviceId("DEVICE_ID_PLACEHOLDER");
        streamConfiguration.setDeviceIp(getIPAddress(true));
        streamConfiguration.setCallTrigger(StreamConfiguration.CallTrigger.MobileInitiated);
    }

    private StreamConfiguration getStreamConfiguration(Stream stream) {
        Log.d("MAIN", "getStreamConfiguration");
        return streamConfiguration;
    }

    /**
     * Creates the Stream from the activity's base context, with an adapter that answers its
     * queries from this fragment: the configuration, the surface and a fixed microphone volume of
     * 0.5. Any exception here is printed and not rethrown.
     */
    public void configureStream() {
        Log.d("MAIN", "configureStream");
        try {
            stream = new Stream(getActivity().getBaseContext());

            stream.setStreamAdapter(new Stream.StreamAdapter() {
                @Override
                public StreamConfiguration getStreamConfigurationForStream(Stream stream) {
                    Log.d("Stream.StreamAdapter", "getStreamConfigurationForStream");
                    return PelvovikCallFragment.this.getStreamConfiguration(stream);
                }

                @Override
                public Surface getSurfaceForVideoStream(Stream stream) {
                    Log.d("Stream.StreamAdapter", "getSurfaceForVideoStream");
                    return PelvovikCallFragment.this.getSurface(stream);
                }

                @Override
                public float getMicrophoneVolumeForAudioStream(Stream stream) {
                    return 0.5f;
                }
            });
            stream.setStreamListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same enabled state to both the portrait and the landscape button sets; each
     * lookup is null-checked, so buttons absent from the inflated layout are skipped.
     */
    private final void setUserInterfaceEnabled(boolean enabled) {
        isUserInterfaceEnabled = enabled;

        Button hangUpButton = getView().findViewById(R.id.hangUpButton);
        if (hangUpButton != null) hangUpButton.setEnabled(enabled);

        Button pushToTalkButton = getView().findViewById(R.id.pushToTalkButton);
        if (pushToTalkButton != null) pushToTalkButton.setEnabled(enabled);

        Button hangUpLandButton = getView().findViewById(R.id.hangUpLandButton);
        if (hangUpLandButton != null) hangUpLandButton.setEnabled(enabled);

        Button pushToTalkLandButton = getView().findViewById(R.id.pushToTalkLandButton);
        if (pushToTalkLandButton != null) pushToTalkLandButton.setEnabled(enabled);

        Button snapshotLandButton = getView().findViewById(R.id.snapshotLandButton);
        if (snapshotLandButton != null) snapshotLandButton.setEnabled(enabled);

        Button snapshotButton = getView().findViewById(R.id.snapshotButton);
        if (snapshotButton != null) snapshotButton.setEnabled(enabled);

        Button pushToTalkOuterCircleButton = getView().findViewById(R.id.pushToTalkOuterCircleButton);
        if (pushToTalkOuterCircleButton != null) pushToTalkOuterCircleButton.setEnabled(enabled);

        Button pushToTalkLandOuterCircleButton = getView().findViewById(R.id.pushToTalkLandOuterCircleButton);
        if (pushToTalkLandOuterCircleButton != null) pushToTalkLandOuterCircleButton.setEnabled(enabled);
    }

    /**
     * Resets zoom and pan to the identity matrix, sets the videoLayout percentages and the
     * TextureView size for the orientation, and shows only that orientation's button row.
     */
    private void configureAspectRatio(Configuration config) {
        Log.d("MAIN", "configureAspectRatio");

        View rootLayout = getView().findViewById(R.id.rootLayout);
        RelativeLayout videoLayout = getView().findViewById(R.id.videoLayout);
        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = ((PercentFrameLayout.LayoutParams) videoLayout.getLayoutParams()).getPercentLayoutInfo();

        scaleValue = MIN_ZOOM;
        isVideoZoomed = false;
        leftOffset = 0.0f;
        topOffset = 0.0f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleValue, scaleValue);

        // In portrait, heightPercent 0.325 gives videoLayout 32.5% of the root height, and
        // callButtonsLayout is shown; the else branch covers every other orientation and shows
        // callButtonsLandLayout.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            percentLayoutInfo.widthPercent = PORTRAIT_WIDTH_SCALE_PERCENT;
            percentLayoutInfo.heightPercent = PORTRAIT_HEIGHT_SCALE_PERCENT;

            textureViewWidth = (int) (rootLayout.getHeight() * PORTRAIT_WIDTH_SCALE_PERCENT);
            textureViewHeight = (int) (rootLayout.getWidth() * PORTRAIT_HEIGHT_SCALE_PERCENT);

            if (textureView != null) {
                textureView.setTransform(matrix);
                textureView.setLayoutParams(new RelativeLayout.LayoutParams(textureViewWidth, textureViewHeight));
                textureView.requestLayout();
            }

            getView().findViewById(R.id.callButtonsLandLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.callButtonsLayout).setVisibility(View.VISIBLE);
        } else {
            percentLayoutInfo.widthPercent = LANDSCAPE_WIDTH_SCALE_PERCENT;
            percentLayoutInfo.heightPercent = LANDSCAPE_HEIGHT_SCALE_PERCENT;

            textureViewWidth = (int) (rootLayout.getHeight() * LANDSCAPE_WIDTH_SCALE_PERCENT);
            textureViewHeight = (int) (rootLayout.getWidth() * LANDSCAPE_HEIGHT_SCALE_PERCENT);

            if (textureView != null) {
                textureView.setTransform(matrix);
                textureView.setLayoutParams(new RelativeLayout.LayoutParams(textureViewWidth, textureViewHeight));
                textureView.requestLayout();
            }

            getView().findViewById(R.id.callButtonsLandLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.callButtonsLayout).setVisibility(View.GONE);
        }
        // Changing the PercentLayoutInfo fields does not relayout by itself, so a layout pass is
        // requested for the new percentages to take effect.
        getView().findViewById(R.id.videoLayout).requestLayout();
    }

    @Override
    public void streamDidInit(@NonNull Stream stream, boolean initSucceeded) {
        Log.d("MAIN", "streamDidInit");
    }

    @Override
    public void streamDidStart(@NonNull Stream stream, boolean streamSucceeded) {
        Log.d("MAIN", "streamDidStart");
        TextView textView = getView().findViewById(R.id.callStatusTextView);
        // Shows the live status only when the stream started.
        if (streamSucceeded) {
            textView.setText(R.string.live);
        } else {
            textView.setText("failed to start");
        }
    }

    @Override
    public void streamPlaying(@NonNull Stream stream) {
        Log.d("MAIN", "streamPlaying");
        if (stream != null) {
            // Once the stream is playing, its outgoing video sender is paused and playback is
            // started.
            stream.pauseVideoSender();
            stream.playBack();
        }
    }

    @Override
    public void streamDidStop(@NonNull Stream stream) {
        Log.d("MAIN", "streamDidStop");
        // Clearing the configuration means a later start would need initStreamConfiguration to run
        // again.
        streamConfiguration = null;

        stream.destroy();
    }

    /**
     * Buttons are disabled before the stream is finished so a second tap cannot repeat the
     * hang-up; the host is notified last.
     */
    @OnClick({R.id.hangUpButton, R.id.hangUpLandButton})
    public void hangUpCall() {
        TextView textView = getView().findViewById(R.id.callStatusTextView);
        textView.setText("hanging up...");
        setUserInterfaceEnabled(false);
        finishStream();

        if (buttonCallback != null) {
            buttonCallback.onResult(PelvovikCallFragment.BUTTON_ID_HANG);
        }
    }

    /**
     * Shows the finished overlay and clears the last video frame before pausing and stopping the
     * stream; lockCanvas returns null when no surface is available, hence the check. PorterDuff
     * CLEAR ignores the colour and leaves the pixels transparent.
     */
    private void finishStream() {
        View finishedImageView = getView().findViewById(R.id.streamFinishedView);
        finishedImageView.setVisibility(View.VISIBLE);

        if (textureView != null) {
            Canvas canvas = textureView.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                textureView.unlockCanvasAndPost(canvas);
            }
        }

        if (stream != null) {
            stream.pause();
            stream.stop();
        }
    }

    @Override
    public void streamDidFailToStartReceivingVideoPackets(@NonNull Stream stream, int reason) {
        Log.d("MAIN", "streamDidFailToStartReceivingVideoPackets");
    }

    @Override
    public void streamDidFailToReceiveVideoConfigPackets(@NonNull Stream stream, int reason) {
        Log.d("MAIN", "streamDidFailToReceiveVideoConfigPackets");
    }

    @Override
    public void streamDidStopReceivingVideoPackets(@NonNull Stream stream, int seconds) {
        Log.d("MAIN", "streamDidStopReceivingVideoPackets");
        // The pause is posted to the UI thread with runOnUiThread once video packets stop
        // arriving.
        getActivity().runOnUiThread(() -> stream.pause());
    }

    @Override
    public void streamDidStopReceivingAudioPackets(@NonNull Stream stream, int seconds) {
        Log.d("MAIN", "streamDidStopReceivingAudioPackets");
        // The stream is stopped on the UI thread once audio packets stop arriving.
        getActivity().runOnUiThread(() -> {
            if (stream != null) {
                stream.stop();
            }
        });
    }

    /**
     * Records the real surface size, then on the UI thread wraps the texture in a Surface and
     * removes the listener, so this runs once per TextureView. On the first run it creates and
     * starts the stream; after onPause and onResume it plays a fully paused stream or resumes
     * paused video.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d("MAIN", "onSurfaceTextureAvailable  " + width + "  " + height);
        textureViewWidth = width;
        textureViewHeight = height;

        View rootLayout = getView().findViewById(R.id.rootLayout);
        getActivity().runOnUiThread(() -> {
            surface = new Surface(textureView.getSurfaceTexture());
            textureView.setSurfaceTextureListener(null);

            if (stream == null) {
                configureStream();
                stream.start();
            } else {
                if (stream.isPaused()) {
                    stream.play();
                } else if (stream.isVideoPaused()) {
                    stream.resumeVideo();
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d("MAIN", "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.d("MAIN", "onSurfaceTextureSizeChanged");
        // Returning false leaves releasing the SurfaceTexture to the listener instead of the
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Log.d("MAIN", "onSurfaceTextureUpdated");
    }

    public void setCallParams(JsonObject callParams) {
        this.callParams = callParams;
    }

    /**
     * Walks every interface and address, skips loopback, and returns the first address of the
     * requested family, treating an address as IPv4 when its text has no ':'. An IPv6 result loses
     * its zone suffix and is upper-cased, for example "fe80::1a2b%wlan0" becomes "FE80::1A2B". Any
     * exception, or no match, falls through to the empty return.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone index suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        return "";
    }
}
