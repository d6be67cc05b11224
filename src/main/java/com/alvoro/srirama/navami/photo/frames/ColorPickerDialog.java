/*
 * Shows a ColorWheelView, centred in a full-size layout inside an alert dialog and seeded with the
 * initial color. OK reads the wheel's current color and passes it to the listener, and Cancel
 * dismisses the dialog. Both buttons share one click handler that switches on the button id.
 */
package com.alvoro.srirama.navami.photo.frames;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

/**
 * A dialog where one can pick color.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private ColorWheelView colorWheel;
    private final OnColorSelectedListener listener;
    /**
     * Reads listener and colorWheel only when a button is clicked, so it works even though this
     * field initializer runs before the constructor assigns them.
     */
    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case BUTTON_POSITIVE:
                    listener.onColorSelected(colorWheel.getColor());
                    break;
                case BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);

        this.listener = listener;

        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        colorWheel = new ColorWheelView(context);
        // setColor only loads the HSV values, and the wheel draws them once it has been laid out.
        colorWheel.setColor(initialColor);
        layout.addView(colorWheel, params);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), buttonListener);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), buttonListener);

        setView(layout);
    }
}
