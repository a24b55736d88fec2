/*
 * Abstract menu entry whose subclasses fill the protected display fields directly and implement
 * play, prepare and release; callers read the fields only through the getters.
 */
package com.bravinex.herotalkies.component;

import android.app.Activity;

public abstract class BaseMenuItem {
    protected String title;
    protected String subtitle;
    protected String description;
    /**
     * index defaults to 0 and selected to false until a subclass sets them.
     */
    protected int index = 0;
    protected boolean selected;
    protected String icon;

    public BaseMenuItem(Activity activity) {
    }

public abstract void play();
    public abstract void prepare();
    public abstract void release();

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getIcon() {
        return icon;
    }
}
