package engine;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    // loads an image from the jar; null when it is missing
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            // Every exception, not only a missing resource, ends here and returns null.
            System.out.println("LoadImage:err " + path);
            return null;
        }
    }
}
