/*
 * Shows a community profile in one content frame under a shared header. load fetches the profile
 * and related data into a Bundle, args, which feeds every fragment: the profile view, the edit
 * form and the account page. Fragments get their own copy of the profile, so edits stay private
 * until saved. A save sends both the loaded and the edited profile, then reloads and clears the
 * back stack. An actions fragment without a view carries out the password and newsletter requests,
 * and the options menu follows whichever fragment is current.
 */
package de.mirorix.community;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.callback.ApiCallback;
import de.mirorix.application.AppPreferences;
import de.mirorix.bundles.MenuTree;
import de.mirorix.objects.Property;
import de.mirorix.platform.TourActivityTree;

/**
 * A community profile (the logged-in user's, or the one of the "userId" extra): the profile, and
 * for the own one its editing and the account (password, newsletter, logout).
 */
public class CommunityProfileActivity extends BaseActivity implements ProfileView {

    private static final String ARGS = "args";

    /** "userprofile", "sports", "qualifications" and "subscribe", as loaded. */
    private Bundle args;
    /**
     * The profile as loaded, kept apart from the fragments' copies; save passes it along with the
     * edited one.
     */
    private EditProfile original;
    /**
     * The latest load or save request, detached in onDestroy.
     */
    private CommunityTask task;
    private CommunityProfileFragment actions;
    private ImageView profileImage;
    private ImageView backgroundImage;
    private TextView backgroundHint;

    public static boolean isOwnProfile(final EditProfile profile) {
        // True when the profile's user id equals the stored id of the logged-in user.
        return profile.getUserId().equals(AppPreferences.getCommunityUserPreferences().getUserId());
    }

    /**
     * The profile's favoured sports in one column, or in landscape two; null without any.
     */
    public static Pair<MenuTree, MenuTree> createSportTrees(final Context context, final EditProfile profile,
            final TourActivityTree sports, final boolean selectable) {
        // Returns null, not empty trees, when there are no sports data or no favoured sports.
        if (sports == null || profile.getFavouredSports().isEmpty()) {
            return null;
        }
        final boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The two roots only hold entries; indexes -1 and -2 keep them apart from each other.
        final Pair<MenuTree, MenuTree> trees = Pair.create(new MenuTree(null, -1), new MenuTree(null, -2));
        int count = 0;
        for (final String id : profile.getFavouredSports()) {
            // Each id must be a decimal string; ids the tree does not know are skipped and do not
            // advance the column count.
            final Property sport = sports.findById(Integer.parseInt(id));
            if (sport != null) {
                // count++ runs only in landscape, where sports alternate columns: the first, third
                // and fifth found go to first, the second and fourth to second. In portrait all of
                // them go to first, and second stays empty.
                final MenuTree node = new MenuTree(sport.getText(), sport.getId());
                node.setSelectable(selectable);
                (landscape && count++ % 2 == 1 ? trees.second : trees.first).addChild(node);
            }
        }
        return trees;
    }

    public static Pair<MenuTree, MenuTree> createActivityTrees(final Context context, final EditProfile profile,
            final TourActivityTree sports, final boolean selectable) {
        return createSportTrees(context, profile, sports, selectable);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_profile);
        profileImage = (ImageView) findViewById(R.id.community_profile_image);
        backgroundImage = (ImageView) findViewById(R.id.community_background_image);
        backgroundHint = (TextView) findViewById(R.id.community_background_hint);
        final View.OnClickListener pickImage = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The images react only while the edit form is current; a click on any view other
                // than the profile image picks the background.
                if (current() instanceof EditProfileFragment && v == profileImage) {
                    ((EditProfileFragment) current()).pickProfileImage(profileImage);
                } else if (current() instanceof EditProfileFragment) {
                    ((EditProfileFragment) current()).pickBackgroundImage(backgroundImage, backgroundHint);
                }
            }
        };
        profileImage.setOnClickListener(pickImage);
        backgroundImage.setOnClickListener(pickImage);
        // After recreation the fragment manager has restored the actions fragment, so a new one is
        // added only when none exists.
        actions = (CommunityProfileFragment) getSupportFragmentManager().findFragmentByTag("actions");
        if (actions == null) {
            actions = new CommunityProfileFragment();
            // commitNow makes the fragment present at once, before any request needs it; it has no
            // view.
            getSupportFragmentManager().beginTransaction().add(actions, "actions").commitNow();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The menu items depend on the current fragment, so every back stack change
                // redraws the menu.
                supportInvalidateOptionsMenu();
            }
        });
        if (savedInstanceState != null) {
            // After recreation there is no reload: args comes from saved state, and the fragment
            // manager restores the fragments.
            args = savedInstanceState.getBundle(ARGS);
            // args is null if no load had succeeded before; original then stays null, and
            // showHeader does nothing.
            original = args == null ? null : args.<EditProfile>getParcelable("userprofile");
            showHeader();
        } else {
            load();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(ARGS, args);
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            task.detach();
        }
        super.onDestroy();
    }

    private void load() {
        // Filled by loadProfile; it replaces args only on success, so a failed load leaves the
        // previous data in place.
        final Bundle loaded = new Bundle();
        task = new CommunityTask(this, new CommunityUrls(this), new ApiCallback() {
            @Override
            public void onSuccess() {
                args = loaded;
                original = args.getParcelable("userprofile");
                showHeader();
                // A null name with INCLUSIVE pops every back stack entry, so after a save the edit
                // form is gone and the fresh profile view is the only screen.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The profile view gets its own copy of the profile, not the one held in args.
                show(new MyProfileFragment(), copy(args), false);
                // Runs the commit now, so current() already returns the new fragment when the menu
                // is prepared.
                getSupportFragmentManager().executePendingTransactions();
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onError(final ApiError error) {
                showMessage(CommunityErrors.getMessage(CommunityErrors.ErrorCode.LOAD_PROFILE, error).getMessageId());
            }
        });
        task.setProgressMessage(R.string._Wird_geladen_____);
        task.loadProfile(getIntent().getStringExtra("userId"), loaded);
    }

    private void showHeader() {
        if (original != null) {
            setActivityTitle(original.getDisplayName());
            ((TextView) findViewById(R.id.community_profile_name)).setText(original.getDisplayName());
            // The hint shows only when the profile has no background image.
            backgroundHint.setVisibility(original.getBackgroundImage().hasImage() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The arguments with a profile of their own, so that a fragment's edits stay in it.
     */
    private static Bundle copy(final Bundle args) {
        // Writing the profile to a parcel and reading it back creates an EditProfile independent
        // of the one in args.
        final Parcel parcel = Parcel.obtain();
        ((EditProfile) args.getParcelable("userprofile")).writeToParcel(parcel, 0);
        // Reading must start from the beginning of what was written.
        parcel.setDataPosition(0);
        // A shallow copy: the other values are shared with args, and only the profile entry is
        // replaced.
        final Bundle copy = new Bundle(args);
        copy.putParcelable("userprofile", EditProfile.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        return copy;
    }

    private void show(final Fragment fragment, final Bundle arguments, final boolean addToBackStack) {
        // The arguments must be set before the fragment is committed.
        fragment.setArguments(arguments);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.community_profile_content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private Fragment current() {
        return getSupportFragmentManager().findFragmentById(R.id.community_profile_content);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.community_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Example: on the own profile with the profile view current, edit and account show. In the
        // edit form only save shows, and on the account page only reset password. On another
        // user's profile, edit and account never show.
        final boolean own = original != null && isOwnProfile(original);
        menu.findItem(R.id.profile_edit).setVisible(own && current() instanceof MyProfileFragment);
        menu.findItem(R.id.profile_account).setVisible(own && current() instanceof MyProfileFragment);
        menu.findItem(R.id.profile_save).setVisible(current() instanceof EditProfileFragment);
        menu.findItem(R.id.profile_reset_password).setVisible(current() instanceof MyAccountFragment);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.profile_edit) {
            // A copy, so leaving the form with back discards its edits.
            show(new EditProfileFragment(), copy(args), true);
        } else if (item.getItemId() == R.id.profile_account) {
            // The account page gets a new Bundle but shares the profile object with args.
            show(new MyAccountFragment(), new Bundle(args), true);
        } else if (item.getItemId() == R.id.profile_save) {
            // Save is visible only while the edit form is current, so this cast holds.
            save(((EditProfileFragment) current()).getEditedProfile());
        } else if (item.getItemId() == R.id.profile_reset_password) {
            actions.resetPassword();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void save(final EditProfile profile) {
        task = new CommunityTask(this, new CommunityUrls(this), new ApiCallback() {
            @Override
            public void onSuccess() {
                showMessage(R.string.Das_Profil_wurde_gespeichert_);
                // The reload also clears the back stack, which leaves the edit form.
                load();
            }

            @Override
            public void onError(final ApiError error) {
                showMessage(CommunityErrors.getMessage(CommunityErrors.ErrorCode.UPDATE_PROFILE, error).getMessageId());
            }
        });
        task.setProgressMessage(R.string._Wird_gespeichert____);
        // original is the profile as loaded, and profile is the edited copy.
        task.updateProfile(original, profile);
    }

    /*
     * The account: MyAccountFragment asks to change the password, turns the newsletter and logs
     * out; CommunityProfileFragment reports the password changed and the subscription as it stands.
     */

    @Override
    public void changePassword(final Bundle formData) {
        actions.changePassword(formData);
    }

    @Override
    public void subscribeNewsletter(final boolean subscribe) {
        actions.subscribeNewsletter(subscribe);
    }

    @Override
    public void onPasswordChanged() {
        if (current() instanceof MyAccountFragment) {
            ((MyAccountFragment) current()).clearPasswords();
        }
    }

    @Override
    public void onSubscriptionChanged(final boolean subscribed) {
        // Kept in args, so a later account page and saved state show the new value.
        args.putBoolean("subscribe", subscribed);
        if (current() instanceof MyAccountFragment) {
            ((MyAccountFragment) current()).setSubscribed(subscribed);
        }
    }

    @Override
    public void logout() {
        // This task is not kept in task, so it is never detached and its result is not awaited.
        new CommunityTask(this, new CommunityUrls(this)).logout();
        // The local login is cleared right away, without waiting for the logout request.
        AppPreferences.getCommunityUserPreferences().clearLogin();
        // After logout the login flow opens, and this profile screen closes.
        startActivity(new Intent(this, CommunityLoginActivity.class));
        finish();
    }
}
