/*
 * A retained, headless fragment that sends a comment through a CommunityTask and reports the
 * outcome to its host, which must be an Activity implementing CommentView. Because the instance
 * survives configuration changes, onAttach hands any running task the new activity, fresh URLs and
 * the stored callback, and onDetach detaches the task and dismisses its progress display. The
 * callback reads the listener field only when it fires, so a result that reaches it while no host
 * is attached is skipped because the listener is null. sendComment checks for content before it
 * creates a task.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.callback.ApiCallback;

/**
 * Fragment that does community actions regarding comments.
 */
public class CommentActionFragment extends Fragment {

    private Activity activity;

    private CommunityUrls urls;

    /**
     * Callback of the most recently started task, kept so that onAttach can pass the same callback
     * to the task again after re-creation.
     */
    private ApiCallback callback;

    /**
     * Task in flight. It outlives the activity because the fragment is retained, and onAttach
     * clears it once it reports finished.
     */
    private CommunityTask task;

    /**
     * Listener that manages status.
     */
    private CommentView listener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // Cast context to custom callback interface
            this.listener = (CommentView) context;
        } catch (ClassCastException e) {
            // Context doesn't implement interface, throw exception
            throw new ClassCastException(context.toString() + " must implement CommentView"
                    );
        }
        try {
            this.activity = (Activity) context;
        } catch (ClassCastException e) {
            // Context isn't an Activity, throw exception
            throw new ClassCastException(context.toString() + " has to extend from Activity");
        }
        urls = new CommunityUrls(this.activity);
        // On the first attach no task exists yet. After a rotation, a task that already finished
        // is dropped so it is not re-attached on later attaches.
        if (task != null) {
            // attach to current task
            task.attach(this.activity, urls, callback);
            if (task.isFinished()) {
                task = null;
            }
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        if (task != null) {
            task.detach();
            task.dismissProgress();
        }
        super.onDetach();
    }

    public void sendComment(final Comment comment) {
        // A comment without content never reaches the server. The host gets a hint message
        // instead, if one is attached.
        if (!comment.hasContent()) {
            if (listener != null) {
                listener.showMessage(R.string.Bitte_gib_mindestens_eine_Bewertung_einen_Kommentar_oder_ein_Foto_ein_);
            }
            return;
        }
        callback = new ApiCallback() {

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onCommentSent();
                }
            }

            @Override
            public void onError(final ApiError error) {
                final ErrorMessage errorMessage = CommunityErrors.getMessage(CommunityErrors.ErrorCode.NEW_COMMENT, error);
                if (listener != null) {
                    listener.showMessage(errorMessage.getMessageId());
                }
            }
        };
        // Each call replaces both the task and the callback, so only the newest send is
        // re-attached after a configuration change.
        task = new CommunityTask(this.activity, urls, callback);
        task.setProgressMessage(R.string.Wird_gesendet____);
        task.sendComment(comment);
    }

}
