package com.app.ringtone.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.app.ringtone.Activity.MainActivity;
import com.app.ringtone.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Exit dialog with a native ad above the buttons; without an ad it is a plain exit dialog.
 */
public class NativeAdDialogFragment extends DialogFragment {

    private final NativeAd nativeAd;

    public NativeAdDialogFragment(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * The view put in the ad placeholder, or null for none.
     */
    protected View createAdView() {
        if (nativeAd == null) {
            return null;
        }
        NativeAdView adView = new NativeAdView(requireContext());
        adView.setNativeAd(nativeAd);
        return adView;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_exit, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_photo).setVisibility(View.GONE);
        View adView = createAdView();
        FrameLayout placeholder = view.findViewById(R.id.fl_adplaceholder);
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            placeholder.addView(adView);
        }
        placeholder.setVisibility(adView != null ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);

        view.findViewById(R.id.layout_close_dialog).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tvOk).setOnClickListener(this::onOkClick);
    }

    private void onOkClick(View view) {
        dismiss();
        ((MainActivity) requireActivity()).exitApp();
    }
}
