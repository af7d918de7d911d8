// Stand-in for the MissMe ProgressDialog library (not served by any registry here): a plain
// android.app.Dialog showing an indeterminate ProgressBar next to the message, built in code.
package com.lmntrx.android.library.livin.missme;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends Dialog {
    private final TextView messageView;

    public ProgressDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = Math.round(20 * activity.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        messageView = new TextView(activity);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);

        setContentView(layout);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
