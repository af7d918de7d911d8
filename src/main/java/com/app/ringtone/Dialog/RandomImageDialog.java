/*
 * Shows a full-screen translucent dialog with one randomly chosen entry from AppConfig.recentList:
 * the entry's title is loaded as an image, and tapping the image acts on its message. The chosen
 * position is kept in currentIndex so that the click handler acts on the same entry that onCreate
 * displayed.
 */
package com.app.ringtone.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class RandomImageDialog extends Dialog {

    private Context context;
    int currentIndex = 0;
    SongActions apiClient;

    public RandomImageDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        apiClient = new SongActions(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fresh layout params replace the window's attributes, dimming whatever lies behind the
        // dialog to 80 percent.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dlg_middle);
        // Pick a random item to show
        int minValue = 0;
        int maxValue = AppConfig.recentList.size();

        Random random = new Random();
        // Random.nextInt(n) yields 0 to n-1, so five entries give an index from 0 to 4; recentList
        // must not be empty, since nextInt(0) throws IllegalArgumentException.
        currentIndex = random.nextInt(maxValue - minValue) + minValue;

        ImageView imageView = findViewById(R.id.iv_photo);
        Picasso.get().load(AppConfig.recentList.get(currentIndex).title).into(imageView);
        imageView.setOnClickListener(this::onImageClick);
        findViewById(R.id.llyBg).setOnClickListener(this::onBackgroundClick);
        findViewById(R.id.tvCancel).setOnClickListener(this::onCancelClick);
    }

    private void onCancelClick(View view) {
        this.dismiss();
    }


    private void onBackgroundClick(View view) {
        this.dismiss();
    }



    private void onImageClick(View view) {
        // Run the item's action, or open its link in the browser.
        if ( AppConfig.recentList.get(currentIndex).message.equals("kakao")) {
            apiClient.shareWithKakao();
            return;
        } else if ( AppConfig.recentList.get(currentIndex).message.equals("share")) {
            apiClient.shareApp();
            return;
        } else {
            if( URLUtil.isValidUrl(AppConfig.recentList.get(currentIndex).message)) {
                Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.recentList.get(currentIndex).message));
                context.startActivity(intent);
            }
        }

        this.dismiss();

    }


}
