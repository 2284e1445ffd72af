/*
 * A first Wi-Fi diagnosis step shown inside a host activity. Reconnect restarts Wi-Fi
 * configuration, picking the doorbell or the regular screen by device model, finishes any existing
 * instance of that screen and then the host. Next asks the host, through the
 * FragmentTransactionListener captured in onAttach, to switch to the second diagnosis fragment.
 */
package com.syvolin.bindcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvolin.base.ui.BaseFragment;
import com.syvolin.bindcamera.doorbell.DoorbellConfigWifiActivity;
import com.syvolin.bindcamera.utils.GetDeviceModel;
import com.syvolin.yicamerasdkcore.bindcamera.R;

public class DiagnosisWifiFirstFragment extends BaseFragment implements View.OnClickListener {
    private Button btnReconnect;
    private Button btnNext;
    private FragmentTransactionListener mListener;
    private ImageView iv_diagnosis_pic;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_diagnosis_wifi_first, container, false);
        btnReconnect = root.findViewById(R.id.btn_reconnect);
        iv_diagnosis_pic = root.findViewById(R.id.iv_diagnosis_pic);
        iv_diagnosis_pic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_diagnosis_wifi_first_international));
        btnNext = root.findViewById(R.id.btn_next);
        btnReconnect.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Next works only if the host implements FragmentTransactionListener; otherwise mListener
        // stays null.
        if (activity instanceof FragmentTransactionListener){
            mListener = (FragmentTransactionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_reconnect) {
            if (GetDeviceModel.isDoorbellModel()) {
                // Finishing the old configuration screen and clearing its static handle before
                // starting a new one leaves a single instance in the back stack.
                if (null != DoorbellConfigWifiActivity.mConfigWifiActivity) {
                    DoorbellConfigWifiActivity.mConfigWifiActivity.finish();
                    DoorbellConfigWifiActivity.mConfigWifiActivity = null;
                }
                startActivity(new Intent(getActivity(), DoorbellConfigWifiActivity.class));
            } else {
                if (null != ConfigWifiActivity.mConfigWifiActivity) {
                    ConfigWifiActivity.mConfigWifiActivity.finish();
                    ConfigWifiActivity.mConfigWifiActivity = null;
                }
                startActivity(new Intent(getActivity(), ConfigWifiActivity.class));
            }
            // Closes the host once the new configuration screen has been started, so back does not
            // return to diagnosis.
            getActivity().finish();
        } else if (id == R.id.btn_next) {
            mListener.onFragmentSwitch(new DiagnosisWifiNewSecondFragment());
        }
    }
}
