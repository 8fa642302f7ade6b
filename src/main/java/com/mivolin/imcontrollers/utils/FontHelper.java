/*
 * Loads typefaces from the app's assets, with asset paths read from string resources, and applies
 * them to single text views, to every text view inside a view hierarchy, or to the titles of a
 * NavigationView menu. getFont gives the regular face and getFontByType picks bold, italic or
 * medium by a numeric code. Each call creates a new Typeface from the asset rather than reusing
 * one. Views get the font through setTypeface, while menu titles get it through a span.
 */
package com.mivolin.imcontrollers.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.CustomTypefaceSpan;

public class FontHelper {
	
	/**
	 * Codes accepted by getFontByType; any other value falls back to the regular font.
	 */
	private static final int TYPE_BOLD = 1, TYPE_ITALIC = 2, TYPE_MEDIUM = 3;

	public static void replaceFont(Context context, TextView TextView) { 
		TextView.setTypeface(getFont(context)); 
	}
	
	public static void replaceFont(Context context, EditText EditText) { 
		EditText.setTypeface(getFont(context)); 
	}
	
	public static void replaceFont(Context context, TextView TextView, int fontType) { 
		TextView.setTypeface(getFontByType(context, fontType)); 
	}
	
	public static void replaceFont(Context context, EditText EditText, int fontType) { 
		EditText.setTypeface(getFontByType(context, fontType)); 
	}
	
	public static void replaceFonts(Context context, ViewGroup ViewGroup) { 
		Typeface font = getFont(context); 
		replaceFontInViewGroup(context, ViewGroup, font); 
	}
	
	public static void replaceFonts(Context context, ViewGroup ViewGroup, int fontType) { 
		Typeface font = getFontByType(context, fontType); 
		replaceFontInViewGroup(context, ViewGroup, font); 
	}
	
	/**
	 * Depth-first: nested groups are walked recursively with the same Typeface object, so the
	 * asset is loaded once per replaceFonts call. An exception is printed and ends the walk of the
	 * group where it was thrown, while parent groups carry on.
	 */
	private static void replaceFontInViewGroup(Context context, ViewGroup ViewGroup, Typeface font) {
		try {
			for (int i = 0; i < ViewGroup.getChildCount(); i++) {
				View child = ViewGroup.getChildAt(i);
				
				if (child instanceof ViewGroup) {
					replaceFontInViewGroup(context, (ViewGroup) child, font);
				} else if (child instanceof TextView) {
					((TextView) child).setTypeface(font);
				} else if (child instanceof EditText) {
					((EditText) child).setTypeface(font);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void replaceFontInNavigationView(final NavigationView navigationView) {
		Menu menu = navigationView.getMenu();
		MenuItem menuItem;
		SubMenu subMenu;
		// Submenu items are styled before their parent item, and only one level of nesting is
		// visited.
		for (int menu_item_index = 0; menu_item_index < menu.size(); menu_item_index++) {
			menuItem = menu.getItem(menu_item_index);
			subMenu = menuItem.getSubMenu();
			if (subMenu != null && subMenu.size() > 0) {
				for (int subMenu_item_index = 0; subMenu_item_index < subMenu.size(); subMenu_item_index++) {
					applyFontToMenuItem(subMenu.getItem(subMenu_item_index));
				}
			}
			
			applyFontToMenuItem(menuItem);
		}		
	}
	
	private static void applyFontToMenuItem(MenuItem mi) {
		// Uses the application context from App rather than a caller's context, and loads the font
		// again for every item.
		Typeface font = FontHelper.getFont(App.getContext());
		SpannableString mNewTitle = new SpannableString(mi.getTitle());
		// The span covers the whole title, and INCLUSIVE_INCLUSIVE makes text inserted at either
		// end take the span too.
		mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		mi.setTitle(mNewTitle);
	}
	
	public static Typeface getFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font));
	}
	
	/**
	 * Example: 1 loads font_bold, 3 loads font_medium, 2 loads font_italic, and 0 or 4 fall
	 * through to getFont.
	 */
	public static Typeface getFontByType(Context context, int typeFont) {
		if (typeFont == TYPE_BOLD) {
			return Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_bold));
		} 
		
		if (typeFont == TYPE_MEDIUM) {
			return Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_medium));
		}
		
		if (typeFont == TYPE_ITALIC) {
			return Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_italic));
		}
		
		return getFont(context);
	}
}
