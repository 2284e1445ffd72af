/*
 * Shows a single-choice dialog of the two cruise modes and keeps the checked item in cruiseMode.
 * On OK it passes the mode to the parent fragment. If preset cruising is chosen with fewer than
 * MIN_PRESETS presets, it only shows a hint.
 */
package com.syvolin.player.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.syvolin.player.R;

/**
 * Chooses how the camera cruises: between its presets (0), which needs two presets at least, or a
 * full sweep (1). OK hands the mode to the parent CruiseSettingFragment.
 */
public class CruiseModeDialogFragment extends DialogFragment {
    public static final String TAG = "CruiseModeDialogFragment";
    private static final int MIN_PRESETS = 2;

    private int cruiseMode;
    private int presetCount;

    /**
     * Must be shown through a CruiseSettingFragment's child fragment manager, because OK casts
     * getParentFragment to that class.
     */
    public static CruiseModeDialogFragment newInstance(byte cruiseMode, int presetCount) {
        CruiseModeDialogFragment fragment = new CruiseModeDialogFragment();
        fragment.cruiseMode = cruiseMode;
        fragment.presetCount = presetCount;
        return fragment;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list order matches the mode numbers: index 0 is preset cruising and 1 is the full
        // sweep. Any starting mode other than 0 shows as the full sweep.
        String[] modes = {getString(R.string.camera_cruise_setting_preset), getString(R.string.cruise_setting_cruise_mode_full)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.cruise_setting_cruise_mode)
                .setSingleChoiceItems(modes, cruiseMode == 0 ? 0 : 1, (dialog, which) -> cruiseMode = which)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // AlertDialog closes on OK regardless, so with one preset and mode 0 the hint
                    // appears and the parent keeps its old mode.
                    if (cruiseMode == 0 && presetCount < MIN_PRESETS) {
                        Toast.makeText(getActivity(), R.string.camera_cruise_hint_preset_less, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ((CruiseSettingFragment) getParentFragment()).updateCruiseMode((byte) cruiseMode, true);
                })
                .create();
    }
}
