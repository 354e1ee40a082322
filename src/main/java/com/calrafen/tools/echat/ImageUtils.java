package com.calrafen.tools.echat;

import java.io.File;

/**
 * Where a chat image's thumbnail is kept: beside the image, named "th" plus its name.
 */
public class ImageUtils {

    public static String getThumbnailImagePath(String imagePath) {
        File image = new File(imagePath);
        // "/a/b.jpg" gives "/a/thb.jpg". A bare name has no parent and resolves against the
        // working directory.
        return new File(image.getParentFile(), "th" + image.getName()).getAbsolutePath();
    }
}
