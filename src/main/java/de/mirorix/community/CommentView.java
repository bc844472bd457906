package de.mirorix.community;

import de.mirorix.framework.LoadingIndicator;

/**
 * Implemented by the screen that shows a comment and can reload it.
 */
public interface CommentView extends LoadingIndicator
{
	void showComment(Comment comment);
	void refresh();
}
