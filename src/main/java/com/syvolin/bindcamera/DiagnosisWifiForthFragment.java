/*
 * Shows a diagnosis screen whose button opens a camera reset activity, choosing the doorbell
 * variant when the device model is a doorbell. The view and the button handler are built once in
 * onCreateView. The picture and description text are set in onResume, so they are applied again
 * each time the fragment returns to the foreground.
 */
package com.syvolin.bindcamera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.base.ui.BaseFragment;
import com.syvolin.bindcamera.doorbell.DoorbellResetCameraActivity;
import com.syvolin.bindcamera.utils.GetDeviceModel;
import com.syvolin.yicamerasdkcore.bindcamera.R;

/**
 * 配网失败页面,引导重置摄像头
 */
public class DiagnosisWifiForthFragment extends BaseFragment {
    private FragmentTransactionListener mListener;
    private TextView tv_diagnosis_description;
    private ImageView iv_diagnosis_pic;
    private Button btnNext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis_wifi_forth, container, false);
        btnNext = view.findViewById(R.id.btn_next);
        tv_diagnosis_description = view.findViewById(R.id.tv_diagnosis_description);
        iv_diagnosis_pic =  view.findViewById(R.id.iv_diagnosis_pic);
        // The button label is set in code, so it replaces whatever text the layout gives it.
        btnNext.setText(R.string.bind_pairing_step_resetCamera);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The model check runs at click time, so the reset screen matches the model
                // reported when the button is tapped, not when the view was built.
                if(GetDeviceModel.isDoorbellModel()) {
                    intent.setClass(getActivity(), DoorbellResetCameraActivity.class);
                }else {
                    intent.setClass(getActivity(), ResetCameraActivity.class);
                }
                // The hosting activity is not finished here, so going back from the reset screen
                // returns to this one.
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置问题描述
        iv_diagnosis_pic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_diagnosis_error_firmware_international));
        tv_diagnosis_description.setText(R.string.pairing_update_manual);
    }
}
