/*
 * Validates a Condition and submits it through a CommunityTask, reporting back to the hosting
 * activity through its ConditionView interface. setRetainInstance keeps this instance across
 * activity recreation, so the running task and its callback outlive the activity. onAttach
 * reconnects them to the new activity and a fresh CommunityUrls, and onDetach hides progress and
 * disconnects the task. The callback reads conditionListener only when it runs, and does nothing
 * when it is null.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.callback.ApiCallback;

public class ConditionSubmitFragment extends Fragment
{
	private ConditionView conditionListener;
	private Activity activity;

	private CommunityTask submitTask;
	private CommunityUrls urls;

	private ApiCallback submitCallback;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Context ctx)
	{
		super.onAttach(ctx);

		try
		{
			// The host must both implement ConditionView and be an Activity; either failed cast is
			// rethrown with a message naming the context.
			conditionListener = (ConditionView) ctx;
		}
		catch (final ClassCastException e)
		{
			throw new ClassCastException(ctx.toString() + " must implement ConditionView");
		}

		try
		{
			activity = (Activity) ctx;
		}
		catch (final ClassCastException e)
		{
			throw new ClassCastException(ctx.toString() + " has to extend from Activity");
		}

		// A fresh CommunityUrls is built for every attach so the task always uses the current context.
		this.urls = new CommunityUrls(ctx);

		// reconnect the running task with the current activity
		if (submitTask != null)
		{
			submitTask.attach(activity, urls, submitCallback);
			// A task that is already finished at reattach time is released, so later attaches skip
			// it.
			if (submitTask.isFinished())
			{
				submitTask = null;
			}
		}
	}

	@Override
	public void onDetach()
	{
		conditionListener = null;

		// detach the running task from the leaving activity
		if (submitTask != null)
		{
			// Progress is hidden first, while the task is still bound to the leaving activity.
			submitTask.hideProgress();
			submitTask.detach();
		}

		super.onDetach();
	}

	public void submitCondition(Condition condition)
	{
		// Checks run in order: location, then title, then content. The first failure shows its
		// message and returns without creating a task. For example, a condition with location and
		// title but only weather fails the third check, since weather does not count.
		if (!condition.hasLocation())
		{
			if (conditionListener != null)
			{
				conditionListener.showMessage(R.string.Es_wurde_kein_Ort_fuer_die_aktuelle_Bedingung_festgelegt_);
			}
			return;
		}

		if (!condition.hasTitle())
		{
			if (conditionListener != null)
			{
				conditionListener.showMessage(R.string.Bitte_gib_einen_Titel_fuer_die_aktuelle_Bedingung_an_);
			}
			return;
		}

		if (!(condition.hasLongText() || condition.hasRiskDescription() || condition.hasImages()))
		{
			if (conditionListener != null)
			{
				conditionListener.showMessage(R.string.Bitte_gib_weitere_Informationen_fuer_die_aktuelle_Bedingung_an_);
			}
			return;
		}

		submitCallback = new ApiCallback()
		{
			@Override
			public void onSuccess()
			{
				if (conditionListener != null)
				{
					conditionListener.onSubmitted();
				}
			}

			@Override
			public void onError(ApiError error)
			{
				// The API error is mapped, with the NEW_CONDITION context, to a message resource
				// id.
				ErrorMessage message = CommunityErrors.getMessage(CommunityErrors.ErrorCode.NEW_CONDITION, error);
				if (conditionListener != null)
				{
					conditionListener.showMessage(message.getMessageId());
				}
			}
		};

		// Each submit creates a new task and replaces the field. The callback is kept in its own
		// field so onAttach can pass it again.
		submitTask = new CommunityTask(activity, urls, submitCallback);
		submitTask.setProgressMessage(R.string.Wird_gesendet____);
		submitTask.submit(condition);
	}
}
