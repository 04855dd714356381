/*
 * Supplies the navigation action from the site screen to the settings screen as a NavDirections
 * object with a fixed action id and no arguments.
 */
package com.drameto.letter.nightletter.board.webv;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.drameto.letter.nightletter.R;

public class SiteFragmentDirections {
  @NonNull
  public static ActionSiteFragmentToSettingFragment actionSiteFragmentToSettingFragment() {
    return new ActionSiteFragmentToSettingFragment();
  }

  public static class ActionSiteFragmentToSettingFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_siteFragment_to_settingFragment;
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
      // Equality needs the exact same class and the same action id; because the id is fixed, any
      // two instances are equal.
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSiteFragmentToSettingFragment that = (ActionSiteFragmentToSettingFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Works out to 31 * 1 + action id, so it depends on the id alone, just as equals does.
      int result = 1;
      result = 31 * result + (getActionId());
      return result;
    }

    @Override
    public String toString() {
      return "ActionSiteFragmentToSettingFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }
}
