package de.synevia.z15connect.helpers;

import android.graphics.Bitmap;

/**
 * One cell of an image grid: a picture (may be null) and its caption.
 */
public class ImageItem {
    /**
     * May be null, and the grid then shows the title instead.
     */
    private Bitmap image;
    private String title;

    public ImageItem(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
