/*
 * A dialog with no title bar, filled from the dialog_warning layout with the given texts. Each of
 * its two buttons forwards to the optional ClickListenerInterface. Neither button dismisses the
 * dialog here, so the listener decides what a click does, and with no listener set a click does
 * nothing.
 */
package com.calbetor.sunhome.vendor.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calbetor.sunhome.vendor.R;

/**
 * A dialog with a title, a text, a confirm and a cancel button, on layout dialog_warning.
 */
public class WarningDialog extends Dialog {
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    public WarningDialog(Context context, String title, String content, String confirmText, String cancelText) {
        super(context);
        // This must come before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_warning, null);
        setContentView(view);
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_dialog_content)).setText(content);
        Button confirm = (Button) view.findViewById(R.id.bt_dialog_confirm);
        // The cancel button is looked up by the platform id button2, so the layout must give it
        // that id rather than one of the app's own.
        Button cancel = (Button) view.findViewById(android.R.id.button2);
        confirm.setText(confirmText);
        cancel.setText(cancelText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doCancel();
                }
            }
        });
    }

    /**
     * Can be called after the dialog is built or shown, because the click handlers read the field
     * only when a click happens.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
