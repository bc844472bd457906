/*
 * Shows a login form of e-mail, password and a keep-data switch, mirrored into one LoginData
 * object that travels through bundles under "loginData". onCreateView binds the views and fills
 * them from saved state, or from the arguments on first creation, and saveLoginData copies the
 * fields back into that object. The host listener receives the object when the login button is
 * pressed, when the password menu item is chosen and on every pause, each time right after the
 * fields were copied in.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.bundles.LoginData;
import de.mirorix.framework.ViewHolder;

public class LoginFragment extends AuthBaseFragment {

  /**
   * Replaced by restoreLoginData and updated in place by saveLoginData; the same instance is what
   * the listener receives.
   */
  private LoginData loginData;

  private EditText  emailEdit;

  private EditText  passwordEdit;

  private Switch    keepDataSwitch;

  public LoginFragment() {

    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    ViewHolder holder = ViewHolder.inflate(R.layout.community_login_fragment, inflater, container);
    emailEdit = holder.findEditText(R.id.community_login_email_edit);
    passwordEdit = holder.findEditText(R.id.community_login_password_edit);
    keepDataSwitch = (Switch) holder.findView(R.id.community_login_keepdata_switch);

    // Saved state wins over the arguments, so text typed before a rotation survives it.
    if (savedInstanceState != null) {
      restoreLoginData(savedInstanceState);
    }
    else {
      restoreLoginData(getArguments());
    }

    holder.findView(R.id.community_login_login_button).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Only the refresh of loginData matters here; this bundle is discarded.
        Bundle saveDataBundle = new Bundle();
        saveLoginData(saveDataBundle);
        listener.onLogin(loginData);
      }
    });

    return holder.getRoot();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    inflater.inflate(R.menu.community_login_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean isProcessed = false;
    switch (item.getItemId()) {
      case R.id.community_login_menu_password:
        // the host asks for the e-mail in the form, so it must hear of it first
        saveLoginData(new Bundle());
        listener.onLoginDataChanged(loginData);
        listener.onRequestPassword();
        isProcessed = true;
        break;
    }
    return isProcessed;
  }

  @Override
  public void onPause() {

    // Pushes the current fields to the host before the fragment leaves the screen, so the host
    // holds the latest e-mail and password.
    saveLoginData(new Bundle());
    listener.onLoginDataChanged(loginData);
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    saveLoginData(outState);
    super.onSaveInstanceState(outState);
  }

  private void saveLoginData(Bundle outState) {

    // The views exist only after onCreateView, so a call before that leaves loginData and the
    // bundle untouched.
    if (keepDataSwitch != null) {
      loginData.setKeepData(keepDataSwitch.isChecked());
      loginData.setEmail(emailEdit.getText().toString());
      loginData.setPassword(passwordEdit.getText().toString());
      outState.putParcelable("loginData", loginData);
    }
  }

  private void restoreLoginData(Bundle savedInstanceState) {

    // A null bundle, meaning neither saved state nor arguments, starts the form from a fresh
    // LoginData; a bundle without the key yields null and the views keep their layout values.
    if (savedInstanceState != null) {
      loginData = savedInstanceState.getParcelable("loginData");
    }
    else {
      loginData = new LoginData();
    }

    if (loginData != null) {
      keepDataSwitch.setChecked(loginData.isKeepData());
      emailEdit.setText(loginData.getEmail());
      passwordEdit.setText(loginData.getPassword());
    }
  }
}
