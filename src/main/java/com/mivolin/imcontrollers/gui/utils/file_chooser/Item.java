/*
 * A File subclass that carries a Drawable icon and sorts directories before files, then names
 * without a leading dot before dot-names, and otherwise falls back to File's path comparison.
 */
package com.mivolin.imcontrollers.gui.utils.file_chooser;

import android.graphics.drawable.Drawable;

import java.io.File;

class Item extends File implements Comparable<File>{

    private Drawable icon;

    Item(String path, Drawable icon) {
        super(path);

        this.icon = icon;
    }

    Drawable getIcon() {
        return icon;
    }

    @Override
    public int compareTo(File o) {
        if(this.isDirectory() && o.isFile())
            return -1;
        if(this.isFile() && o.isDirectory())
            return 1;
        // An indexOf(".") of 0 means the name starts with a dot, so ".git" sorts after "src" when
        // both are the same kind of entry.
        if(this.getName().indexOf(".") == 0 && o.getName().indexOf(".") != 0)
            return 1;
        if(this.getName().indexOf(".") != 0 && o.getName().indexOf(".") == 0)
            return -1;
        return super.compareTo(o);
    }
}
