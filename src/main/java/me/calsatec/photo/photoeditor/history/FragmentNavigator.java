/*
 * Drives the editor's panels through the activity's support FragmentManager, using two containers.
 * Tool, overlay, adjust, crop and rotate panels go in the first container, and the filter preview
 * and settings panels go in the second. Each added panel is tagged and put on the back stack under
 * its class's simple name, and popToContainer relies on that match to find a back stack entry's
 * fragment again. The tool panel instead replaces the first container's contents and gets no back
 * stack entry.
 */
package me.calsatec.photo.photoeditor.history;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.inc.apps.photos.R;

import java.io.ByteArrayOutputStream;

import me.calsatec.photo.photoeditor.panel.AdjustFragment;
import me.calsatec.photo.photoeditor.panel.AdjustFragment2;
import me.calsatec.photo.photoeditor.panel.CropFragment;
import me.calsatec.photo.photoeditor.panel.EditFragment;
import me.calsatec.photo.photoeditor.panel.FilterFragment;
import me.calsatec.photo.photoeditor.panel.RotateFragment;
import me.calsatec.photo.photoeditor.panel.ToolsFragment;
import me.calsatec.photo.photoeditor.types.Constants;
import me.calsatec.photo.photoeditor.util.Logger;

public class FragmentNavigator {
  private AppCompatActivity activity;

  private final int secondContainerId = R.id.second_fragment_container;
  private final int firstContainerId = R.id.first_fragment_container;
  private final String tag = FragmentNavigator.class.getSimpleName();

  public FragmentNavigator(AppCompatActivity activity) {
    this.activity = activity;
  }

  public void showToolPanel(ToolsFragment.ToolListener toolListener) {
    ToolsFragment toolsFragment = new ToolsFragment().setListener(toolListener);
    // Replace removes whatever fragments sit in the first container, and with no back stack entry
    // this panel can't be popped and popToContainer never sees it.
    getFragmentManager().beginTransaction()
      .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up)
      .replace(firstContainerId, toolsFragment, ToolsFragment.class.getSimpleName()).commit();
  }

  public void showOverlayPanel(EditFragment.EditListener editListener) {
    EditFragment editFragment = new EditFragment().setListener(editListener);
    // The four animations are, in order, for enter and exit, then for pop-enter and pop-exit when
    // the back stack entry is popped.
    beginTransaction()
      .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up)
      .add(firstContainerId, editFragment, EditFragment.class.getSimpleName())
      .addToBackStack(EditFragment.class.getSimpleName())
      .commit();
  }

  public void showImagePreview(Bitmap bitmap, String pathImage, FilterFragment.FilterListener filterListener) {
    FilterFragment filterFragment = new FilterFragment().setListener(filterListener);
    Bundle bundle = new Bundle();
    ByteArrayOutputStream blob = new ByteArrayOutputStream();
    // The arguments Bundle carries the bitmap as lossy JPEG bytes at quality 50, not as a Bitmap
    // object, together with the path.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, blob);
    bundle.putByteArray(Constants.EXTRA_THUMBNAIL_IMAGE, blob.toByteArray());
    bundle.putString(Constants.EXTRA_PATH_IMAGE, pathImage);
    filterFragment.setArguments(bundle);
    // Second-container panels are added without custom animations.
    beginTransaction()
      .add(secondContainerId, filterFragment, FilterFragment.class.getSimpleName())
      .addToBackStack(FilterFragment.class.getSimpleName())
      .commit();
  }

  public void showAdjustPanel(AdjustFragment.AdjustListener adjustListener) {
    AdjustFragment adjustFragment = new AdjustFragment().setListener(adjustListener);
    beginTransaction()
      .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up)
      .add(firstContainerId, adjustFragment, AdjustFragment.class.getSimpleName())
      .addToBackStack(AdjustFragment.class.getSimpleName())
      .commit();
  }

  public void showSettingsPanel(AdjustFragment2.AdjustListener adjustListener) {
    AdjustFragment2 adjustFragment2 = new AdjustFragment2().setListener(adjustListener);
    beginTransaction()
      .add(secondContainerId, adjustFragment2, AdjustFragment2.class.getSimpleName())
      .addToBackStack(AdjustFragment2.class.getSimpleName())
      .commit();
  }

  public void showRatioPanel(CropFragment.RatioListener ratioListener) {
    CropFragment cropFragment = new CropFragment().setRatioListener(ratioListener);
    beginTransaction()
      .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up)
      .add(firstContainerId, cropFragment, CropFragment.class.getSimpleName())
      .addToBackStack(CropFragment.class.getSimpleName())
      .commit();
  }

  public void showRotatePanel(RotateFragment.RotateListener rotateListener) {
    RotateFragment rotateFragment = new RotateFragment().setListener(rotateListener);
    beginTransaction()
      .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up)
      .add(firstContainerId, rotateFragment, RotateFragment.class.getSimpleName())
      .addToBackStack(RotateFragment.class.getSimpleName())
      .commit();
  }

  public void popSecondFragment() {
    popToContainer(secondContainerId);
  }

  public void popFirstFragment() {
    popToContainer(firstContainerId);
  }

  private void popToContainer(int containerId) {
    FragmentManager fragmentManager = getFragmentManager();
    // Walks the back stack from newest to oldest and pops the first entry whose fragment's view
    // sits in containerId.
    for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
      FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
      // Lookup by entry name works because each panel's tag and back stack name are the same class
      // simple name.
      Fragment fragment = findFragmentByTag(entry.getName());
      int foundId = -1;
      // A fragment without a view keeps foundId at -1, which matches neither container id, so its
      // entry is passed over.
      if (fragment.getView() != null) {
        ViewGroup parent = (ViewGroup) fragment.getView().getParent();
        foundId = parent.getId();
      }
      if (containerId == foundId) {
        // The inclusive pop removes this entry and every entry newer than it, so popping the first
        // container also pops a second-container panel added after it. The pop is queued, not run
        // at once.
        fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        break;
      }
    }
  }

  /**
   * Writes a debug dump of the back stack, oldest first, with the id of the container each entry's
   * view sits in.
   */
  private void logFragments() {
    FragmentManager fragmentManager = getFragmentManager();
    Logger.debug(tag, "List Fragments size=" + fragmentManager.getBackStackEntryCount());
    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
      FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
      String entryName = entry.getName();
      Logger.debug(tag, "Found fragment: " + entryName);
      Fragment fragment = findFragmentByTag(entry.getName());
      int foundId = -1;
      if (fragment.getView() != null) {
        ViewGroup parent = (ViewGroup) fragment.getView().getParent();
        foundId = parent.getId();
      }
      Logger.debug(tag, "ID found=" + foundId + "_top=" + firstContainerId + "_bot=" + secondContainerId);
    }
  }

  public Fragment getSecondFragment() {
    // Returns the fragment currently shown in the second container, or null if it holds none.
    return findFragmentById(secondContainerId);
  }

  public Fragment getFirstFragment() {
    return findFragmentById(firstContainerId);
  }

  private Fragment findFragmentById(int containerId) {
    return getFragmentManager().findFragmentById(containerId);
  }

  private Fragment findFragmentByTag(String tag) {
    return getFragmentManager().findFragmentByTag(tag);
  }

  private FragmentTransaction beginTransaction() {
    return getFragmentManager().beginTransaction();
  }

  private FragmentManager getFragmentManager() {
    return activity.getSupportFragmentManager();
  }

  /**
   * Counts back stack entries only, so the tool panel is not included.
   */
  public int getBackStackCount() {
    return getFragmentManager().getBackStackEntryCount();
  }
}
