// Stand-in for the image pick dialog library's setup (an outside library not served): the dialog's title and cancel colour.
package com.vansuita.pickimage.bundle;

public class PickSetup {

    private String title;
    private int cancelTextColor;

    public String getTitle() {
        return title;
    }

    public PickSetup setTitle(String title) {
        this.title = title;
        return this;
    }

    /** A colour resource id; 0 keeps the dialog's own colour. */
    public int getCancelTextColor() {
        return cancelTextColor;
    }

    public PickSetup setCancelTextColor(int colorRes) {
        cancelTextColor = colorRes;
        return this;
    }
}
