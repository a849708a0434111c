// Stand-in for the ColorPicker library: a dialog with a grid of fixed colour swatches, each
// described by its colour, and two text buttons; tapping a swatch reports it to the fast-choose
// listener.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/** Colour dialog built in code; the default colour's swatch has a dark ring. */
public class ColorPicker {

    public interface OnFastChooseColorListener {
        void setOnFastChooseColorListener(int position, int color);
    }

    public interface OnButtonListener {
        void onClick(View v);
    }

    /**
     * Swatches come only from this fixed list, because the stub has no way to set other colours,
     * while the library also lets callers supply their own colours.
     */
    private static final String[] PALETTE = {
            "#f84c44", "#ff9800", "#ffeb3b", "#8bc34a", "#4caf50",
            "#009688", "#03a9f4", "#2196f3", "#3f51b5", "#9c27b0",
            "#e91e63", "#795548", "#9e9e9e", "#000000", "#ffffff"};

    private final Activity activity;
    private OnFastChooseColorListener fastListener;
    private String negativeText;
    private OnButtonListener negativeListener;
    private String positiveText;
    private OnButtonListener positiveListener;
    private int defaultColor;
    private int columns;
    private AlertDialog dialog;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setFastChooser(OnFastChooseColorListener listener) {
        fastListener = listener;
        return this;
    }

    public ColorPicker setNegativeButton(String text, OnButtonListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public ColorPicker setPositiveButton(String text, OnButtonListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPicker setDefaultColor(int color) {
        defaultColor = color;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public void show() {
        float dp = activity.getResources().getDisplayMetrics().density;
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        grid.setPadding((int) (12 * dp), (int) (12 * dp), (int) (12 * dp), 0);
        for (int i = 0; i < PALETTE.length; i++) {
            final int position = i;
            final int color = Color.parseColor(PALETTE[i]);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            if (color == defaultColor) {
                circle.setStroke((int) (4 * dp), Color.DKGRAY);
            } else {
                circle.setStroke((int) dp, Color.LTGRAY);
            }
            View swatch = new View(activity);
            swatch.setBackground(circle);
            swatch.setContentDescription(PALETTE[i]);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = (int) (40 * dp);
            params.height = (int) (40 * dp);
            params.setMargins((int) (6 * dp), (int) (6 * dp), (int) (6 * dp), (int) (6 * dp));
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fastListener.setOnFastChooseColorListener(position, color);
                }
            });
            grid.addView(swatch);
        }
        dialog = new AlertDialog.Builder(activity).setView(grid)
                .setNegativeButton(negativeText, buttonClick(negativeListener))
                .setPositiveButton(positiveText, buttonClick(positiveListener))
                .show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    private DialogInterface.OnClickListener buttonClick(final OnButtonListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onClick(dialog.getButton(which));
            }
        };
    }
}
