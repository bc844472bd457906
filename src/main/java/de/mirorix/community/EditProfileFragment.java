/*
 * Lets the user edit a profile: names, about text, profile and background images, favoured sports
 * and qualifications. The profile lives in a field that is restored from the "userprofile"
 * argument. onResume pushes it into the views, and onStop copies the typed text back into it and
 * stores it in the arguments again. Pickers return through onActivityResult: request 3 for sports,
 * 4 for qualifications and 771 for a gallery image. The image dialog stores the target view, with
 * its Image as the tag, until a result arrives.
 */
package de.mirorix.community;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.bundles.Image;
import de.mirorix.bundles.MenuTree;
import de.mirorix.dialogs.AlertDialogBuilder;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.framework.IntentResults;
import de.mirorix.framework.Navigator;
import de.mirorix.media.ImageCaptureHelper;
import de.mirorix.media.ImageUtils;
import de.mirorix.objects.Property;
import de.mirorix.platform.QualificationTrees;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.util.AppLog;
import de.mirorix.util.DisplayUtils;
import de.mirorix.util.StringUtils;
import de.mirorix.views.FloatingLabelLayout;
import de.mirorix.views.MenuTreeView;
import de.mirorix.views.SelectionButton;

import java.util.ArrayList;
import java.util.HashSet;

public class EditProfileFragment extends BaseFragment
{
	/**
	 * Null until setProfile or restoreProfileState provides one; most methods below dereference it
	 * without a check.
	 */
	private EditProfile profile;

	private FloatingLabelLayout forenameEdit;
	private FloatingLabelLayout lastnameEdit;
	private FloatingLabelLayout aboutMeEdit;

	private LinearLayout activitiesLayout;
	private LinearLayout activities2Layout;
	private LinearLayout qualificationsLayout;

	/**
	 * Holds the view chosen in showImageOptions until a picked image is applied; its tag carries
	 * the Image being edited.
	 */
	private ImageView pendingImageView;
	private View pendingImageContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.community_editmyprofile_fragment, container, false);

		forenameEdit = (FloatingLabelLayout) view.findViewById(R.id.forename_edit);
		forenameEdit.getEditText().setLongClickable(false);
		lastnameEdit = (FloatingLabelLayout) view.findViewById(R.id.lastname_edit);
		lastnameEdit.getEditText().setLongClickable(false);
		aboutMeEdit = (FloatingLabelLayout) view.findViewById(R.id.aboutme_edit);
		aboutMeEdit.getEditText().setLongClickable(false);

		activitiesLayout = (LinearLayout) view.findViewById(R.id.activities);
		activities2Layout = (LinearLayout) view.findViewById(R.id.activities2);
		qualificationsLayout = (LinearLayout) view.findViewById(R.id.select_qualifications_layout);

		// The arguments are read only when no profile is set, so a profile already held by this
		// instance is not replaced.
		if (profile == null)
		{
			restoreProfileState(getArguments());
		}

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The views are refilled from the profile on every resume. Typed text survives a stop
		// because onStop first copies it into the profile.
		refreshProfileViews();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Saving into the arguments bundle means getArguments must never be null for this
		// fragment; restoreProfileState reads the same key back.
		saveProfileState(getArguments());
	}

	/**
	 * Returns the edited profile if the views are set up. Otherwise it returns the profile passed in the arguments.
	 */
	public EditProfile getEditedProfile()
	{
		EditProfile editedProfile;
		// forenameEdit being set shows that the views exist, so their text can be copied in;
		// otherwise the saved argument is returned, which may be null.
		if (forenameEdit != null && profile != null)
		{
			profile.setForename(forenameEdit.getEditText().getText().toString());
			profile.setLastname(lastnameEdit.getEditText().getText().toString());
			profile.setAboutMe(aboutMeEdit.getEditText().getText().toString());

			editedProfile = profile;
		}
		else
		{
			editedProfile = getArguments().getParcelable("userprofile");
		}

		return editedProfile;
	}

	public void setProfile(EditProfile profile)
	{
		// A null profile is ignored and the current one is kept.
		if (profile != null)
		{
			this.profile = profile;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (Navigator.isResultOk(resultCode, data))
		{
			if (requestCode == 3)
			{
				MenuTree tree = data.getParcelableExtra("menu_tree");
				// The sports views are rebuilt only when updateSports reports a change.
				if (tree != null && profile.updateSports(tree.getSelection()))
				{
					populateSports();
				}
			}
			else if (requestCode == 4)
			{
				MenuTree tree = data.getParcelableExtra("menu_tree");
				if (tree != null)
				{
					// Removing first and adding second means an id returned by both getItemIds
					// calls ends up in the profile.
					profile.removeQualifications(tree.getItemIds(false));
					profile.addQualifications(tree.getItemIds(true));
					populateQualifications();
				}
			}
			else if (requestCode == 771)
			{
				// A gallery result without a data URI is ignored.
				Uri uri = data.getData();
				if (uri != null)
				{
					applyPickedImage(uri);
				}
			}
		}
	}

	public void pickProfileImage(final ImageView imageView)
	{
		// On deletion the profile image falls back to default_user, while the background passes 0
		// and a container to show again.
		showImageOptions(profile.getProfileImage(), imageView, null, R.drawable.default_user, R.string.Profilbild_aendern);
	}

	public void pickBackgroundImage(final ImageView imageView, final View container)
	{
		showImageOptions(profile.getBackgroundImage(), imageView, container, 0, R.string.Hintergrundbild_aendern);
	}

	private void showImageOptions(Image image, ImageView imageView, View container, final int defaultResourceId, int titleResId)
	{
		// The Image is kept in the view's tag so the later dialog or gallery result knows which
		// one to change.
		pendingImageView = imageView;
		pendingImageView.setTag(image);
		pendingImageContainer = container;

		ArrayList<String> options = new ArrayList<>();
		options.add(getString(R.string.Foto_aufnehmen));
		options.add(getString(R.string.Aus_Bibliothek_waehlen));
		// The delete option is offered only for a present, not-removed image, so index 2 can be
		// selected only in that case.
		if (image.hasImage() && !image.isRemoved())
		{
			options.add(getString(R.string.Bild_loeschen));
		}

		showDialog(AlertDialogBuilder.newBuilder().setTitle(titleResId).setItems(options).setNegativeButton(R.string.Abbrechen).setCancelable(true), new IntentResults.ResultListener()
		{
			@Override
			public boolean onResult(int requestCode, IntentResults.ResultCode resultCode, Intent data)
			{
				if (resultCode == IntentResults.ResultCode.ITEM_SELECTED)
				{
					// Indices follow the option order: 0 takes a photo, 1 opens the gallery with
					// request 771, and 2 deletes.
					switch (IntentResults.getSelectedIndex(data))
					{
						case 0:
							ImageCaptureHelper.takePhoto(EditProfileFragment.this);
							break;
						case 1:
							Intent gallery = ImageCaptureHelper.createGalleryIntent();
							startActivityForResult(gallery, 771);
							break;
						// Deleting resets the view to the default resource, shows the container
						// again and marks the Image removed.
						case 2:
							if (pendingImageView != null)
								pendingImageView.setImageResource(defaultResourceId);
							if (pendingImageContainer != null)
								pendingImageContainer.setVisibility(View.VISIBLE);
							Image image = (Image) pendingImageView.getTag();
							image.remove();
							break;
					}
				}
				return true;
			}
		});
	}

	private void applyPickedImage(Uri uri)
	{
		if (pendingImageView != null)
		{
			// A null tag means no pick is pending, so a stray result leaves the views unchanged.
			if (pendingImageView.getTag() != null)
			{
				Drawable drawable = ImageUtils.loadDrawable(getActivity(), uri);
				pendingImageView.setImageDrawable(drawable);
				Image image = (Image) pendingImageView.getTag();
				image.setUri(uri);

				// Clearing the tag and both pending fields ends the pending state, so a repeated
				// result is ignored.
				pendingImageView.setTag(null);
				pendingImageView = null;

				if (pendingImageContainer != null)
				{
					// The container is hidden once an image is set, the reverse of what deletion
					// does.
					pendingImageContainer.setVisibility(View.GONE);
					pendingImageContainer = null;
				}

			}
		}
	}

	private void saveProfileState(Bundle outArgs)
	{
		EditProfile profile = getEditedProfile();
		if (profile != null)
		{
			outArgs.putParcelable("userprofile", profile);
		}
	}

	private void restoreProfileState(Bundle args)
	{
		EditProfile userProfile = args.getParcelable("userprofile");
		setProfile(userProfile);
	}

	private void refreshProfileViews()
	{

		AppLog.debug(this.getClass(), "Profile: updating profile: " + (profile == null ? null : profile.getFavouredSports().size()));

		// Nothing is refreshed before the views exist or while no profile is set.
		if (forenameEdit != null && profile != null)
		{
			forenameEdit.getEditText().setText(profile.getForename());
			lastnameEdit.getEditText().setText(profile.getLastname());
			aboutMeEdit.getEditText().setText(profile.getAboutMe());

			populateSports();
			populateQualifications();
		}
	}

	private void populateSports()
	{
		// Both layouts are cleared first so repeated calls do not stack duplicate views.
		activitiesLayout.removeAllViews();
		activities2Layout.removeAllViews();

		final TourActivityTree sports = getArguments().getParcelable("sports");
		MenuTreeView.OnTreeSelectListener treeListener = new MenuTreeView.OnTreeSelectListener()
		{
			@Override
			public void onTreeSelect(MenuTree node)
			{
				// Each tap opens the picker with the profile's current favoured sports
				// preselected, allowing multiple selection and no automatic finish. Its result
				// returns as request 3.
				TourActivityTree sports = getArguments().getParcelable("sports");
				if (sports != null)
				{
					Intent intent = new Intent(getActivity(), GroupedMenuActivity.class);
					intent.putExtra("menu_tree", sports.toMenuTree(getString(R.string.Aktivitaeten_waehlen), new HashSet<>(profile.getFavouredSports())));
					intent.putExtra("single_selection", false);
					intent.putExtra("auto_finish_selection", false);
					startActivityForResult(intent, 3);
				}
			}
		};

		// createSportTrees yields two trees; the second layout is shown only when its tree has
		// children.
		Pair<MenuTree, MenuTree> pair = CommunityProfileActivity.createSportTrees(getActivity(), profile, sports, true);
		if (pair != null)
		{
			new MenuTreeView(getActivity()).setTree(pair.first).setEditable(true).setOnTreeSelectListener(treeListener).setItemPadding(DisplayUtils.dpToPx(getContext(), 10.0F)).showIn(activitiesLayout);
			if (pair.second.getChildCount() > 0)
			{
				activities2Layout.setVisibility(View.VISIBLE);
				new MenuTreeView(getActivity()).setTree(pair.second).setEditable(true).setOnTreeSelectListener(treeListener).setItemPadding(DisplayUtils.dpToPx(getContext(), 10.0F)).showIn(activities2Layout);
			}
			else
			{
				activities2Layout.setVisibility(View.GONE);
			}
		}
		else
		{
			// show a placeholder entry
			MenuTree root = new MenuTree(null, -1);
			MenuTree node = new MenuTree(getString(R.string.Noch_keine_Aktivitaeten), 0);
			root.addChild(node);
			new MenuTreeView(getActivity()).setTree(root).setEditable(true).setOnTreeSelectListener(treeListener).setItemPadding(DisplayUtils.dpToPx(getContext(), 10.0F)).showIn(activitiesLayout);
			activities2Layout.setVisibility(View.GONE);
		}
	}

	private void populateQualifications()
	{
		qualificationsLayout.removeAllViews();

		Property qualifications = getArguments().getParcelable("qualifications");
		// One button is added per top-level child of the qualification tree built from the
		// argument and the profile's ids.
		MenuTree tree = QualificationTrees.createTree(qualifications, profile.getQualifications());
		for (int i = 0; i < tree.getChildCount(); ++i)
		{
			qualificationsLayout.addView(createQualificationButton(tree.getChild(i)));
		}
	}

	private SelectionButton createQualificationButton(final MenuTree qualificationTree)
	{
		SelectionButton button = new SelectionButton(getActivity());
		button.setEmptySelectionHint(getString(R.string.keine));
		button.setText(qualificationTree.getTitle());
		button.setSubText(null);

		TypedValue outValue = new TypedValue();
		// Resolves the theme's selectableItemBackground so the button shows touch feedback.
		getActivity().getTheme().resolveAttribute(
			android.support.design.R.attr.selectableItemBackground,
			outValue, true);
		button.setSelector(ResourcesCompat.getDrawable(getResources(), outValue.resourceId, getActivity().getTheme()));

		Property qualifications = getArguments().getParcelable("qualifications");
		ArrayList<String> qualificationNames = new ArrayList<>();
		// Selected ids are mapped to display names through findById. Unknown ids are skipped, and
		// a missing qualifications argument gives an empty list.
		for (int id : qualificationTree.getItemIds(true))
		{
			if (qualifications != null)
			{
				Property qualification = qualifications.findById(id);
				if (qualification != null)
				{
					qualificationNames.add(qualification.getText());
				}
			}
		}

		// The collected names, joined by StringUtils with a newline and "- ", become the button's
		// sub text.
		button.setSubText(StringUtils.join(qualificationNames, "\n", "- "));

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), GroupedMenuActivity.class);
				// The picker edits only this qualification's subtree; its result returns as
				// request 4 and updates the profile.
				intent.putExtra("menu_tree", qualificationTree);
				intent.putExtra("single_selection", false);
				intent.putExtra("auto_finish_selection", false);
				startActivityForResult(intent, 4);
			}
		});

		return button;
	}
}
