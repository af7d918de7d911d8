/*
 * Runs the app's exit confirmation dialog: it shows a random entry from AppConfig.downloadList as
 * a tappable image and offers buttons to close, cancel or confirm the exit. onCreateView sets up
 * the window, picks the entry and stores its position in currentIndex, which the image click
 * handler then reads; onViewCreated wires the buttons. Cancel and confirm cast the host to
 * MainActivity, so the dialog must be shown from that activity.
 */
package com.app.ringtone.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.app.ringtone.Activity.MainActivity;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.Utils.AdsManager;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class ExitDialogFragment extends DialogFragment {

    private final String TAG = "FragmentEndDialog";
    SongActions apiClient;
    int currentIndex = 0;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.iv_photo).setVisibility(View.VISIBLE);
        view.findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
        view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);

        view.findViewById(R.id.layout_close_dialog).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.tvCancel).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.tvOk).setOnClickListener(this::onOkClick);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        // The dim is applied to the dialog's existing window through addFlags and setDimAmount,
        // dimming the screen behind it to 80 percent.
        requireDialog().getWindow().addFlags(lpWindow.flags);
        requireDialog().getWindow().setDimAmount(lpWindow.dimAmount);
        apiClient = new SongActions(getActivity());

        View view = inflater.inflate(R.layout.dialog_exit, container);
        view.findViewById(R.id.iv_photo).setVisibility(View.VISIBLE);
        view.findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);

        ImageView imageView = view.findViewById(R.id.iv_photo);

        Random random = new Random();
        // downloadList must not be empty, since nextInt(0) throws; with three entries, the index
        // is 0, 1 or 2.
        currentIndex = random.nextInt(AppConfig.downloadList.size());

        Picasso.get().load(AppConfig.downloadList.get(currentIndex).title).into(imageView);
        imageView.setOnClickListener(this::onItemClick);
        return view;
    }

    private void onItemClick(View view) {
        // None of these branches dismisses the dialog, so it stays up after sharing, opening the
        // store listing or following a link; a message that is not a valid URL does nothing.
        if ( AppConfig.downloadList.get(currentIndex).message.equals("kakao")) {
            apiClient.shareWithKakao();
        } else if ( AppConfig.downloadList.get(currentIndex).message.equals("share")) {
            apiClient.shareApp();
        } else if ( AppConfig.downloadList.get(currentIndex).message.equals("review")) {
            apiClient.openStoreListing();
        } else {
            if( URLUtil.isValidUrl(AppConfig.downloadList.get(currentIndex).message)) {
                Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.downloadList.get(currentIndex).message));
                requireActivity().startActivity(intent);
            }
        }
    }

    /**
     * Besides closing, cancelling picks an ad provider through
     * AdsManager.chooseFallbackAdProvider(4), stores it in the shared MainActivity.adType and
     * loads an ad of that type.
     */
    private void onCancelClick(View view) {
        dismiss();
        MainActivity.adType = AdsManager.chooseFallbackAdProvider(4);
        AdsManager.loadAdByType((MainActivity)requireActivity(), requireActivity(), MainActivity.adType);
    }

    /**
     * The dialog is dismissed before exitApp runs; the host must be MainActivity, or the cast
     * throws ClassCastException.
     */
    private void onOkClick(View view) {
        dismiss();
        ((MainActivity) requireActivity()).exitApp();
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
