/*
 * Displays a profile passed in the arguments as "userprofile": an about-me text, three count
 * labels for tours, conditions and comments, and menu-tree lists of activities and qualifications.
 * bindProfile splits on whether the profile is the user's own: then the counts are fetched in the
 * background from the basket API and the headings use the own-profile strings, otherwise the
 * counts come from the profile itself. Each count label carries its count as a view tag; one
 * shared click handler reads that tag and either shows a message for zero or opens a
 * DetailListTabActivity, through openDetailList for own baskets or openOoiList for another user's
 * content. The arguments must also carry "sports" and "qualifications" for the lists.
 */
package de.mirorix.community;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.BaseAsyncTask;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.BasketApi;
import de.mirorix.bundles.MenuTree;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.navigation.NavigationHelper;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Property;
import de.mirorix.objects.TreeType;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.util.DisplayUtils;
import de.mirorix.views.MenuTreeView;
import de.mirorix.views.Separator;

import java.util.ArrayList;
import java.util.Locale;

public class MyProfileFragment extends BaseFragment {

  private TextView             aboutMe;

  private TextView             tourCount;

  private TextView             conditionCount;

  private TextView             commentCount;

  private LinearLayout         activitiesLayout;

  private LinearLayout         activitiesSecondLayout;

  private LinearLayout         qualificationsLayout;

  private LinearLayout         qualificationsSecondLayout;

  private Separator            activitiesSeparator;

  private Separator            qualificationsSeparator;

  /**
   * Holds the running count request so a repeated bind can cancel it before starting another.
   */
  private BaseAsyncTask<Void, Void, int[]> loadTask;

  public MyProfileFragment() {

    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_myprofile, container, false);

    aboutMe = (TextView) view.findViewById(R.id.aboutme);
    tourCount = (TextView) view.findViewById(R.id.tourcount);
    conditionCount = (TextView) view.findViewById(R.id.conditioncount);
    commentCount = (TextView) view.findViewById(R.id.commentcount);

    activitiesLayout = (LinearLayout) view.findViewById(R.id.activities);
    activitiesSecondLayout = (LinearLayout) view.findViewById(R.id.activities2);
    qualificationsLayout = (LinearLayout) view.findViewById(R.id.qualifications);
    qualificationsSecondLayout = (LinearLayout) view.findViewById(R.id.qualifications2);

    activitiesSeparator = (Separator) view.findViewById(R.id.separator_activities);
    qualificationsSeparator = (Separator) view.findViewById(R.id.separator_qualications);

    // Without arguments no profile is bound and the layout keeps its defaults.
    if (getArguments() != null) {
      bindProfile((EditProfile) getArguments().getParcelable("userprofile"));
    }

    return view;
  }

  /**
   * Opens the detail list for one of the own baskets; the basket id, the tree type name and the
   * title go in as extras next to fixed mode and result-key values.
   */
  private void openDetailList(BasketType basketType, TreeType treeType, String title) {

    Intent intent = new Intent(getActivity(), DetailListTabActivity.class);
    intent.putExtra("ACTIVITY_MODE", 12);
    intent.putExtra("basket_id", basketType.getId());
    NavigationHelper.putTitle(intent, title);
    intent.putExtra("treeType", treeType.name());
    intent.putExtra("ACTIVITY_RESULT_KEY", 433);
    startActivity(intent);
  }

  /**
   * Opens another user's tours, conditions or comments; tours and conditions load from a URL made
   * of the community base URL plus the user's minimal list path, while comments pass only the user
   * id, and unlike tours no tree type is set for conditions. The title joins the list name, the
   * _von_ string and the display name. Any other type starts the activity with only the result
   * key.
   */
  private void openOoiList(OoiType ooiType, EditProfile editProfile) {

    CommunityUrls communityUrls = new CommunityUrls(getFragmentContext());
    Intent intent = new Intent(getFragmentContext(), DetailListTabActivity.class);
    switch (ooiType) {
      case TOUR:
        intent.putExtra("ACTIVITY_MODE", 14);
        intent.putExtra("idListRequest",
            communityUrls.getBaseUrl().concat(communityUrls.userToursMinimalUrl(editProfile.getUserId())));
        intent.putExtra("treeType", TreeType.TOUR.name());
        NavigationHelper.putTitle(intent,
            getString(R.string.Touren)
                .concat(getString(R.string._von_)).concat(editProfile.getDisplayName()));
        break;
      case CONDITION:
        intent.putExtra("ACTIVITY_MODE", 14);
        intent.putExtra("idListRequest",
            communityUrls.getBaseUrl().concat(communityUrls.userConditionsMinimalUrl(editProfile.getUserId())));
        NavigationHelper.putTitle(intent,
            getString(R.string.Aktuelle_Bedingungen).concat(getString(R.string._von_))
                .concat(editProfile.getDisplayName()));
        break;
      case COMMENT:
        intent.putExtra("ACTIVITY_MODE", 16);
        intent.putExtra("userId", editProfile.getUserId());
        NavigationHelper.putTitle(intent,
            getString(R.string.Kommentare).concat(getString(R.string._von_)).concat(editProfile.getDisplayName()));
        break;
      default:
        break;
    }
    intent.putExtra("ACTIVITY_RESULT_KEY", 433);
    startActivity(intent);
  }

  /**
   * Writes "label (count)" with the English locale, so the number uses plain ASCII digits; a label
   * "X" and count 7 give "X (7)". Only a non-null listener makes the label clickable and stores
   * the count; the handler set is built from editProfile.
   */
  private void setCountLabel(EditProfile editProfile, TextView textView, int textId, int count, View.OnClickListener clickListener) {

    textView.setText(String.format(Locale.ENGLISH, "%s (%d)", getString(textId), count));
    if (clickListener != null) {
      textView.setClickable(true);
      textView.setOnClickListener(createCountClickListener(editProfile));
      // The click handler reads this tag as the count and ignores views without one.
      textView.setTag(count);
    }
    else {
      textView.setClickable(false);
    }
  }

  /**
   * A null profile leaves the whole view unchanged. getArguments() is read again further down, so
   * this must only run when arguments exist, as onCreateView ensures.
   */
  private void bindProfile(final EditProfile editProfile) {

    if (editProfile != null) {
      if (CommunityProfileActivity.isOwnProfile(editProfile)) {
        activitiesSeparator.setText(getString(R.string.Meine_Aktivitaeten));
        qualificationsSeparator.setText(getString(R.string.Meine_Qualifikationen));

        // set counts
        if (loadTask != null) {
          // Asks any earlier count request to stop without interrupting it, so only the latest one
          // is meant to update the labels.
          loadTask.cancel(false);
        }
        loadTask = new BaseAsyncTask<Void, Void, int[]>() {

          @Override
          protected int[] doInBackground(Void... params) {

            // Runs off the main thread; the three basket types are requested in a fixed order that
            // onPostExecute relies on.
            return BasketApi.getInstance(getActivity())
                .getCounts(BasketType.OWNTOURS, BasketType.MYCONDITIONS, BasketType.MYCOMMENTS);
          }

          @Override
          protected void onPostExecute(int[] counts) {

            // Counts arrive in the order requested: tours, conditions, comments. Null or any other
            // length, or a fragment no longer added (replaced after a save), leaves the labels unchanged.
            if (counts != null && counts.length == 3 && isAdded()) {
              View.OnClickListener clickListener = createCountClickListener(editProfile);
              setCountLabel(editProfile, tourCount, R.string.Meine_Touren, counts[0], clickListener);
              setCountLabel(editProfile, conditionCount, R.string.Meine_aktuellen_Bedingungen, counts[1],
                  clickListener);
              setCountLabel(editProfile, commentCount, R.string.Meine_Kommentare, counts[2], clickListener);
            }
          }

        };
        loadTask.start();
      }
      else {
        activitiesSeparator.setText(getString(R.string.Aktivitaeten));
        qualificationsSeparator.setText(getString(R.string.Qualifikationen));
        // Another user's counts come straight from the profile, so no background request is
        // needed.
        View.OnClickListener clickListener = createCountClickListener(editProfile);
        setCountLabel(editProfile, tourCount, R.string.Touren, editProfile.getTourCount(), clickListener);
        setCountLabel(editProfile, conditionCount, R.string.Aktuelle_Bedingungen, editProfile.getConditionCount(), clickListener);
        setCountLabel(editProfile, commentCount, R.string.Kommentare, editProfile.getCommentCount(), clickListener);
      }

      aboutMe.setText(editProfile.getAboutMe());
      TourActivityTree sportsTree = getArguments().getParcelable("sports");
      Property qualifications = getArguments().getParcelable("qualifications");

      // When createActivityTrees returns null the activities heading is hidden; otherwise the
      // first tree fills the first column and the second tree is shown only when it has children.
      Pair<MenuTree, MenuTree> activityTrees = CommunityProfileActivity.createActivityTrees(getActivity(), editProfile,
          sportsTree, false);

      if (activityTrees != null) {
        MenuTreeView activitiesView = new MenuTreeView(getActivity());
        activitiesView.setMenuTree(activityTrees.first).setFlat(true)
            .setItemSpacing(DisplayUtils.dpToPx(getContext(), 10.0F))
            .addTo(activitiesLayout);
        if (activityTrees.second.getChildCount() > 0) {
          MenuTreeView activities2View = new MenuTreeView(getActivity());
          activities2View.setMenuTree(activityTrees.second).setFlat(true)
              .setItemSpacing(DisplayUtils.dpToPx(getContext(), 10.0F))
              .addTo(activitiesSecondLayout);
        }
        else {
          activitiesSecondLayout.setVisibility(View.GONE);
        }
      }
      else {
        activitiesSeparator.setVisibility(View.GONE);
      }

      // Each qualification id is resolved to its text through the "qualifications" property and
      // becomes a non-selectable entry.
      ArrayList<Integer> qualificationIds = editProfile.getQualificationIds();
      if (!qualificationIds.isEmpty()) {
        MenuTree qualificationsMenu = new MenuTree(null, -1);
        MenuTree qualificationsMenu2 = new MenuTree(null, -2);
        // Landscape example: five ids at indices 0 to 4 put 0, 2 and 4 in the first column and 1
        // and 3 in the second. In portrait every entry goes to the first column, the second stays
        // empty and its layout is hidden.
        for (int i = 0; i < qualificationIds.size(); i++) {
          Property qualificationProperty = qualifications.findById(qualificationIds.get(i));
          MenuTree qualificationMenu = new MenuTree(qualificationProperty.getText(), qualificationProperty.getId());
          qualificationMenu.setSelectable(false);
          // in landscape, every second qualification goes into the second column
          if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
              && i % 2 == 1) {
            qualificationsMenu2.addChild(qualificationMenu);
          }
          else {
            qualificationsMenu.addChild(qualificationMenu);
          }
        }
        MenuTreeView qualificationsView = new MenuTreeView(getActivity());
        qualificationsView.setMenuTree(qualificationsMenu).setFlat(true).addTo(qualificationsLayout);
        // An empty second column collapses its layout with GONE so it takes no space.
        if (qualificationsMenu2.getChildCount() > 0) {
          MenuTreeView qualifications2View = new MenuTreeView(getActivity());
          qualifications2View.setMenuTree(qualificationsMenu2).setFlat(true).addTo(qualificationsSecondLayout);

        }
        else {
          qualificationsSecondLayout.setVisibility(View.GONE);
        }
      }
      else {
        qualificationsSeparator.setVisibility(View.GONE);
      }
    }
  }

  /**
   * One handler serves all three count labels and finds the clicked one by identity. The own tour
   * list opens even at a zero count, while another user's tours, and all conditions and comments,
   * show a message at zero and open a list otherwise.
   */
  private View.OnClickListener createCountClickListener(final EditProfile editProfile) {

    return new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (v.getTag() != null) {
          // The tag was stored as an Integer in setCountLabel and is unboxed here.
          int count = (int) v.getTag();
          if (v == tourCount) {
            if (CommunityProfileActivity.isOwnProfile(editProfile)) {
              openDetailList(BasketType.OWNTOURS, TreeType.TOUR, getString(R.string.Meine_Touren));
            }
            else {
              if (count == 0) {
                showMessage(R.string.Es_gibt_noch_keine_Touren_);
              }
              else {
                openOoiList(OoiType.TOUR, editProfile);
              }
            }
          }
          if (v == conditionCount) {
            if (count == 0) {
              showMessage(R.string.Es_gibt_noch_keine_aktuellen_Bedingungen_);
            }
            else {
              if (CommunityProfileActivity.isOwnProfile(editProfile)) {
                openDetailList(BasketType.MYCONDITIONS, TreeType.CONDITION,
                    getString(R.string.Meine_aktuellen_Bedingungen));
              }
              else {
                openOoiList(OoiType.CONDITION, editProfile);
              }
            }
          }
          if (v == commentCount) {
            if (count == 0) {
              showMessage(R.string.Es_gibt_noch_keine_Kommentare_);
            }
            else {
              if (CommunityProfileActivity.isOwnProfile(editProfile)) {
                openDetailList(BasketType.MYCOMMENTS, TreeType.POI, getString(R.string.Meine_Kommentare));
              }
              else {
                openOoiList(OoiType.COMMENT, editProfile);
              }
            }
          }
        }
      }
    };
  }
}
