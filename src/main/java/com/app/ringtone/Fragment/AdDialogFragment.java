package com.app.ringtone.Fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;

/**
 * Asks before a rewarded ad is shown; the listener hears the answer.
 */
public class AdDialogFragment extends DialogFragment {

    public interface AdDialogListener {
        void onConfirm();

        void onCancel();
    }

    private AdDialogListener listener;

    public static AdDialogFragment newInstance(String rewardType) {
        AdDialogFragment fragment = new AdDialogFragment();
        Bundle args = new Bundle();
        args.putString("reward_type", rewardType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(AdDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String rewardType = requireArguments().getString("reward_type");
        String message = getString(R.string.watch_ad_to_download);
        if (rewardType != null && !rewardType.isEmpty()) {
            message += "\n" + rewardType;
        }
        return new AlertDialog.Builder(requireContext(), AppConfig.isDarkMode ? R.style.ThemeDialog2 : R.style.ThemeDialog)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> listener.onConfirm())
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> listener.onCancel())
                .create();
    }
}
