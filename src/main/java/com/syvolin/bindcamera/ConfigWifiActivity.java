/*
 * Lets the user confirm the phone's current Wi-Fi network and enter its password before the camera
 * pairing step. On create it reads the SSID, prefills a password saved for that SSID, and
 * registers a connectivity receiver that repeats this lookup on each network change. Two flags
 * drive the password field: isEditPassword separates a prefilled saved password (masked, with a
 * clear icon) from one being typed, and isInitPassword makes the text watcher skip the change
 * caused by prefilling. On confirm the password is checked, optionally stored per SSID, and passed
 * with the SSID to GenerateAndScanBarcodeActivity.
 */
package com.syvolin.bindcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvolin.base.ui.SimpleDialogClickListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.WifiAdmin;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.bindcamera.R;
import com.syvolin.yicamerasdkcore.consts.DeviceConst;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入WIFI密码
 */
@Route(path = YiCameraSdk.AROUTE_PATH_WAIT_CONNECT)
public class ConfigWifiActivity extends CameraConnectionRootActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "ConfigWifiActivity";

    private EditText edtWifiPassword;
    private TextView tvWifiName;
    private ImageView ivConfigWifi;
    private TextView tvSavePassword;
    /**
     * False only while the field holds a prefilled saved password that the user has not touched;
     * true once editing starts or when nothing was saved.
     */
    private boolean isEditPassword;
    /**
     * True only between getSavedPassword setting the stored text and the onTextChanged call that
     * setText triggers, which resets it.
     */
    private boolean isInitPassword = false;
    private TextView tvWiFiHint;
    private CheckBox cbPasswordEye;
    private TextView tvWifiRequirementOfCamera;

    /**
     * Set in onCreate and cleared in onDestroy only when it still refers to this instance, so
     * destroying an older instance does not null out a newer one.
     */
    public static ConfigWifiActivity mConfigWifiActivity;
    /**
     * The check rejects lengths of 64 and up, so a password of at most 63 characters
     * passes.
     */
    private static final int MAX_PASSWORD_LENGTH = 64;

    private String showDid;

    /**
     * When true, back and navigation only finish this screen, and confirming keeps it open under
     * the barcode screen.
     */
    private boolean isSwitchWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_wifi);
        mConfigWifiActivity = this;
        setTitle(R.string.bind_connect_to_wifi);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));
        showDid = getIntent().getStringExtra("show_did");
        isSwitchWifi = getIntent().getBooleanExtra("switchWifi",
                false);
        tvWifiName = findViewById(R.id.edtWifiName);
        tvWiFiHint = findViewById(R.id.tvWiFiHint);
        tvWifiRequirementOfCamera = findViewById(R.id.tvTipsWifiRequirementsOfCamera);
        // 给TextView加上下划线
        tvWifiRequirementOfCamera.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvWifiRequirementOfCamera.setOnClickListener(this);
        edtWifiPassword = findViewById(R.id.edtWifiPassword);
        cbPasswordEye = findViewById(R.id.cbPasswordEye);
        cbPasswordEye.setOnCheckedChangeListener(this);
        tvSavePassword = findViewById(R.id.tvSavePassword);
        tvSavePassword.setOnClickListener(this);
        tvWiFiHint.setOnClickListener(this);
        tvWiFiHint.setText(Html.fromHtml(getString(R.string.bind_failed_changeNetwork)));
        findViewById(R.id.btnConfigWifi).setOnClickListener(this);

        // The first delete key on a prefilled password clears the whole field instead of one
        // character; returning false still lets the key reach the field.
        edtWifiPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "onKey, keyCode:" + keyCode + ", event:" + event);
                // keyCode:67,  KEYCODE_DEL back
                if(!isEditPassword && keyCode == KeyEvent.KEYCODE_DEL) {
                    isEditPassword = true;
                    // 清空密码框密码
                    edtWifiPassword.setText("");
                    cbPasswordEye.setChecked(false);
                    setEditPasswordStyle();
                }
                return false;
            }
        });

        // 键盘的变化
        edtWifiPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(final CharSequence sequence, final int start, final int before, int count) {
                // 当第一次进来的时候，进行密码初始化赋值时
                if(isInitPassword || isEditPassword || count != 1) {
                    isInitPassword = false;
                    return;
                }
                // The first typed character over a prefilled password replaces it, e.g. a saved
                // "secret1" plus a typed "a" leaves just "a". isEditPassword is set before the
                // replacing setText, so the watcher call that setText causes returns early.
                final String str = sequence.charAt(start) + "";
                isEditPassword = true;
                setEditPasswordStyle();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edtWifiPassword.setText(str);
                        edtWifiPassword.setSelection(edtWifiPassword.getText().toString().length());
                        cbPasswordEye.setChecked(false);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 判断是否手机当前接入的是WIFI网络
        promptIfWifiNotConnected();
        // 监听网络状态变化
        registerConnectivityReceiver();
        // Runs after the receiver is registered; the receiver calls the same method on each
        // connectivity broadcast.
        initWifi();

        // Posts a ConnectionExitEvent on RxBus each time this screen is created.
        RxBus.getDefault().post(new ConnectionExitEvent());
    }

    @Override
    public void onNavigationIconClick(View v) {
        // In switch-Wi-Fi mode the screen just closes; otherwise the parent's navigation handling
        // applies.
        if (isSwitchWifi) {
            finish();
            return;
        }
        super.onNavigationIconClick(v);
    }

    @Override
    public void onBackPressed() {
        if (isSwitchWifi) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration done in onCreate.
        unregisterConnectivityReceiver();
        if (mConfigWifiActivity == this) {
            mConfigWifiActivity = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnConfigWifi) {
            // 验证输入的wifi蜜码规范不
            String password = edtWifiPassword.getText().toString();
            // Length is checked on the same untrimmed text that doSaveDevice reads from the field.
            if (!TextUtils.isEmpty(password) && password.length() >= MAX_PASSWORD_LENGTH) {
                getHelper().showSingleButtonDialog(R.string.pairing_hint_wifi_length, R.string.ok, new SimpleDialogClickListener() {
                    @Override
                    public void onDialogLeftBtnClick(SimpleDialogFragment f) {

                    }

                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment f) {

                    }
                });
                return;
            }
            // 保存设备信息
            doSaveDevice();
        } else if (id == R.id.tvSavePassword) {
            // Toggles the save-password choice and stores it as the global WIFI_PWD_IS_SAVED flag,
            // which getSavedPassword reads back with a default of true.
            boolean selected = !tvSavePassword.isSelected();
            tvSavePassword.setSelected(selected);
            PreferenceUtil.getInstance().putBoolean("WIFI_PWD_IS_SAVED", selected);
        } else if (id == R.id.tvWiFiHint) {
            // 跳转到手机设置界面
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
        else if (id == R.id.tvTipsWifiRequirementsOfCamera) {
        // 跳转到摄像头WIFI要求界面
            WebViewActivity.launch(this, "", "http://faq.vendor.example/result/buildwifi?lang=en");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggling the eye on a prefilled password wipes it instead of revealing it; after that
        // the toggle only switches between visible and masked input.
        if(!isEditPassword) {
            isEditPassword = true;
            // 清空密码框密码
            edtWifiPassword.setText("");
        }
        setEditPasswordStyle();
        edtWifiPassword.setSelection(edtWifiPassword.getText().toString().length());
    }

    private void initWifi() {
        // An empty SSID means no Wi-Fi connection, so the name is blanked and the password field
        // becomes an empty editable field; otherwise the saved password for that SSID is loaded.
        String wifiName = getCurrentWifiName();
        if(!TextUtils.isEmpty(wifiName)) {
            tvWifiName.setText(wifiName);
            getSavedPassword(wifiName);
        } else {
            isEditPassword = true;
            tvWifiName.setText("");
            edtWifiPassword.setText("");
            setEditPasswordStyle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 获取wifi保存的密码
     */
    private void getSavedPassword(String wifiName) {
        // Unchecked first so the style below is computed as masked.
        cbPasswordEye.setChecked(false);
        // The key is per SSID, e.g. SSID HomeNet is read from "WIFI_NAME_PWD_HomeNet".
        String wifiNamePassword = PreferenceUtil.getInstance().getString("WIFI_NAME_PWD_" + wifiName);
        if(!TextUtils.isEmpty(wifiNamePassword)) {
            // If the last confirmed password for this same SSID was typed by hand (as recorded by
            // sureConnectWifi), the prefilled text stays editable rather than being treated as
            // saved.
            if(DeviceConst.isManualWifiPassword && !TextUtils.isEmpty(wifiName) && wifiName.equals(DeviceConst.manualWifiName)) {
                isEditPassword = true;
            } else {
                isEditPassword = false;
            }
            // Must be set before setText so the watcher ignores this programmatic change.
            isInitPassword = true;
            edtWifiPassword.setText(wifiNamePassword);
        } else {
            isEditPassword = true;
            edtWifiPassword.setText("");
        }
        setEditPasswordStyle();
        edtWifiPassword.setSelection(edtWifiPassword.getText().toString().length());

        boolean isSave = PreferenceUtil.getInstance().getBoolean("WIFI_PWD_IS_SAVED", true);
        if (isSave) {
            tvSavePassword.setSelected(true);
        } else {
            tvSavePassword.setSelected(false);
        }
    }

    /**
     * Three states: prefilled gives masked input with a clear icon; editing with the eye checked
     * gives visible input with the eye-on icon; editing with it unchecked gives masked input with
     * the eye-closed icon.
     */
    private void setEditPasswordStyle() {
        boolean isChecked = cbPasswordEye.isChecked();
        if(isEditPassword) {
            if (isChecked) {
                edtWifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                cbPasswordEye.setButtonDrawable(R.drawable.ic_eye_on);
            } else {
                edtWifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                cbPasswordEye.setButtonDrawable(R.drawable.ic_eye_close);
            }
        } else {
            edtWifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            cbPasswordEye.setButtonDrawable(R.drawable.ic_clear);
        }
    }

    /**
     * 输完密码，点击下一步，进行wifi密码保存的相关处理
     */
    private void doSaveDevice() {
        // An empty SSID stops with a message. An empty password asks for confirmation, and only
        // the right button continues with the empty password.
        final String wifiName = tvWifiName.getText().toString();
        final String pwd = edtWifiPassword.getText().toString();
        if (TextUtils.isEmpty(wifiName)) {
            getHelper().showMessage(R.string.pairing_step_wifiConnect);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            getHelper().showDialog(R.string.bind_pairing_step_wifiNoPassword, new SimpleDialogClickListener() {
                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment f) {
                }

                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment f) {
                    sureConnectWifi(wifiName, pwd);
                }
            });
            return;
        } else {
            // The pattern matches only strings made entirely of ASCII characters, e.g. "cafe1234"
            // passes but "café1234" fails on é.
            String regex = "^[\\x00-\\x7F]+$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(pwd);
            if (pwd.length() > 0 && !m.matches()) {//输入的包含非ASCII字符
                getHelper().showMessage(R.string.pairing_failed_wifi3);
                return;
            }
        }
        sureConnectWifi(wifiName, pwd);
    }

    /**
     * Stores the password under the SSID key only when saving is selected; otherwise an empty
     * string is stored, so the next visit gets no prefill.
     */
    private void sureConnectWifi(String ssidWifiName, String password) {
        String userInputPassword = tvSavePassword.isSelected() ? password : "";
        PreferenceUtil.getInstance().putString("WIFI_NAME_PWD_" + ssidWifiName, userInputPassword);
        // Any open barcode screen is finished first so only the one started below remains.
        if(GenerateAndScanBarcodeActivity.mGenerateAndScanBarcodeActivity != null) {
            GenerateAndScanBarcodeActivity.mGenerateAndScanBarcodeActivity.finish();
            GenerateAndScanBarcodeActivity.mGenerateAndScanBarcodeActivity = null;
        }
        Intent intent = new Intent(this, GenerateAndScanBarcodeActivity.class);
        String showDid = getIntent().getStringExtra("show_did");
        // Falls back to the "show_did" preference when the intent carries no value.
        intent.putExtra("show_did",
                TextUtils.isEmpty(showDid) ? PreferenceUtil.getInstance().getString("show_did") : showDid);
        intent.putExtra("wifiName", ssidWifiName);
        intent.putExtra("wifiPassword", password);

        if (isSwitchWifi) {
            intent.putExtra("switchWifi", isSwitchWifi);
            intent.putExtra("show_did", this.showDid);
        }
        // Records whether this password was typed by hand and for which SSID; getSavedPassword
        // reads both to decide whether the prefill is editable.
        DeviceConst.isManualWifiPassword = isEditPassword;
        DeviceConst.manualWifiName = ssidWifiName;
        startActivity(intent);
        // In the normal flow this screen closes; in switch-Wi-Fi mode it stays so back returns
        // here.
        if (!isSwitchWifi) {
            finish();
        }
    }

    private String getCurrentWifiName() {
        String wifiName = "";
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        int internetStatus = wifiAdmin.getWifiConnectStatus(this);
        // 1: 当前连接的是WIFI
        if (1 == internetStatus) {
            wifiName = wifiAdmin.getSSID();
            // Strips the surrounding quotes the SSID may come with, e.g. "\"HomeNet\"" becomes
            // HomeNet; the length check leaves a bare pair of quotes untouched.
            if (wifiName != null && wifiName.startsWith("\"") && wifiName.length() > 2) {
                wifiName = wifiName.substring(1, wifiName.length() - 1);
            }
            // Swaps the hint text once a Wi-Fi connection is found.
            tvWiFiHint.setText(Html.fromHtml(getString(R.string.bind_pairing_failed_changeNetwork)));
        }
        return wifiName;
    }

    private void registerConnectivityReceiver() {
        Log.d(TAG, "register mNetworkConnectChangeReceiver.");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(1000);
        registerReceiver(mNetworkConnectChangeReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        Log.d(TAG, "unregister mNetworkConnectChangeReceiver.");
        unregisterReceiver(mNetworkConnectChangeReceiver);
    }

    /**
     * Each connectivity change re-runs initWifi, which replaces the password field with the saved
     * value or empty text, discarding anything typed.
     */
    private BroadcastReceiver mNetworkConnectChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive network change");
            initWifi();
        }
    };

    private void promptIfWifiNotConnected() {
        // Only when not on Wi-Fi: a single-button dialog whose right button opens the system Wi-Fi
        // settings.
        if (!getHelper().isWifiNetwork()) {
            getHelper().showSingleButtonDialog(R.string.pairing_step_wifi01, R.string.ok, new SimpleDialogClickListener() {
                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment f) {

                }

                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment f) {
                    // 打开手机设置界面
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            });

        }
    }
}
