/*
 * Holds the path string "/funnygallery" in a non-final static field.
 */
package app.ads.base;

public class FunnyGalleryConstants {

    public static String FUNNY_GALLERY_PATH ="/funnygallery";

}
