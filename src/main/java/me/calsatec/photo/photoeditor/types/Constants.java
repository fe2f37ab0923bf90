/*
 * Holds shared keys and values for passing data between screens: intent extra names, a default
 * menu height, and request codes that tell which started activity a result belongs to.
 */
package me.calsatec.photo.photoeditor.types;

public class Constants {
    public static final String APP_NAME = "PhotoEditor";

    public static final String EXTRA_ITEM_PHOTO = "EXTRA_ITEM_PHOTO";
    public static final String EXTRA_PATH_IMAGE = "EXTRA_PATH_IMAGE";
    public static final String EXTRA_HEIGHT_MENU = "EXTRA_HEIGHT_MENU";
    public static final int DEFAULT_MENU_HEIGHT = 400;

    public static final String EXTRA_PATH_IMAGE_SAVED = "EXTRA_PATH_IMAGE_SAVED";

    public static final int REQUEST_CODE_EDIT = 35;
    public static final int REQUEST_CODE_SAVE = 36;

    public static final String EXTRA_THUMBNAIL_IMAGE = "EXTRA_THUMNAIL_IMAGE";

}
