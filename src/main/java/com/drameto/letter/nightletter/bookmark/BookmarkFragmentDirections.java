/*
 * Offers four navigation actions out of the bookmark screen, to the board viewer, video, settings
 * and contest screens, each as a NavDirections object. Each static factory method returns a new
 * instance per call. Each action class returns its own fixed resource id and an empty argument
 * Bundle. It builds equality, hash and text from that id alone.
 */
package com.drameto.letter.nightletter.bookmark;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.drameto.letter.nightletter.R;

public class BookmarkFragmentDirections {
  /**
   * Instances of one action class are interchangeable, because equals compares only the class and
   * the fixed id.
   */
  @NonNull
  public static ActionBookmarkFragmentToBoardViewerFragment actionBookmarkFragmentToBoardViewerFragment(
      ) {
    return new ActionBookmarkFragmentToBoardViewerFragment();
  }

  @NonNull
  public static ActionBookmarkFragmentToVideoFragment actionBookmarkFragmentToVideoFragment() {
    return new ActionBookmarkFragmentToVideoFragment();
  }

  @NonNull
  public static ActionBookmarkFragmentToSettingFragment actionBookmarkFragmentToSettingFragment() {
    return new ActionBookmarkFragmentToSettingFragment();
  }

  @NonNull
  public static ActionBookmarkFragmentToContestFragment actionBookmarkFragmentToContestFragment() {
    return new ActionBookmarkFragmentToContestFragment();
  }

  /**
   * Action to the board viewer; its id is its only state, so all of its instances are equal.
   */
  public static class ActionBookmarkFragmentToBoardViewerFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_bookmarkFragment_to_boardViewerFragment;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      // This action defines no arguments, so each call returns a new empty Bundle.
      Bundle outBundle = new Bundle();
      return outBundle;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      // Comparing getClass instead of using instanceof keeps the four action classes unequal to
      // each other, and to any subclass.
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionBookmarkFragmentToBoardViewerFragment that = (ActionBookmarkFragmentToBoardViewerFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Since result starts at 1, the hash comes out as 31 + action id.
      result = 31 * result + (getActionId());
      return result;
    }

    @Override
    public String toString() {
      // Prints the class name and id followed by empty braces, since there are no arguments to
      // list.
      return "ActionBookmarkFragmentToBoardViewerFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }

  /**
   * Action to the video screen, built the same way as the board viewer action but with its own id.
   */
  public static class ActionBookmarkFragmentToVideoFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_bookmarkFragment_to_videoFragment;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle outBundle = new Bundle();
      return outBundle;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionBookmarkFragmentToVideoFragment that = (ActionBookmarkFragmentToVideoFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getActionId());
      return result;
    }

    @Override
    public String toString() {
      return "ActionBookmarkFragmentToVideoFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }

  /**
   * Action to the settings screen, with the same structure and a different id.
   */
  public static class ActionBookmarkFragmentToSettingFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_bookmarkFragment_to_settingFragment;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle outBundle = new Bundle();
      return outBundle;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionBookmarkFragmentToSettingFragment that = (ActionBookmarkFragmentToSettingFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getActionId());
      return result;
    }

    @Override
    public String toString() {
      return "ActionBookmarkFragmentToSettingFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }

  /**
   * Action to the contest screen, the last of the four, with the same structure and its own id.
   */
  public static class ActionBookmarkFragmentToContestFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_bookmarkFragment_to_contestFragment;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle outBundle = new Bundle();
      return outBundle;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionBookmarkFragmentToContestFragment that = (ActionBookmarkFragmentToContestFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Equal instances share the id and so share this hash, as the equals and hashCode contract
      // requires.
      result = 31 * result + (getActionId());
      return result;
    }

    @Override
    public String toString() {
      return "ActionBookmarkFragmentToContestFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }
}
