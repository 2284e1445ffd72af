/*
 * Shows a Wi-Fi troubleshooting picture with a next button. The button asks the host activity,
 * held as a FragmentTransactionListener while attached, to switch to DiagnosisWifiForthFragment.
 * This places it between DiagnosisWifiNewSecondFragment and that fragment in the diagnosis
 * sequence.
 */
package com.syvolin.bindcamera;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.syvolin.base.ui.BaseFragment;
import com.syvolin.yicamerasdkcore.bindcamera.R;

/**
 * 配网失败排查页面
 */
public class DiagnosisWifiSecondFragment extends BaseFragment implements View.OnClickListener {
    private FragmentTransactionListener mListener;

    private ImageView iv_diagnosis_pic;
    private Button btnNext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis_wifi_second, container, false);
        iv_diagnosis_pic =  view.findViewById(R.id.iv_diagnosis_pic);
        iv_diagnosis_pic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_diagnosis_wifi_second_international));
        btnNext =  view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is assigned only when the host implements the interface.
        if (activity instanceof FragmentTransactionListener) {
            mListener = (FragmentTransactionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so no stale host reference is kept.
        mListener = null;
    }

    public void onClick(View v) {
        if(v.getId()==R.id.btn_next){
            // A new fragment instance is created on each tap and handed to the host.
            mListener.onFragmentSwitch(new DiagnosisWifiForthFragment());
        }
    }
}
