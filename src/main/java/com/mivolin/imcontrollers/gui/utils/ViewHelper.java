/*
 * Static view utilities: reading a Toolbar's private title view by reflection, scaling drawables,
 * setting backgrounds across API levels, building a rounded gradient, reading a plain background
 * color, fitting compound drawables to a TextView's height after layout, theming AlertDialog
 * buttons and inflating a dialog title. Several of these catch exceptions and return null or 0
 * instead of throwing. Resources come from the AppCore context.
 */
package com.mivolin.imcontrollers.gui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.lang.reflect.Field;

public class ViewHelper
{
    private final static String TAG = "1m_cViewHelper";
    private final static String TAG_LOG = "cViewHelper ";

    /**
     * getDeclaredField looks only at the exact runtime class. If the toolbar is a subclass that
     * does not itself declare mTitleTextView, the lookup throws, the failure is logged and null is
     * returned.
     */
    public static TextView getToolBarTitleAsTextView(Toolbar toolbar)
    {
        try
        {

            Class<?> toolbarClass = toolbar.getClass();
            Field titleTextViewField = toolbarClass.getDeclaredField("mTitleTextView");

            titleTextViewField.setAccessible(true);
            TextView mTitleTextView = (TextView) titleTextViewField.get(toolbar);

            return mTitleTextView;

        } catch(Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getToolBarTitleAsTextView() Exception = " + ex);
            return null;
        }

    }

    /**
     * Sets the bounds to the intrinsic size times scale; for example, a 48x48 drawable with scale
     * 0.5 becomes 24x24. The result is the drawable wrapped by the ScaleDrawable, that is
     * baseDrawable with its bounds set, not the ScaleDrawable itself.
     */
    public static Drawable scaleDrawable(Drawable baseDrawable, float scale)
    {
        baseDrawable.setBounds(0, 0, (int)(baseDrawable.getIntrinsicWidth() * scale), (int) (baseDrawable.getIntrinsicHeight() * scale));
        ScaleDrawable scaledDrawable = new ScaleDrawable(baseDrawable, 0, scale, scale);
        Drawable scaledDrawableDd = scaledDrawable.getDrawable();

        if (scaledDrawableDd != null)
        {
            scaledDrawableDd.setBounds(0, 0, (int)(scaledDrawableDd.getIntrinsicWidth() * scale), (int) (scaledDrawableDd.getIntrinsicHeight() * scale));
        }
        return scaledDrawableDd;
    }

    public static void setBackground(View view, Drawable drawable)
    {
        // View.setBackground exists from API 16; older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static GradientDrawable createGradientDrawableLeftToRightFromBlackToEndColor(int endColor)
    {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { Color.BLACK, endColor});
        // Corners are rounded by the corner_radius_normal dimension.
        gd.setCornerRadius(AppCore.getContext().getResources().getDimension(R.dimen.corner_radius_normal));
        return gd;
    }

    /**
     * Only a ColorDrawable background yields a color. Any other background, or a null background,
     * returns 0, which is fully transparent.
     */
    public static int getBackgroundColor(View view)
    {
        int backgroundColor = 0;
        try
        {
            Drawable viewBackground = view.getBackground();

            if(viewBackground instanceof ColorDrawable)
            {
                backgroundColor = ((ColorDrawable) viewBackground).getColor();
            }

        } catch (Exception e)
        {

        }

        return backgroundColor;
    }

    /**
     * Если id < 0 то не ставим drawable для идентифицируемого направления
     */
    public static void setDrawableForTextViewAndFitItByTextViewDimensions(final TextView tv,
                                                                          final int idOfLeftDrawableInResources,
                                                                          final int idOfTopDrawableInResources,
                                                                          final int idOfRightDrawableInResources,
                                                                          final int idOfBottomDrawableInResources)
    {
        // Waits for a global layout pass because the TextView's measured height is still zero
        // beforehand, and each drawable is sized from that height. On API 16 and later the
        // listener removes itself after the first pass; below that it stays registered and runs on
        // every layout.
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {



                Drawable leftDescribedByResourceDrawable = idOfLeftDrawableInResources < 0  ?  null  : scaleDrawableByTextViewSize(tv, idOfLeftDrawableInResources);
                Drawable topDescribedByResourceDrawable = idOfTopDrawableInResources < 0  ?  null  : scaleDrawableByTextViewSize(tv, idOfTopDrawableInResources);
                Drawable rightDescribedByResourceDrawable = idOfRightDrawableInResources < 0  ?  null  : scaleDrawableByTextViewSize(tv, idOfRightDrawableInResources);
                Drawable bottomDescribedByResourceDrawable = idOfBottomDrawableInResources < 0  ?  null  : scaleDrawableByTextViewSize(tv, idOfBottomDrawableInResources);

                // setCompoundDrawables draws using the bounds already set on each drawable, which
                // is why they are sized before this call.
                tv.setCompoundDrawables(leftDescribedByResourceDrawable, topDescribedByResourceDrawable, rightDescribedByResourceDrawable, bottomDescribedByResourceDrawable);

                if (Build.VERSION.SDK_INT >= 16) {
                    tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Keeps the aspect ratio: width = intrinsicWidth * measuredHeight / intrinsicHeight. A 24x24
     * icon in a 60px-tall view becomes 60x60, and a 48x24 icon becomes 120x60. The resource must
     * load through VectorDrawableCompat; a failed load or a zero intrinsic height throws and
     * yields null, which leaves that side empty.
     */
    private static Drawable scaleDrawableByTextViewSize(TextView textView, int idOfDrawableInResources)
    {
        try
        {
            Drawable drawableInResources = VectorDrawableCompat.create(AppCore.getContext().getResources(), idOfDrawableInResources, null);
            drawableInResources.setBounds(0, 0, drawableInResources.getIntrinsicWidth() * textView.getMeasuredHeight() / drawableInResources.getIntrinsicHeight(),
                    textView.getMeasuredHeight());

            return drawableInResources;
        } catch(Exception e)
        {
            return null;
        }

    }

    /**
     * AlertDialog.getButton returns null until the dialog has been created, for example by show(),
     * so calling this earlier styles nothing. Any exception is logged rather than thrown.
     */
    public static void decorButtonsOfAlertDialogByCurrentTheme(Context context, AlertDialog alertDialog)
    {
        try
        {
            decorButtonPositiveOfAlertDialogByCurrentTheme(context, alertDialog);
            decorButtonNegativeOfAlertDialogByCurrentTheme(context, alertDialog);
            decorButtonNeutralOfAlertDialogByCurrentTheme(context, alertDialog);
        } catch(Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decorButtonsOfAlertDialogByCurrentTheme() Exception = " + ex);
        }
    }

    private static void decorButtonPositiveOfAlertDialogByCurrentTheme(Context context, AlertDialog alertDialog)
    {
        Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(buttonPositive != null)
        {
            decorButtonOfAlertDialogByCurrentTheme(context, buttonPositive);
        }
    }

    private static void decorButtonNegativeOfAlertDialogByCurrentTheme(Context context, AlertDialog alertDialog)
    {
        Button buttonNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(buttonNeutral != null)
        {
            decorButtonOfAlertDialogByCurrentTheme(context, buttonNeutral);
        }
    }

    private static void decorButtonNeutralOfAlertDialogByCurrentTheme(Context context, AlertDialog alertDialog)
    {
        Button buttonNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);


        if(buttonNeutral != null)
        {
            decorButtonOfAlertDialogByCurrentTheme(context, buttonNeutral);
        }
    }

    /**
     * Accent-colored text on the current theme's activity background color.
     */
    private static void decorButtonOfAlertDialogByCurrentTheme(Context context, Button button)
    {
        button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        button.setBackgroundColor(ThemeHelper.getActivityBgColor());
    }


    /**
     * Inflated without a parent, and the root of dialog_title must be a TextView for the cast to
     * succeed.
     */
    public static View createDialogTitle(Activity activity, String title)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_title, null);
        ((TextView)(view)).setText(title);
        return view;
    }


}
