/*
 * Edits a condition report whose text fields are typed in the form and whose photos, weather, date
 * and location are picked by the host activity, which must implement ConditionView and receives
 * each pick request from a button. One Condition object is held across the lifecycle:
 * onActivityCreated loads it from saved state or the arguments, onResume shows it, and onPause and
 * onSaveInstanceState copy the typed text back into it. Because onPause keeps the text and
 * onResume redraws, text typed before leaving for a pick screen reappears next to the updated
 * button labels. The send menu item passes the result of readCondition to the host.
 */
package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.framework.ViewHolder;
import de.mirorix.views.ListButton;

public class NewConditionFragment extends Fragment {

  private ConditionView listener;

  private EditText      titleEdit;

  private EditText      descriptionEdit;

  private EditText      riskDescriptionEdit;

  private ListButton    photoButton;

  private ListButton    weatherButton;

  private ListButton    dateButton;

  private ListButton    locationButton;

  private Condition     condition;

  public NewConditionFragment() {

    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  /**
   * Runs after onCreateView, so the views exist, but they are filled only later in onResume.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);
    // Saved state wins; the arguments are used only on first creation, and Condition.KEY is read
    // from either.
    if (savedInstanceState == null) {
      savedInstanceState = getArguments();
    }
    if (savedInstanceState != null) {
      condition = savedInstanceState.getParcelable(Condition.KEY);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    ViewHolder holder = ViewHolder.inflate(R.layout.fragment_new_condition, inflater, container);
    titleEdit = holder.findEditText(R.id.condition_title_edit);
    descriptionEdit = holder.findEditText(R.id.condition_description_edit);
    riskDescriptionEdit = holder.findEditText(R.id.condition_riskdescription_edit);

    photoButton = (ListButton) holder.findView(R.id.condition_addphoto_button);
    weatherButton = (ListButton) holder.findView(R.id.condition_wheather_button);
    dateButton = (ListButton) holder.findView(R.id.condition_date_button);
    locationButton = (ListButton) holder.findView(R.id.condition_location_button);

    photoButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // The host is called only while attached; a click on a detached fragment is ignored.
        if (listener != null) {
          listener.choosePhotos();
        }
      }
    });
    weatherButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (listener != null) {
          listener.chooseWeather();
        }
      }
    });
    dateButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (listener != null) {
          listener.chooseDate();
        }
      }
    });
    locationButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (listener != null) {
          listener.chooseLocation();
        }
      }
    });

    return holder.getRoot();
  }

  @Override
  public void onPause() {

    // Keeps the typed text in condition so the redraw in onResume does not overwrite it with older
    // values.
    readCondition();
    super.onPause();
  }

  @Override
  public void onResume() {

    super.onResume();
    showCondition(condition);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    // Nothing is saved when no condition is loaded.
    super.onSaveInstanceState(outState);
    Condition cond = readCondition();
    if (cond != null) {
      outState.putParcelable(Condition.KEY, cond);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    inflater.inflate(R.menu.send_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean isProcessed = false;
    switch (item.getItemId()) {
      case R.id.send_menu_item:
        listener.submitCondition(readCondition());
        isProcessed = true;
        break;
    }
    return isProcessed;
  }

  /**
   * Copies the three text fields into the held condition and returns it; before the views exist,
   * or without a condition, it changes nothing and may return null.
   */
  public Condition readCondition() {

    if (condition != null && titleEdit != null) {
      condition.setTitle(titleEdit.getText().toString());
      condition.setDescription(descriptionEdit.getText().toString());
      condition.setRiskDescription(riskDescriptionEdit.getText().toString());
    }
    return condition;
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);
    try {
      listener = (ConditionView) context;
    }
    catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ConditionView");
    }
  }

  @Override
  public void onDetach() {

    listener = null;
    super.onDetach();
  }

  /**
   * Adopts the given condition as the held one and redraws every field; ignored for null or before
   * the views exist.
   */
  public void showCondition(Condition condition) {

    if (titleEdit != null && condition != null) {
      this.condition = condition;
      titleEdit.setText(this.condition.getTitle());
      descriptionEdit.setText(this.condition.getDescription());
      riskDescriptionEdit.setText(this.condition.getRiskDescription());

      // Each button shows its label with the value in parentheses, or an add or choose prompt when
      // nothing is set; two photos give the photos label followed by " (2)". The date label has no
      // fallback and always shows the date value.
      photoButton.setText(this.condition.hasPhotos() ? getString(R.string.Fotos) + " (" + this.condition.getPhotoCount() + ")"
          : getString(R.string.Foto_hinzufuegen));
      weatherButton.setText(this.condition.hasWeather() ? getString(R.string.Wetter) + " (" + this.condition.getWeather() + ")"
          : getString(R.string.Wetter_hinzufuegen));
      dateButton.setText(getString(R.string.Datum) + " (" + this.condition.getDate() + ")");
      locationButton
          .setText(this.condition.hasLocation() ? getString(R.string.Standort) + " (" + this.condition.getLocation().getName() + ")"
              : getString(R.string.Standort_waehlen));
    }
  }
}
