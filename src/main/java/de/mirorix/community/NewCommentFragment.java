/*
 * Edits a new comment with a rating, a description and photos from a child PhotoListFragment,
 * keeping one Comment object that moves through bundles under "newcomment". The view is filled
 * from saved state or, on first creation, from the arguments, which must then exist; only on first
 * creation is the photo fragment added. readComment copies the current inputs into the comment,
 * and the send menu item passes the result to the host, which must implement CommentView.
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
import android.widget.RatingBar;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.fragments.PhotoListFragment;
import de.mirorix.framework.ViewHolder;

public class NewCommentFragment extends Fragment  {

  private Comment     comment;

  private RatingBar   ratingBar;

  private EditText    descriptionEdit;

  private CommentView listener;

  public NewCommentFragment() {

    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    ViewHolder holder = ViewHolder.inflate(R.layout.fragment_new_comment, inflater, container);
    ratingBar = (RatingBar) holder.findView(R.id.comment_rating_bar);
    descriptionEdit = holder.findEditText(R.id.comment_description_edit);

    if (savedInstanceState != null) {
      restoreCommentState(savedInstanceState);
    }
    else {
      restoreCommentState(getArguments());
      // On recreation the child fragment manager restores the photo fragment itself, so adding it
      // only on first creation avoids a second copy under the same tag.
      getChildFragmentManager()
          .beginTransaction()
          .replace(R.id.photo_selection_fragment_container, new PhotoListFragment(), "PhotoFragment")
          .commit();
    }

    return holder.getRoot();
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
        listener.sendComment(readComment());
        isProcessed = true;
        break;
    }
    return isProcessed;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    saveCommentState(outState);
    super.onSaveInstanceState(outState);
  }

  public Comment readComment() {

    if (comment != null) {
      // The rating bar yields a float that is cut to an int, so 3.5 becomes 3.
      comment.setRating((int) ratingBar.getRating());
      comment.setDescription(descriptionEdit.getText().toString());

      PhotoListFragment photoFragment = (PhotoListFragment) getChildFragmentManager().findFragmentByTag("PhotoFragment");
      // Photos are taken only from a resumed photo fragment; otherwise the comment keeps the
      // photos it already had.
      if (photoFragment != null && photoFragment.isResumed()) {
        comment.setPhotos(photoFragment.getPhotos());
      }
    }
    return comment;
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);
    try {
      listener = (CommentView) context;
    }
    catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement CommentView");
    }
  }

  @Override
  public void onDetach() {

    listener = null;
    super.onDetach();
  }

  public void setComment(Comment comment) {

    // A null comment, or a call before the view exists, leaves both the field and the views
    // unchanged.
    if (descriptionEdit != null && comment != null) {
      this.comment = comment;
      ratingBar.setRating(this.comment.getRating());
      descriptionEdit.setText(this.comment.getDescription());
    }
  }

  private void saveCommentState(Bundle outState) {

    // Stores null when no comment has been set.
    outState.putParcelable("newcomment", readComment());
  }

  private void restoreCommentState(Bundle savedInstanceState) {

    setComment((Comment) savedInstanceState.getParcelable("newcomment"));
  }
}
