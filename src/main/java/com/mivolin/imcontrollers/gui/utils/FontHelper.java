/*
 * Applies typefaces loaded from app assets to single text views, whole view trees and navigation
 * menu titles. Asset names come from the string resources font, font_bold, font_medium and
 * font_italic. getFontByType maps an int code to one of these and otherwise falls back to the
 * regular font. Every call builds a new Typeface with createFromAsset; nothing is cached.
 */
package com.mivolin.imcontrollers.gui.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.CustomTypefaceSpan;

public class FontHelper
{
    /**
     * Codes accepted by getFontByType: 1 bold, 2 italic, 3 medium; any other value yields the
     * regular font.
     */
    private static final int TYPE_BOLD = 1;
    private static final int TYPE_MEDIUM = 3;
    private static final int TYPE_ITALIC = 2;

    public static void replaceFont(Context context, TextView textView)
    {
        textView.setTypeface(getFont(context));
    }

    public static void replaceFont(Context context, EditText editText)
    {
        editText.setTypeface(getFont(context));
    }

    public static void replaceFont(Context context, TextView textView, int type)
    {
        textView.setTypeface(getFontByType(context, type));
    }

    public static void replaceFont(Context context, EditText editText, int type)
    {
        editText.setTypeface(getFontByType(context, type));
    }

    /**
     * The font is loaded once here and shared by every descendant the recursive walk reaches.
     */
    public static void replaceFonts(Context context, ViewGroup viewTree)
    {
        replaceFontInViewGroup(context,viewTree, getFont(context));
    }

    public static void replaceFonts(Context context, ViewGroup viewTree, int type)
    {
        replaceFontInViewGroup(context, viewTree, getFontByType(context, type));
    }

    /**
     * Walks the tree depth-first, checking ViewGroup first so that containers recurse. An
     * exception ends the loop for the current group only: nested calls catch their own exceptions,
     * while the remaining siblings at this level are skipped.
     */
    private static void replaceFontInViewGroup(Context context, ViewGroup viewTree, Typeface customFont)
    {
        View child;
        try {
            for (int i = 0; i < viewTree.getChildCount(); ++i) {

                child = viewTree.getChildAt(i);
                if (child instanceof ViewGroup) {

                    replaceFontInViewGroup(context, (ViewGroup)child, customFont);

                } else if (child instanceof TextView) {

                    ((TextView)child).setTypeface(customFont);

                } else if (child instanceof EditText) {

                    ((EditText)child).setTypeface(customFont);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Covers two levels only: each submenu's items are styled first, then the parent item itself.
     */
    public static void replaceFontInNavigationView(NavigationView navigationView) {

        Menu menu = navigationView.getMenu();

        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }
            applyFontToMenuItem(mi);

        }

    }

    /**
     * Wraps the whole title in a span carrying the regular font, loaded from the AppCore context
     * rather than a caller's context. The span is inclusive at both ends, so text inserted at
     * either edge also takes the font.
     */
    private static void applyFontToMenuItem(MenuItem mi) {

        SpannableString spannableString = new SpannableString(mi.getTitle());
        spannableString.setSpan(new CustomTypefaceSpan("", FontHelper.getFont(AppCore.getContext())), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mi.setTitle(spannableString);


    }

    public static Typeface getFont(Context context)
    {
        return Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font));
    }

    /**
     * For example, type 2 loads font_italic, and type 0 falls through to getFont.
     */
    public static Typeface getFontByType(Context context, int type)
    {
        if(type == TYPE_BOLD)
        {
            return Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_bold));
        } else if (type == TYPE_MEDIUM)
        {
            return Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_medium));
        }  else if (type == TYPE_ITALIC)
        {
            return Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_italic));
        }
        return getFont(context);
    }


}
