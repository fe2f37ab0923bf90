/*
 * Lists the editing modes the editor can be in.
 */
package me.calsatec.photo.photoeditor.types;

public enum  EditMode {
    EFFECT,
    FILTER,
    CROP,
    ROTATE,
    DECORATE,
}
