/*
 * Enumerates the four stages that rendering can be in.
 */
package me.calsatec.photo.photoeditor.types;

public enum RenderStage {

    TOUCH, GPU, CROP, FINAL
}
