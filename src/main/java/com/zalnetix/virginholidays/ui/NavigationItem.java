/*
 * Base for an entry in a navigation list, holding a label, an optional icon and tint, and a
 * current flag, with onClick supplied by each subclass.
 */
package com.zalnetix.virginholidays.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public abstract class NavigationItem {

    public final String name;

    public final Drawable icon;

    public final Integer tint;

    public boolean current = false;

    public NavigationItem(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
        this.tint = null;
    }

    /**
     * The icon is wrapped and mutated before tinting, so the tint stays on this copy and leaves
     * other users of the drawable untouched; a null icon stays null.
     */
    public NavigationItem(String name, Drawable icon, int tint) {
        this.name = name;
        this.tint = tint;

        if (icon != null) {
            this.icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(this.icon.mutate(), this.tint);
        } else {
            this.icon = null;
        }
    }

    public abstract void onClick();

}
