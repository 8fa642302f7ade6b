/*
 * Dialog-style activity for picking a color and a brightness: an HSBView for the color and a
 * SeekBar from 0 to 100 for brightness, plus off and on buttons that jump the bar to 0 or 100. The
 * bar's listener mirrors its value onto those buttons' activated state. Confirming returns the
 * view's HSV color and the bar value; cancelling returns RESULT_CANCELED with no data.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.HSBView;

/**
 * Dialog цветового пикера
 */
public class ColorPickerDialog extends Activity {

    private static final String TAG_LOG = "cColorPickerDialog ";
    private static final String TAG = "1m_cColorPickerDialog";

    private HSBView mTop;
    private SeekBar mBottom;

    private View mButOffLight;
    private View mButOnLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);
        initWindowSize();
        initViews();
    }

    /**
     * Sizes the window to the screen minus 100 dp in height and 50 dp in width, e.g. 1080x1920 px
     * at density 3 gives 930x1620 px.
     */
    private void initWindowSize() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.height = metrics.heightPixels - (int)(100*metrics.density);
        layoutParams.width = metrics.widthPixels - (int)(50*metrics.density);
        layoutParams.y = 0;

        getWindow().setAttributes(layoutParams);
    }

    private void initViews() {
        initColorPicker();
        initButPositive();
        initButNegative();
    }

    private void initColorPicker() {
        mTop = findViewById(R.id.color_picker_top);
        mBottom = findViewById(R.id.color_picker_sb);
        mTop.setEnabled(true);
        mBottom.setEnabled(true);
        mTop.setVisibility(View.VISIBLE);
        mBottom.setVisibility(View.VISIBLE);
        // gradient для полосы
        ViewHelper.setBackground(mBottom, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(0xFFFFFFFF));

        mBottom.setMax(100);

        // Buttons are looked up before the listener below is attached, since the listener
        // dereferences both fields.
        initButOffLight();
        initButOnLight();

        mBottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // дублируем на кнопки
                mButOffLight.setActivated(progress == 0);
                // Off is active only at exactly 0 and On only at exactly 100; values in between
                // leave both inactive.
                mButOnLight.setActivated(progress == 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // дефолт
        mTop.setColor(0x646464, 100);
        // Set after the listener is attached, so the move to 100 marks the On button active from
        // the start.
        mBottom.setProgress(100);
    }

    private void initButOffLight(){
        mButOffLight = findViewById(R.id.color_picker_but_off);
        mButOffLight.setVisibility(View.VISIBLE);
        mButOffLight.setEnabled(true);
        mButOffLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottom.setProgress(0);
            }
        });

    }

    private void initButOnLight(){
        mButOnLight = findViewById(R.id.color_picker_but_on);
        mButOnLight.setVisibility(View.VISIBLE);
        mButOnLight.setEnabled(true);
        mButOnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottom.setProgress(100);
                // A color of 0 is replaced by the same default value set at start-up.
                if (mTop.getColor() == 0){
                    mTop.setColor(0x646464);
                }
            }
        });
    }

    private void initButPositive(){
        findViewById(R.id.but_positive_dialog_color_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // Two extras: "init_color" carries whatever getColorHSV returns and
                // "color_brightness" the bar value in 0..100.
                returnIntent.putExtra("init_color", mTop.getColorHSV());
                returnIntent.putExtra("color_brightness", mBottom.getProgress());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private void initButNegative(){
        findViewById(R.id.but_negative_dialog_color_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }


}
