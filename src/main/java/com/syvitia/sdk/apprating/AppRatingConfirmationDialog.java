/*
 * Shows a confirmation dialog with an OK button and a cancel button and forwards each press to a
 * listener the caller sets. The views are looked up in onCreate, which runs when the dialog is
 * first created or shown. The listener is read at click time, so it can be set before or after
 * that.
 */
package com.syvitia.sdk.apprating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvitia.sdk.R;

public class AppRatingConfirmationDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives button presses. Neither method is called while no listener is set.
     */
    public interface IGGAppRatingConfirmationListener {
        void onOK();
        void onCancel();
    }

    private String marketName;
    private Button ok;
    private Button cancel;
    private TextView title;
    private IGGAppRatingConfirmationListener listener;

    public AppRatingConfirmationDialog(@NonNull Context context) {
        super(context);
    }

    public AppRatingConfirmationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AppRatingConfirmationDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain tv_title, bt_ok and bt_cancel, because a missing button id makes
        // setOnClickListener below fail on null.
        setContentView(R.layout.apprating_confirmation_view);
        title = findViewById(R.id.tv_title);
        ok = findViewById(R.id.bt_ok);
        cancel = findViewById(R.id.bt_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set, and this class never dismisses the dialog,
        // so closing it is up to the listener.
        if(listener == null)
            return;

        int viewId = v.getId();
        // The two ids differ, so at most one callback runs per click.
        if(viewId == R.id.bt_ok) {
            listener.onOK();
        }

        if(viewId == R.id.bt_cancel) {
            listener.onCancel();
        }
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public void setListener(IGGAppRatingConfirmationListener listener) {
        this.listener = listener;
    }
}
