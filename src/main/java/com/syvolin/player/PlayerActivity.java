/*
 * Hosts a live camera player for one device. On creation it reads a uid from the launching Intent
 * and looks up the matching DeviceInfo through DevicesManager, finishing at once if none is found.
 * Otherwise it registers itself with YiCameraSdk for fragment back presses, saved media and album
 * clicks, and places a StartCameraPlayerFragment in the container. Back-press callbacks either
 * finish the activity or pop the settings entry off the back stack. Album clicks open the saved
 * file in a system viewer through an ACTION_VIEW Intent.
 */
package com.syvolin.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

import java.io.File;

/**
 * Registered under the SDK's realtime player route path, so it can be opened by route lookup
 * instead of by an explicit class reference.
 */
@Route(path = YiCameraSdk.AROUTE_PATH_REALTIME_PLAYER)
public class PlayerActivity extends BaseActivity implements YiCameraSdk.OnFragmentBackBtnListener,
        YiCameraSdk.OnMediaSavedListener, YiCameraSdk.OnViewAlbumClickedListener {

    private static final String TAG = "PlayerActivity";

    /**
     * Null when no known device matches the uid; onCreate takes that as the signal to finish
     * without showing any layout.
     */
    private DeviceInfo deviceInfo;

    /**
     * Filled from the "is_need_pin_code" extra and false when that extra is absent.
     */
    private boolean needPincode;

    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the null check below, because it is what fills deviceInfo.
        parseIntent();

        if (deviceInfo != null) {
            setContentView(R.layout.activity_camera_player_demo);

            // These are registrations on the SDK class that point back at this instance, so SDK
            // callbacks reach the activity from here on.
            YiCameraSdk.setOnFragmentBackBtnListener(this);
            YiCameraSdk.setOnMediaSavedListener(this);
            YiCameraSdk.setOnViewAlbumClickedListener(this);

            // After a recreation such as a rotation, the fragment manager has already restored the
            // fragment, and this check stops a second copy from being added to the same container.
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                // The callback only logs the message; neither success nor failure changes the
                // activity.
                Fragment fragment = StartCameraPlayerFragment.newInstance(deviceInfo.getUid(), new YiCameraSdk.Callback() {
                    @Override
                    public void onResult(boolean isSuccess, String msg) {
                        Log.e("PlayerActivity==>",msg);
                    }
                });

                checkFragment(fragment, R.id.container);
            }
        }else{
            // Reached when deviceInfo is null, so no layout is set and no SDK listener is
            // registered.
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the fragment if it is already attached and adds it otherwise. commitAllowingStateLoss
     * does not throw when called after state has been saved, but such a transaction can be lost if
     * the activity is later restored.
     */
    private void checkFragment(Fragment fragment, int containerId) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(containerId, fragment);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The int is one of the SDK's fragment codes. The settings code pops the back stack entry
     * named "CameraSettingFragment" inclusively, so that entry and any above it are removed. Any
     * other code does nothing.
     */
    @Override
    public void OnFragmentBackBtn(int fragmentname) {
        if (fragmentname == YiCameraSdk.CAMERA_PLAY_FRAGMENT) {
            //在摄像头播放界面点击回退按钮，finish activity
            PlayerActivity.this.finish();
        } else if (fragmentname == YiCameraSdk.CAMERA_SETTINGS_FRAGMENT) {
            //在摄像头设置界面点击回退按钮
            getSupportFragmentManager().popBackStackImmediate("CameraSettingFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (fragmentname == YiCameraSdk.CAMERA_SETTINGS_FRAGMENT_DELETE) {
            PlayerActivity.this.finish();
        }
    }

    /**
     * uid may be null if the extra is missing, and it is passed to findDeviceByUID as it is.
     */
    private void parseIntent() {
        uid = getIntent().getStringExtra("uid");
        deviceInfo = DevicesManager.findDeviceByUID(uid);
        needPincode = getIntent().getBooleanExtra("is_need_pin_code", false);
    }

    /**
     * The SDK may call this off the main thread, so the log and Toast run inside runOnUiThread,
     * since a Toast has to be shown from the UI thread.
     */
    @Override
    public void OnMediaSaved(final String uid,final int type,final String filepath) {
//要想获取视频或照片的路径，可以参考如下实现的代码
//        uid：是摄像头的唯一性标识
//        type：类型分为视频和照片，常量为YiCameraSdk.MEDIA_VIDEO，YiCameraSdk.MEDIA_PHOTO
//        filepath：照片或视频的路径
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("OnMediaSaved", "uid = " + uid + " type = " + type + " filepath = " + filepath);
                if(type == YiCameraSdk.MEDIA_VIDEO){
                    Toast.makeText(PlayerActivity.this, "Your video has been saved in your Photo gallery", Toast.LENGTH_SHORT).show();
                }else if(type == YiCameraSdk.MEDIA_PHOTO){
                    Toast.makeText(PlayerActivity.this, "Your photo has been saved in your Photo gallery", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void OnViewAlbumClicked(final String uid,final int type,final String filepath) {
//要想获取视频或照片的路径，可以参考如下实现的代码
//        uid：是摄像头的唯一性标识
//        type：类型分为视频和照片，常量为YiCameraSdk.MEDIA_VIDEO，YiCameraSdk.MEDIA_PHOTO
//        filepath：照片或视频的路径
        Log.e("OnViewAlbumClicked", "uid = " + uid + " type = " + type + " filepath = " + filepath);
        // The type and path decide the viewer Intent, as traced in showInPhoneAlbum.
        showInPhoneAlbum(type,filepath);
    }

    /**
     * 调用系统方法查看录像和照片
     */
    private void showInPhoneAlbum(int type, String filepath) {
        // A null or empty path opens nothing.
        if (TextUtils.isEmpty(filepath))
            return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if(!filepath.startsWith("content://")){
            if(type == YiCameraSdk.MEDIA_VIDEO) {
                File vfile = new File(filepath);
                Uri uri = FileProvider7.getUriForFile(PlayerActivity.this, vfile);
                intent.setDataAndType(uri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else if(type == YiCameraSdk.MEDIA_PHOTO){
                File vfile = new File(filepath);
                Uri uri = FileProvider7.getUriForFile(PlayerActivity.this, vfile);
                intent.setDataAndType(uri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }else{
            if(type == YiCameraSdk.MEDIA_VIDEO){
                intent.setDataAndType(Uri.parse(filepath), "video/*");
            }else if(type == YiCameraSdk.MEDIA_PHOTO){
                intent.setDataAndType(Uri.parse(filepath), "image/*");
            }
        }
        startActivity(intent);
    }
}
