/*
 * Shows a timeout diagnosis screen with two choices: restart Wi-Fi setup, or move on to further
 * troubleshooting. Restarting picks the doorbell or regular setup activity by device model. It
 * closes any instance still referenced by that activity's static field, starts a fresh one and
 * finishes the host activity. Moving on asks the host activity to switch to a
 * DiagnosisWifiSecondFragment; the host is held as a FragmentTransactionListener between onAttach
 * and onDetach.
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

import com.syvolin.base.ui.BaseFragment;
import com.syvolin.bindcamera.doorbell.DoorbellConfigWifiActivity;
import com.syvolin.bindcamera.utils.GetDeviceModel;
import com.syvolin.yicamerasdkcore.bindcamera.R;

/**
 * 配网失败页面,可回到配网流程
 */
public class DiagnosisWifiNewSecondFragment extends BaseFragment implements View.OnClickListener {

    private FragmentTransactionListener mListener;

    private Button btnReconnect;
    private Button btnNext;
    private ImageView iv_diagnosis_pic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis_wifi_new_second, container, false);
        btnReconnect =  view.findViewById(R.id.btn_reconnect);
        iv_diagnosis_pic =  view.findViewById(R.id.iv_diagnosis_pic);
        iv_diagnosis_pic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_diagnosis_timeout));
        btnNext =  view.findViewById(R.id.btn_next);
        btnReconnect.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is assigned only when the host implements the interface; otherwise it stays
        // null.
        if (activity instanceof FragmentTransactionListener) {
            mListener = (FragmentTransactionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_reconnect) {
            Intent intent = null;
            if(GetDeviceModel.isDoorbellModel()){
                // Finishing the stored instance and clearing the static field first means the new
                // setup activity starts without an older one still open below it.
                if(DoorbellConfigWifiActivity.mConfigWifiActivity!=null){
                    DoorbellConfigWifiActivity.mConfigWifiActivity.finish();
                    DoorbellConfigWifiActivity.mConfigWifiActivity=null;
                }
                intent = new Intent(getActivity(), DoorbellConfigWifiActivity.class);
            }else{
                if(ConfigWifiActivity.mConfigWifiActivity!=null){
                    ConfigWifiActivity.mConfigWifiActivity.finish();
                    ConfigWifiActivity.mConfigWifiActivity=null;
                }
                intent = new Intent(getActivity(), ConfigWifiActivity.class);
            }
            startActivity(intent);
            // Finishing the host closes the diagnosis screen, so going back from the new setup
            // screen does not return here.
            getActivity().finish();
        } else if (id == R.id.btn_next) {
            mListener.onFragmentSwitch(new DiagnosisWifiSecondFragment());
        }
    }
}
