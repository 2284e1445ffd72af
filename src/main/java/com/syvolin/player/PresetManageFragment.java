/*
 * Shows a camera's saved pan-tilt presets as a four-column grid of thumbnails, and lets the user
 * jump to a preset or delete several at once. Preset ids come from the camera's device info, and
 * each thumbnail path is read from preferences under the key uid + "PRESET_IMAGE_URL" + preset id.
 * A tap outside edit mode sends a call command, then polls until the live frame reports the camera
 * stopped at a preset, and saves a snapshot from the host as the new thumbnail. In edit mode,
 * selected items collect in chooseItems and are deleted by a chain of commands, each response
 * starting the next. While edit mode is on, list rebuilds are skipped so that the selection is not
 * wiped.
 */
package com.syvolin.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tnp.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.PhotoView;
import com.syvolin.base.adapter.BaseRecyclerAdapter;
import com.syvolin.base.listener.PlayerInteractionListener;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.SimpleDialogClickListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.base.util.ScreenUtil;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;
import com.syvolin.player.info.PresetPhotoInfo;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.glide.GlideUtils;
import com.syvolin.yicamerasdkcore.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click listener for both the header buttons and the grid items, so onClick and
 * onItemClick share the edit-mode state held in the fields below.
 */
public class PresetManageFragment extends BaseFragment implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    private final static String TAG = "PresetManageFragment";
    private RelativeLayout rlTitlePresetEdit, rlTitlePreset, rlPresetEmpty, rlDelete;
    private ImageView imageEdit;
    private TextView cancelTv;
    private TextView chooseTv;
    private TextView imageDelete;
    private RecyclerView presetRecyclerView;
    private BaseRecyclerAdapter photoAdapter;

    /**
     * Backs the adapter directly, so every change here must be followed by notifyDataSetChanged;
     * it holds one entry per preset id.
     */
    private List<PresetPhotoInfo> mList = new ArrayList<>();
    private PresetPhotoInfo presetPhotoInfo;
    /**
     * Kept apart from presetPhotoInfo because the poll runnable runs seconds after the tap, when
     * presetPhotoInfo may already point at another item.
     */
    private PresetPhotoInfo pollPresetInfo;

    private AntsCamera mAntsCamera;
    private DeviceInfo mDeviceInfo;
    private String uid;
    private CameraCommandHelper mCommandHelper;
    private List<Integer> presets = new ArrayList<>();
    /**
     * Counts poll runs; with MAX_TIME at 20, the first check comes 3000 ms after a tap and later
     * checks come every 1000 ms, so the last of the 20 checks is about 22 s after the tap.
     */
    private int time = 0;
    private int MAX_TIME = 20;
    /**
     * Built with no explicit looper, so its callbacks run on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler();


    /**
     * The uid is passed through the arguments bundle so that it is still there when the fragment
     * is re-created; onViewCreated reads it back.
     */
    public static PresetManageFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        PresetManageFragment fragment = new PresetManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private PlayerInteractionListener mInteractionListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PlayerInteractionListener) {
            mInteractionListener = (PlayerInteractionListener) activity;
        } else {
            mInteractionListener = (PlayerInteractionListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.syvolin.player.R.layout.fragment_preset_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With an empty uid, the camera and the command helper stay null, and updatePresets then
        // returns before touching the list.
        Bundle bundle = getArguments();
        uid = bundle.getString("uid");
        if(!TextUtils.isEmpty(uid)) {
            mDeviceInfo = DevicesManager.findDeviceByUID(uid);
            P2PDevice p2pDevice = mDeviceInfo.toP2PDevice();
            mAntsCamera = AntsCameraManagerProxy.getAntsCamera(getActivity(), p2pDevice);
            mCommandHelper = mAntsCamera.getCommandHelper();
        }
        // initViews has to come first, because updatePresets changes rlPresetEmpty, imageEdit and
        // photoAdapter.
        initViews(view);
        updatePresets();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        chooseItems.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending poll so that it cannot run after the fragment is gone.
        mHandler.removeCallbacks(presetUpdateRunnable);
    }

    /**
     * Rebuilds mList from the camera's current preset ids, pairing each id with its stored
     * thumbnail path, and shows the empty panel with Edit disabled when there are none.
     */
    private void updatePresets() {
        if(isEditMode) {
            return;
        }
        if(mAntsCamera == null || mAntsCamera.getCameraInfo() == null || mAntsCamera.getCameraInfo().deviceInfo == null) {
            return;
        }
        chooseItems.clear();
        mList.clear();
        // Takes the camera's list itself rather than a copy.
        presets = mAntsCamera.getCameraInfo().deviceInfo.presets;
        if (presets != null && !presets.isEmpty()) {
            rlPresetEmpty.setVisibility(View.GONE);
            imageEdit.setEnabled(true);
            for (int i = 0; i < presets.size(); i++) {
                AntsLog.d(TAG, "Preset-Key : " + uid + "PRESET_IMAGE_URL" + presets.get(i));
                PresetPhotoInfo presetPhotoInfo = new PresetPhotoInfo();
                // For example, uid "abc" and preset 3 give the key "abcPRESET_IMAGE_URL3";
                // deletion and the snapshot save use the same pattern.
                presetPhotoInfo.filePath = PreferenceUtil.getInstance().getString(uid + "PRESET_IMAGE_URL" + presets.get(i));
                presetPhotoInfo.preset = presets.get(i);
                mList.add(presetPhotoInfo);
            }
            // Ordering comes from PresetPhotoInfo's own comparison, not from the order the camera
            // reports.
            Collections.sort(mList);
        } else {
            rlPresetEmpty.setVisibility(View.VISIBLE);
            imageEdit.setEnabled(false);
        }
        photoAdapter.notifyDataSetChanged();
    }

    private void initViews(View view) {

        imageEdit = view.findViewById(com.syvolin.player.R.id.imageEdit);
        rlTitlePreset = view.findViewById(com.syvolin.player.R.id.rlTitlePreset);
        rlTitlePresetEdit = view.findViewById(com.syvolin.player.R.id.rlTitlePresetEdit);
        rlPresetEmpty = view.findViewById(com.syvolin.player.R.id.rlPresetEmpty);

        cancelTv = view.findViewById(com.syvolin.player.R.id.cancelTv);
        chooseTv = view.findViewById(com.syvolin.player.R.id.choosTv);
        imageDelete = view.findViewById(com.syvolin.player.R.id.imageDelete);
        rlDelete = view.findViewById(com.syvolin.player.R.id.rlDelete);

        presetRecyclerView = view.findViewById(com.syvolin.player.R.id.presetRecyclerView);
        presetRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        // Binds each cell from mList by position and shows the selection overlay only for items
        // marked for deletion.
        photoAdapter = new BaseRecyclerAdapter(com.syvolin.player.R.layout.preset_grid_item_photo) {

            @Override
            public void onBindViewData(AntsViewHolder holder, int pos) {
                PresetPhotoInfo info = mList.get(pos);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.getImageView(com.syvolin.player.R.id.ivImage).getLayoutParams();
                // 16:9 thumbnail in a four-column grid
                lp.height = ScreenUtil.getScreenWidth(getActivity()) / 4 * 9 / 16;
                holder.getView(com.syvolin.player.R.id.ivImage).setLayoutParams(lp);
                if (info.isDelete) {
                    holder.getView(com.syvolin.player.R.id.select).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(com.syvolin.player.R.id.select).setVisibility(View.GONE);
                }
                AntsLog.d(TAG, "info.filePath : " + info.filePath);
                // Passes a default camera picture along with the stored path, which may be absent
                // for a preset that has never been snapped.
                GlideUtils.load(getActivity(), info.filePath, holder.getImageView(com.syvolin.player.R.id.ivImage),
                        com.syvolin.player.R.drawable.img_camera_pic_def);
            }

            @Override
            public int getItemCount() {
                return mList.size();
            }

        };

        photoAdapter.setItemClickListener(this);
        presetRecyclerView.setAdapter(photoAdapter);

        chooseTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        imageEdit.setOnClickListener(this);
        imageDelete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == com.syvolin.player.R.id.cancelTv) {
            exitDeleteMode();
            cancelChooseAll();
            photoAdapter.notifyDataSetChanged();
        } else if (id == com.syvolin.player.R.id.imageDelete) {
            if (chooseItems.size() < 1) {
                imageDelete.setEnabled(false);
            } else {
                // With no pan-tilt info from the camera, no dialog is shown.
                AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp pizInfo = mAntsCamera.getCameraInfo().deviceInfo.pizInfo;
                if (pizInfo == null) {
                    return;
                }
                String tip = "";

                if (chooseItems.size() == 1) {
                    tip = getString(com.syvolin.player.R.string.camera_cruise_hint_preset_delete);
                } else if (chooseItems.size() > 1) {
                    tip = String.format(getString(com.syvolin.player.R.string.camera_cruise_hint_preset_delete2), chooseItems.size());
                }

                isPresetMini = false;
                // If fewer than two presets would remain while cruise is on in mode 0, a stronger
                // warning is shown, and the cruise setting is changed once deletion ends; for
                // example, deleting 2 of 3 presets leaves 1, so this applies.
                if (mList.size() - chooseItems.size() < 2) {
                    if (pizInfo.curiseState == 1 && pizInfo.cruiseMode == 0) {
                        isPresetMini = true;
                        tip = String.format(getString(com.syvolin.player.R.string.camera_cruise_hint_preset_delete3), chooseItems.size());
                    }
                }

                getHelper().showDialog(tip, getString(com.syvolin.player.R.string.cancel), getString(com.syvolin.player.R.string.system_delete2), new SimpleDialogClickListener() {
                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                        // Deletion always starts from index 0; each success advances
                        // deleteStartPosition and sends the next command.
                        deleteStartPosition = 0;
                        showLoading();
                        deletePtzPreset(chooseItems.get(deleteStartPosition));
                    }

                    @Override
                    public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {
                    }
                });
            }
        } else if (id == com.syvolin.player.R.id.choosTv) {
            chooseAllOrNone();
        } else if (id == com.syvolin.player.R.id.imageEdit) {
            // Setting this flag makes updatePresets and updatePreset return early until
            // exitDeleteMode clears it.
            isEditMode = true;

            if (mInteractionListener != null) {
                mInteractionListener.toggleTabLayoutVisibility();
            }
            rlTitlePresetEdit.setVisibility(View.VISIBLE);
            rlDelete.setVisibility(View.VISIBLE);
            rlTitlePreset.setVisibility(View.INVISIBLE);
            // Delete stays disabled until onItemClick or select-all adds an item.
            imageDelete.setEnabled(false);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private boolean isEditMode;
    private boolean isPresetMini;
    private int deleteStartPosition;
    private List<PresetPhotoInfo> chooseItems = new ArrayList<>();

    /**
     * Toggles the host tab layout a second time to undo the toggle made on entering edit mode; it
     * does not reset the items' isDelete flags, so callers also call cancelChooseAll.
     */
    private void exitDeleteMode() {
        isEditMode = false;
        chooseItems.clear();
        rlTitlePresetEdit.setVisibility(View.INVISIBLE);
        rlDelete.setVisibility(View.GONE);
        rlTitlePreset.setVisibility(View.VISIBLE);

        if (mInteractionListener != null) {
            mInteractionListener.toggleTabLayoutVisibility();
        }
    }

    private void deletePtzPreset(final PresetPhotoInfo presetPhotoInfo) {

        // The flag is true only for the last selected item; for 3 selected items, positions 0 and
        // 1 send false and position 2 sends true.
        mCommandHelper.delUserPtzPreset(presetPhotoInfo.preset, (deleteStartPosition == chooseItems.size() - 1),
                new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp resp) {
                AntsLog.d(TAG, "delete success : " + deleteStartPosition);
                // The preference key is built from the index in the response, while the file path
                // comes from the item that was sent.
                FileUtils.delete(new File(presetPhotoInfo.filePath));
                PreferenceUtil.getInstance().remove(uid + "PRESET_IMAGE_URL" + resp.presetIndex);


                deleteStartPosition++;
                if (deleteStartPosition < chooseItems.size()) {
                    deletePtzPreset(chooseItems.get(deleteStartPosition));
                } else {
                    // Edit mode is left before updatePresets, because updatePresets does nothing
                    // while isEditMode is true.
                    exitDeleteMode();
                    cancelChooseAll();
                    dismissLoading();
                    updatePresets();
                    if (isPresetMini) {
                        updateCruiseSetting(1);
                        isPresetMini = false;
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d("delete", "failure : " + errorCode);
                exitDeleteMode();
                cancelChooseAll();
                dismissLoading();
                updatePresets();
            }
        });
    }


    /**
     * Sends the given cruise mode with a time of 0 and shows a failure message if the command
     * errors; it does nothing when no command helper exists.
     */
    private void updateCruiseSetting(int type) {

        if (mCommandHelper != null) {
            showLoading();
            mCommandHelper.setPtzPresetModeAndTime(type, 0, new CameraCommandHelper.OnCommandResponse<byte[]>() {
                @Override
                public void onResult(byte[] bytes) {
                    dismissLoading();
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading();
                    getHelper().showMessage(com.syvolin.player.R.string.set_failed);
                }
            });
        }

    }

    private void chooseAllOrNone() {
        // Decides between all and none by comparing the button's current label with the select-all
        // string.
        if (chooseTv.getText().toString().equals(getString(com.syvolin.player.R.string.alert_select_all))) {
            chooseItems.clear();
            chooseTv.setText(com.syvolin.player.R.string.alert_select_none);
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).isDelete = true;
                chooseItems.add(mList.get(i));
            }
            imageDelete.setEnabled(true);
        } else {
            cancelChooseAll();
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection and every isDelete flag but does not refresh the grid; callers call
     * notifyDataSetChanged themselves.
     */
    private void cancelChooseAll() {
        chooseItems.clear();
        chooseTv.setText(com.syvolin.player.R.string.alert_select_all);
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).isDelete = false;
        }
        imageDelete.setEnabled(false);
    }

    @Override
    public void onItemClick(View view, int position) {
        presetPhotoInfo = mList.get(position);
        AntsLog.d(TAG, "onItemClick, position:" + position + ", presetPhotoInfo:" + presetPhotoInfo.toString());
        if (isEditMode) {
            presetPhotoInfo.isDelete = !presetPhotoInfo.isDelete;
            if (presetPhotoInfo.isDelete) {
                chooseItems.add(presetPhotoInfo);
            } else {
                chooseItems.remove(presetPhotoInfo);
            }
            // Keeps the choose label in step, so that chooseAllOrNone reads the right state on its
            // next tap.
            if (chooseItems.size() == mList.size()) {
                chooseTv.setText(com.syvolin.player.R.string.alert_select_none);
            } else {
                chooseTv.setText(com.syvolin.player.R.string.alert_select_all);
            }
            imageDelete.setEnabled(chooseItems.size() > 0);
            photoAdapter.notifyDataSetChanged();
        } else {
            pollPresetInfo = presetPhotoInfo;
            mCommandHelper.callUserPtzPreset(presetPhotoInfo.preset);
            // Cancels any earlier poll and resets its count before scheduling a new one, so only
            // one poll runs at a time.
            resetPresets();
            mHandler.postDelayed(presetUpdateRunnable, 3000);
        }
    }

    /**
     * Refresh entry for outside callers; it skips the rebuild while items are being selected.
     */
    public void updatePreset() {
        if(isEditMode) {
            return;
        }
        updatePresets();
    }

    /**
     * Each run tries one snapshot and re-posts itself after 1000 ms until time reaches MAX_TIME; a
     * saved snapshot or a null bitmap stops it sooner through resetPresets.
     */
    private Runnable presetUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            time++;
            AntsLog.D("check update preset photo time : " + time);
            // This uses the item that started the poll.
            updatePresetPhoto(pollPresetInfo);
            if (time < MAX_TIME) {
                mHandler.postDelayed(presetUpdateRunnable, 1000);
            }
        }
    };

    private void resetPresets() {
        mHandler.removeCallbacks(presetUpdateRunnable);
        time = 0;
    }

    /**
     * Skips the snapshot unless the last frame's pan state says the camera is not moving and is at
     * a preset, so thumbnails are not taken mid-move.
     */
    private void updatePresetPhoto(final PresetPhotoInfo presetPhotoInfo) {
        if (mAntsCamera.getLastAvFrame() == null || mAntsCamera.getLastAvFrame().panState == null
                || mAntsCamera.getLastAvFrame().panState.isPanMoving() || !mAntsCamera.getLastAvFrame().panState.isPresetState()) {
            return;
        }
        AntsLog.d(TAG, "update preset photo check");

        if (mInteractionListener != null) {
            mInteractionListener.updatePresetPhoto(new PhotoView.PhotoSnapCallback() {
                @Override
                public void onSnap(final Bitmap bitmap) {
                    // A null snapshot ends the poll instead of retrying.
                    if (bitmap == null) {
                        resetPresets();
                        return;
                    }
                    AntsLog.D("update preset photo");
                    FileUtils.saveImageToDCIM(bitmap, false, getActivity(), new FileUtils.SaveComplete() {
                        @Override
                        public void onSaveCompleted(String url) {
                            // Removes the old thumbnail file before the key is pointed at the new
                            // one, so each preset keeps one saved image; then the poll stops and
                            // the grid reloads.
                            FileUtils.delete(new File(PreferenceUtil.getInstance().getString(uid + "PRESET_IMAGE_URL" + presetPhotoInfo.preset)));
                            PreferenceUtil.getInstance().putString(uid + "PRESET_IMAGE_URL" + presetPhotoInfo.preset, url);

                            resetPresets();
                            updatePresets();
                        }
                    });
                }
            });
        }
    }
}
