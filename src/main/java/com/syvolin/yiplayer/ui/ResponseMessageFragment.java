/*
 * Builds a dialog listing a doorbell's voice messages and plays the chosen one on that device.
 * onCreateDialog looks up the device by the "uid" argument, gets its camera connection, asks for
 * the message list and fills the adapter when the answer arrives. A tap on an item calls play,
 * which sends that message's id to the camera and closes the dialog.
 */
package com.syvolin.yiplayer.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.player.IVoice;
import com.syvolin.player.R;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.tnp.AVIOCTRLDEFs;

import java.util.List;

/**
 * Quick replies to a visitor at the door: the doorbell's voice messages; the one picked plays on
 * the doorbell.
 */
public class ResponseMessageFragment extends DialogFragment {

    /**
     * Starts empty and is filled only when the camera answers.
     */
    private ArrayAdapter<Voice> adapter;
    /**
     * Stays null when no device matches the uid; the list then stays empty, so play is never
     * reached with it.
     */
    private AntsCamera antsCamera;

    public void show(FragmentManager manager) {
        show(manager, "ResponseMessageFragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView listView = new ListView(requireContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> play(adapter.getItem(position)));
        // requireArguments throws if the fragment has no arguments, so callers must set a bundle
        // holding "uid" before show.
        DeviceInfo deviceInfo = DevicesManager.findDeviceByUID(requireArguments().getString("uid"));
        if (deviceInfo != null) {
            antsCamera = AntsCameraManagerProxy.getAntsCamera(requireContext(), deviceInfo.toP2PDevice());
            antsCamera.getCommandHelper().getVoiceMessages(new CameraCommandHelper.OnCommandResponse<List<AVIOCTRLDEFs.SMsgAVIoctrlVoiceMessage>>() {
                @Override
                public void onResult(List<AVIOCTRLDEFs.SMsgAVIoctrlVoiceMessage> result) {
                    // Posting runs the adds on the UI thread, whatever thread delivers the result;
                    // each add refreshes the list.
                    listView.post(() -> {
                        for (AVIOCTRLDEFs.SMsgAVIoctrlVoiceMessage message : result) {
                            adapter.add(new Voice(message));
                        }
                    });
                }

                // An error leaves the list empty, and the dialog shows only its title and close
                // button.
                @Override
                public void onError(int errorCode) {
                }
            });
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.door_bell_quick_reply)
                .setView(listView)
                .setNegativeButton(R.string.close, null)
                .create();
    }

    private void play(Voice voice) {
        // The null callback means the answer is not awaited; the dialog closes right after
        // sending.
        antsCamera.getCommandHelper().playVoiceMessage(voice.getVoiceId(), null);
        dismiss();
    }

    /** A voice message of the doorbell. */
    static class Voice implements IVoice {
        private final AVIOCTRLDEFs.SMsgAVIoctrlVoiceMessage message;

        Voice(AVIOCTRLDEFs.SMsgAVIoctrlVoiceMessage message) {
            this.message = message;
        }

        @Override
        public String getVoiceId() {
            return message.id;
        }

        @Override
        public String getVoiceName() {
            return message.name;
        }

        @Override
        public int getDuration() {
            return message.duration;
        }

        @Override
        public String toString() {
            // The list row shows this text: a message named "Hello" lasting 5 gives "Hello (5 s)".
            return getVoiceName() + " (" + getDuration() + " s)";
        }
    }
}
