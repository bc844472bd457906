/*
 * Runs one community request per task. A public method such as login or loadProfile builds an
 * ApiRequest from CommunityUrls and CommunityRequests, then calls run, which stores it with an
 * optional AnswerHandler and starts the task in parallel. doInBackground executes the request
 * against the urls and lets the handler read the answer. ApiError and JSONException are both
 * folded into one returned ApiError, where null means success. onPreExecute and onPostExecute show
 * and hide the progress on a BaseActivity and report the outcome to the callback. attach and
 * detach swap the activity and callback that these main-thread steps use.
 */
package de.mirorix.community;

import android.app.Activity;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.callback.ApiCallback;
import de.mirorix.application.AppPreferences;
import de.mirorix.objects.Property;
import de.mirorix.platform.TourActivityTree;

import android.os.Bundle;

import com.common.util.BaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the community, built by CommunityUrls and CommunityRequests and sent in the
 * background; its outcome goes to the callback on the main thread. With a progress message set,
 * the activity shows it while the request runs. A task that outlives its activity is detached and
 * attached to the next one; an outcome arriving while detached is dropped.
 */
public class CommunityTask extends BaseAsyncTask<Void, Void, ApiError> {

    /**
     * Reads a successful answer in the background, before the callback hears of it.
     */
    protected interface AnswerHandler {

        /**
         * Called on the background thread inside doInBackground, so it may make further blocking
         * requests. A thrown JSONException reaches the callback wrapped as an ApiError; a thrown
         * ApiError reaches it unchanged.
         */
        void onAnswer(String answer) throws JSONException, ApiError;
    }

    /**
     * Null after detach; the progress methods then do nothing, because null fails their instanceof
     * check.
     */
    private Activity activity;

    /**
     * Not cleared by detach, so a detached task still runs; doInBackground passes it to the
     * execute call.
     */
    private CommunityUrls urls;

    /**
     * Null for the two-argument constructor or after detach; onPostExecute then reports to nobody.
     */
    private ApiCallback callback;

    /**
     * A string resource id; 0, the default, means no progress is shown or hidden.
     */
    private int progressMessage;

    /**
     * Set by run just before the task starts and read only in doInBackground.
     */
    private ApiRequest request;

    private AnswerHandler handler;

    public CommunityTask(final Activity activity, final CommunityUrls urls, final ApiCallback callback) {
        attach(activity, urls, callback);
    }

    /**
     * A task whose outcome nobody hears of.
     */
    public CommunityTask(final Activity activity, final CommunityUrls urls) {
        this(activity, urls, null);
    }

    /**
     * Used by the constructor and again to hand a running task to a new activity, so a later
     * onPostExecute reaches the new callback.
     */
    public void attach(final Activity activity, final CommunityUrls urls, final ApiCallback callback) {
        this.activity = activity;
        this.urls = urls;
        this.callback = callback;
    }

    public void detach() {
        activity = null;
        callback = null;
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    public void setProgressMessage(final int messageResId) {
        progressMessage = messageResId;
    }

    /**
     * Logs in and keeps user id, token and e-mail in the CommunityUserPreferences.
     */
    public void login(final String email, final String password) {
        // The handler saves the login in the background before onSuccess, so a callback can read
        // the saved login at once.
        run(ApiRequest.fromUrl(urls.loginUrl()).send("POST", CommunityRequests.loginRequest(email, password)),
                new AnswerHandler() {

                    @Override
                    public void onAnswer(final String answer) throws JSONException {
                        AppPreferences.getCommunityUserPreferences().saveLogin(email, new JSONObject(answer));
                    }
                });
    }

    /**
     * Asks the community to mail a link for a new password.
     */
    public void resetPassword(final String email) {
        // Reads the app scheme from the activity, so the task must be attached when this is
        // called.
        run(ApiRequest.fromUrl(projectUrl("community/resetpassword"))
                .send("POST", CommunityRequests.resetPasswordRequest(email, activity.getString(R.string.app_scheme))), null);
    }

    /**
     * Asks the community to mail the confirmation of a registered account again.
     */
    public void requestConfirmation(final String email) {
        run(ApiRequest.fromUrl(projectUrl("community/confirmation"))
                .send("POST", CommunityRequests.usernameRequest(email)), null);
    }

    /**
     * Asks the community to mail a link for a new password to the logged-in user.
     */
    public void resetPassword() {
        // Uses the account name of the saved login as the e-mail.
        resetPassword(AppPreferences.getCommunityUserPreferences().getAccount().name);
    }

    public void changePassword(final Bundle params) {
        run(ApiRequest.fromUrl(urls.userChangePasswordUrl()).send("POST", CommunityRequests.changePasswordRequest(params)), null);
    }

    public void subscribeNewsletter(final boolean subscribe) {
        // Newsletter and profile changes both go as a PUT to the same user request.
        run(urls.userRequest().send("PUT", CommunityRequests.newsletterRequest(subscribe)), null);
    }

    public void sendComment(final Comment comment) {
        run(ApiRequest.fromUrl(urls.commentUrl(comment.getRelatedData())).send("POST", CommunityRequests.commentRequest(comment)), null);
    }

    public void submit(final Condition condition) {
        run(ApiRequest.fromUrl(urls.conditionsUrl()).send("POST", CommunityRequests.conditionRequest(condition)), null);
    }

    /**
     * Loads the profile of the user with this id (null: the logged-in user's) and the platform's
     * sports and qualifications into the bundle: "userprofile", "sports", "qualifications" and
     * "subscribe".
     */
    public void loadProfile(final String userId, final Bundle into) {
        // A null id picks the own user request; any other id picks the request by that id.
        run(userId == null ? urls.userRequest() : urls.userRequestById(userId), new AnswerHandler() {

            @Override
            public void onAnswer(final String answer) throws JSONException, ApiError {
                final EditProfile profile = EditProfile.fromJson(new JSONObject(answer));
                // The trees are fetched in the same background run, after the profile, with a
                // blocking execute. If this request fails, the bundle gets nothing and the whole
                // task fails even though the profile arrived.
                final JSONObject trees = new JSONObject(ApiRequest.fromUrl(projectUrl("community/trees")).execute(urls));
                into.putParcelable("userprofile", profile);
                into.putParcelable("sports", new TourActivityTree(Property.fromJson(trees.getJSONObject("activities"))));
                into.putParcelable("qualifications", Property.fromJson(trees.getJSONObject("qualifications")));
                into.putBoolean("subscribe", profile.isSubscribed());
            }
        });
    }

    /**
     * Saves the changes to the profile; images the user deleted are deleted on the community.
     */
    public void updateProfile(final EditProfile original, final EditProfile profile) {
        run(urls.userRequest().send("PUT", CommunityRequests.profileUpdateRequest(original, profile)),
                new AnswerHandler() {

                    @Override
                    public void onAnswer(final String answer) throws ApiError {
                        // The deletes run only after the PUT succeeded, one after the other. If
                        // the first DELETE fails, the second is not tried and its error becomes
                        // the task's outcome.
                        if (profile.getProfileImage().isRemoved()) {
                            ApiRequest.fromUrl(urls.profileImageUrl()).send("DELETE", null).execute(urls);
                        }
                        if (profile.getBackgroundImage().isRemoved()) {
                            ApiRequest.fromUrl(urls.backgroundImageUrl()).send("DELETE", null).execute(urls);
                        }
                    }
                });
    }

    public void logout() {
        run(ApiRequest.fromUrl(urls.logoutUrl()).send("POST", CommunityRequests.tokenRequest()), null);
    }

    public void deleteCondition(final String conditionId) {
        run(ApiRequest.fromUrl(urls.conditionUrl(conditionId)).send("DELETE", null), null);
    }

    public void deleteTour(final String tourId) {
        run(ApiRequest.fromUrl(urls.tourUrl(tourId)).send("DELETE", null), null);
    }

    private String projectUrl(final String path) {
        // For the path "community/trees" and project p, this gives "community/trees?project=p".
        return String.format("%s?project=%s", path, urls.getSettings().getProject());
    }

    /**
     * Starts the request; the handler may be null.
     */
    protected void run(final ApiRequest request, final AnswerHandler handler) {
        this.request = request;
        this.handler = handler;
        // The fields are set before the start so that doInBackground finds them.
        executeInParallel();
    }

    public void hideProgress() {
        // Repeats the check in onPreExecute, so the progress is hidden only where it was shown.
        if (progressMessage != 0 && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgress();
        }
    }

    public void dismissProgress() {
        hideProgress();
    }

    @Override
    protected void onPreExecute() {
        if (progressMessage != 0 && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgress(progressMessage, false);
        }
    }

    @Override
    protected ApiError doInBackground(final Void... params) {
        // Returning null marks success; onPostExecute tells success from failure only by null.
        try {
            final String answer = request.execute(urls);
            if (handler != null) {
                handler.onAnswer(answer);
            }
            return null;
        } catch (ApiError error) {
            return error;
        } catch (JSONException e) {
            // Wraps a parse failure from the handler so the callback sees a single error type.
            return new ApiError("unreadable answer", e);
        }
    }

    @Override
    protected void onPostExecute(final ApiError error) {
        // The progress is hidden first, whether or not a callback is attached.
        hideProgress();
        if (callback != null) {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onError(error);
            }
        }
    }
}
