/*
 * Hosts the comment form and an actions fragment that has no view. The form reports its finished
 * comment through sendComment, and the actions fragment sends it and calls back onCommentSent.
 */
package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Angebote.R;

/**
 * Writes a comment on the tour of the "tourId" extra and sends it; answers RESULT_OK once sent.
 */
public class CommentActivity extends BaseActivity implements CommentView {

    private CommentActionFragment actions;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(getString(R.string.Kommentar_schreiben));
        // Runs only on first creation; after recreation the fragment manager restores both
        // fragments.
        if (savedInstanceState == null) {
            final Bundle args = new Bundle();
            args.putParcelable("newcomment", new Comment(getIntent().getStringExtra("tourId")));
            final NewCommentFragment form = new NewCommentFragment();
            form.setArguments(args);
            // commitNow makes the actions fragment findable by tag just below, in this same call.
            // It has no container; only the form fills the screen.
            getSupportFragmentManager().beginTransaction().add(new CommentActionFragment(), "actions")
                    .replace(android.R.id.content, form).commitNow();
        }
        // Looked up again after every recreation, so the field always points at the live fragment.
        actions = (CommentActionFragment) getSupportFragmentManager().findFragmentByTag("actions");
    }

    /**
     * The form's send button: the comment is sent.
     */
    @Override
    public void sendComment(final Comment comment) {
        actions.sendComment(comment);
    }

    /**
     * Sent: the tour reloads.
     */
    @Override
    public void onCommentSent() {
        showMessage(R.string.Der_Kommentar_wurde_gesendet_);
        // The caller learns of the new comment only through RESULT_OK; backing out leaves
        // RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }
}
