/*
 * Hosts the form fragment "form" and a headless "submit" fragment. Both are added once, on first
 * creation, and found again by tag after a restore. Every picker reads the condition from the
 * form, changes it and calls showForm to redraw. The photo and location steps replace the form on
 * the back stack and bring their choice back when they are left. The ConditionView methods are the
 * form's buttons and the submission result, and onLocationPicked comes from the location step.
 */
package de.mirorix.community;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.bundles.ImageList;
import de.mirorix.bundles.MapLocation;
import de.mirorix.dialogs.AlertDialogBuilder;
import de.mirorix.fragments.LocationPickerFragment;
import de.mirorix.fragments.PhotoListFragment;
import de.mirorix.framework.IntentResults;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Reports a current condition on the tour of the "tourId" extra, at first at the place of the
 * "latitude"/"longitude" extras if given: the form, its photos, weather, date and location, and
 * the submission; answers RESULT_OK once submitted.
 */
public class ConditionActivity extends BaseActivity implements ConditionView, LocationPickerFragment.Listener {

    private ConditionSubmitFragment submitter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(getString(R.string.Aktuelle_Bedingung));
        // Only on first creation. After a restore, the fragment manager brings back both
        // fragments, and a new Condition here would discard the user's input.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final Bundle args = new Bundle();
            // Without a latitude extra, no location is set; the longitude default of 0 is read
            // only when latitude is present.
            args.putParcelable(Condition.KEY, new Condition(intent.getStringExtra("tourId"), intent.hasExtra("latitude")
                    ? new MapLocation(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0)) : null));
            final NewConditionFragment form = new NewConditionFragment();
            form.setArguments(args);
            // commitNow makes both fragments findable by tag on the next line.
            getSupportFragmentManager().beginTransaction().add(new ConditionSubmitFragment(), "submit")
                    .replace(android.R.id.content, form, "form").commitNow();
        }
        // Looked up by tag in both cases, so submitter is also set after a restore.
        submitter = (ConditionSubmitFragment) getSupportFragmentManager().findFragmentByTag("submit");
    }

    private Condition condition() {
        // Asks the form for its condition on every call, so each change goes to the condition the
        // form holds.
        return ((NewConditionFragment) getSupportFragmentManager().findFragmentByTag("form")).readCondition();
    }

    /**
     * Hands the form its own, just changed condition so that it redraws the fields.
     */
    private void showForm() {
        ((NewConditionFragment) getSupportFragmentManager().findFragmentByTag("form")).showCondition(condition());
    }

    private void showStep(final Fragment fragment, final Bundle args, final String tag) {
        // Each step replaces the form and goes on the back stack, so back returns to the form.
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag)
                .addToBackStack(null).commit();
    }

    /**
     * The photos chosen go to the condition when the user leaves them, once the form is back (a
     * form restored on the back stack has its condition only then).
     */
    @Override
    public void onBackPressed() {
        final PhotoListFragment photos = (PhotoListFragment) getSupportFragmentManager().findFragmentByTag("photos");
        // The choice is read before popping, while the photo list is still the visible step. When
        // no resumed photo list exists, back behaves as usual and nothing is changed.
        final ImageList chosen = photos != null && photos.isResumed() ? photos.getPhotos() : null;
        super.onBackPressed();
        if (chosen != null) {
            condition().setPhotos(chosen);
            showForm();
        }
    }

    /**
     * The form's send button.
     */
    @Override
    public void submitCondition(final Condition condition) {
        submitter.submitCondition(condition);
    }

    /**
     * The photo button.
     */
    @Override
    public void choosePhotos() {
        final Bundle args = new Bundle();
        args.putParcelable("images", condition().getPhotos());
        showStep(new PhotoListFragment(), args, "photos");
    }

    /**
     * The weather button: one of the weather kinds.
     */
    @Override
    public void chooseWeather() {
        // The dialog and the lookup use the same list, so the selected index maps to the text
        // shown, and that text is stored as the weather.
        final List<String> kinds = Arrays.asList(getResources().getStringArray(R.array.Wetterlagen));
        showAlertDialog(AlertDialogBuilder.newBuilder().setTitle(R.string.Wetter).setItems(kinds).setCancelable(true),
                new IntentResults.ResultListener() {
                    @Override
                    public boolean onResult(final int requestCode, final IntentResults.ResultCode code, final Intent data) {
                        // A cancel or any other code leaves the condition unchanged.
                        if (code == IntentResults.ResultCode.ITEM_SELECTED) {
                            condition().setWeather(kinds.get(IntentResults.getSelectedIndex(data)));
                            showForm();
                        }
                        return true;
                    }
                });
    }

    /**
     * The date button: the day of inspection.
     */
    @Override
    public void chooseDate() {
        final Calendar day = Calendar.getInstance();
        // The dialog opens on the current day of inspection.
        day.setTime(condition().getDayOfInspection());
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
                // Only year, month and day change, and the old time of day stays. month is
                // zero-based as in Calendar, so 0 is January.
                day.set(year, month, dayOfMonth);
                condition().setDayOfInspection(day.getTime());
                showForm();
            }
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The location button.
     */
    @Override
    public void chooseLocation() {
        final Bundle args = new Bundle();
        args.putParcelable("mapLocation", condition().getLocation());
        showStep(new LocationSelectionFragment(), args, "location");
    }

    @Override
    public void onLocationPicked(final MapLocation location) {
        // The location step is popped first, so the form is back before the condition is changed
        // and redrawn.
        getSupportFragmentManager().popBackStackImmediate();
        condition().setLocation(location);
        showForm();
    }

    @Override
    public void onSubmitted() {
        showMessage(R.string.Die_aktuelle_Bedingung_wurde_gesendet_);
        // RESULT_OK tells the caller a condition was sent; leaving without sending sets no result
        // here.
        setResult(RESULT_OK);
        finish();
    }
}
