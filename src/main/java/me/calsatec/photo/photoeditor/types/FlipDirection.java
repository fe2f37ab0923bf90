/*
 * Enumerates the four directions a flip can name.
 */
package me.calsatec.photo.photoeditor.types;

public enum FlipDirection {

    LEFT, RIGHT, HORIZONTAL, VERTICAL
}
