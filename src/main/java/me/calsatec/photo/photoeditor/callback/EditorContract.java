/*
 * Declares the editor actions a presenter must carry out: rotating, filter and effect previews,
 * slider values, undo and redo, confirming a mode with a result callback, and supplying the views
 * it draws into.
 */
package me.calsatec.photo.photoeditor.callback;

import android.view.View;

import java.util.HashMap;

import me.calsatec.photo.photoeditor.types.EditMode;
import me.calsatec.photo.photoeditor.filter.preset.FilterCollection.FilterItem;

public interface EditorContract {

    void rotate(int direction);

    void applyFilter(String filterName);

    void preview(EditMode mode);

    void applyEffect(FilterItem item);

    void setFilterValue(String filterName, int value);

    boolean undo();

    boolean redo();

    void confirmMode(EditMode mode, ResultCallback listener);

    void setViews(HashMap<Integer, View> views);
}
