package de.mirorix.community;

import de.mirorix.framework.LoadingIndicator;

/**
 * The host of ConditionSubmitFragment must implement this. It receives onSubmitted, and its errors
 * through showMessage.
 */
public interface ConditionView extends LoadingIndicator
{
	public void showCondition(Condition condition);
	public void onEdit();
	public void onDiscard();
	public void onSaved();
	public void onCancel();
	public void onSubmitted();
}
