/*
 * Presents an account form with the old password, a new password pair and a newsletter switch, and
 * forwards each user action to the host activity, which must implement ProfileView. The
 * change-password button packs the fields into a fresh bundle with the same keys used for saved
 * state, and the logout button clears the password fields first. Newsletter changes reach the host
 * through a switch listener attached only from onResume on, so values set while building the view
 * or through setSubscribed are not reported as user changes.
 */
package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.framework.ViewHolder;
import de.mirorix.views.PasswordView;

public class MyAccountFragment extends Fragment {

  private EditText       oldPasswordEdit;

  private PasswordView   passwordView;

  private Switch         subscribeSwitch;

  /**
   * Set in onAttach and cleared in onDetach; the click and switch handlers use it without a null
   * check, so they rely on running while the fragment is attached.
   */
  private ProfileView listener;

  public MyAccountFragment() {

    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    ViewHolder holder = ViewHolder.inflate(R.layout.community_myaccount_fragment, inflater, container);
    oldPasswordEdit = holder.findEditText(R.id.community_account_old_password_edit);
    passwordView = (PasswordView) holder.findView(R.id.community_account_password_view);
    subscribeSwitch = (Switch) holder.findView(R.id.community_account_subscribe_switch);
    // Arguments must be present and carry "subscribe". The switch listener is not attached yet, so
    // this initial value does not call subscribeNewsletter.
    subscribeSwitch.setChecked(getArguments().getBoolean("subscribe"));

    holder.findView(R.id.community_account_change_password_button).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        Bundle formData = new Bundle();
        saveFormState(formData);
        listener.changePassword(formData);
      }
    });
    holder.findView(R.id.community_account_logout_button).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // The password fields are emptied before the listener logs out.
        clearPasswords();
        listener.logout();
      }
    });

    return holder.getRoot();
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);
    try {
      // A host that does not implement ProfileView fails here with a message naming the context,
      // instead of later on the first click.
      listener = (ProfileView) context;
    }
    catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ProfileView");
    }
  }

  @Override
  public void onDetach() {

    listener = null;
    super.onDetach();
  }

  @Override
  public void onResume() {

    super.onResume();
    // Each resume attaches a newly built listener, replacing the previous one.
    subscribeSwitch.setOnCheckedChangeListener(createSubscribeListener());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    saveFormState(outState);
    super.onSaveInstanceState(outState);
  }

  /**
   * Empties the old password and both new-password fields; public, so callers outside the fragment
   * can clear them as well.
   */
  public void clearPasswords() {

    oldPasswordEdit.setText("");
    passwordView.setPassword("");
    passwordView.setPasswordRepeated("");
  }

  /**
   * The listener is removed during the change so that a programmatic update does not trigger
   * subscribeNewsletter. Before the view exists the call is ignored.
   */
  public void setSubscribed(boolean subscribed) {

    if (subscribeSwitch != null) {
      subscribeSwitch.setOnCheckedChangeListener(null);
      subscribeSwitch.setChecked(subscribed);
      subscribeSwitch.setOnCheckedChangeListener(createSubscribeListener());
    }
  }

  /**
   * Each call builds a new listener that passes the checked state straight to the host's
   * subscribeNewsletter.
   */
  private CompoundButton.OnCheckedChangeListener createSubscribeListener() {

    return new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        listener.subscribeNewsletter(isChecked);
      }
    };
  }

  /**
   * Skipped until the views exist. The same keys fill the bundle passed to changePassword.
   */
  private void saveFormState(Bundle outState) {

    if (oldPasswordEdit != null) {
      outState.putString("oldPassword", oldPasswordEdit.getText().toString());
      outState.putString("password", passwordView.getPassword());
      outState.putString("passwordRepeated", passwordView.getPasswordRepeated());
      outState.putBoolean("subscribe", subscribeSwitch.isChecked());
    }
  }
}
