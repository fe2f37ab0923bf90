/*
 * Switches which of several fragments is visible in one container using show and hide transactions
 * rather than replace. setFragments must run before setCurrentState, because setCurrentState only
 * walks the array that setFragments stored. release drops the fragments and the manager, after
 * which the controller cannot be used.
 */
package me.calsatec.photo.photoeditor.myalbum.stickygridheaders;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Holds the album screen's fragments in one container and shows one of them at a time: state 0
 * shows the first fragment, state 1 the second. All fragments are added once, so each keeps its
 * views while hidden.
 */
public class StickyGridController {

  private FragmentManager fragmentManager;
  private int containerId;
  private Fragment[] fragments = new Fragment[0];
  /**
   * -1 means no fragment has been shown yet; release sets it back to -1.
   */
  private int currentState = -1;

  public StickyGridController(FragmentManager fm, int containerId) {
    this.fragmentManager = fm;
    this.containerId = containerId;
  }

  /**
   * Adds the fragments to the container, all hidden; setCurrentState shows one.
   */
  public void setFragments(Fragment... fragments) {
    this.fragments = fragments;
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    for (Fragment fragment : fragments) {
      transaction.add(containerId, fragment);
      // Hiding in the same transaction that adds them keeps the fragments from all showing at once
      // before a state is chosen.
      transaction.hide(fragment);
    }
    // commit schedules the transaction, so the fragments are added later on the main thread, not
    // by the time this method returns.
    transaction.commit();
  }

  /**
   * Shows the fragment at index state and hides the others.
   */
  public void setCurrentState(int state) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    for (int i = 0; i < fragments.length; i++) {
      // A state outside 0..length-1 hides every fragment, and that value is still stored as the
      // current state.
      if (i == state) {
        transaction.show(fragments[i]);
      } else {
        transaction.hide(fragments[i]);
      }
    }
    transaction.commit();
    currentState = state;
  }

  public int getCurrentState() {
    return currentState;
  }

  public void release() {
    fragments = new Fragment[0];
    fragmentManager = null;
    currentState = -1;
  }
}
