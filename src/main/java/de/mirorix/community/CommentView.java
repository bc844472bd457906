package de.mirorix.community;

import de.mirorix.framework.LoadingIndicator;

/**
 * Implemented by the screen that sends a written comment and is told once it is sent.
 */
public interface CommentView extends LoadingIndicator
{
	void sendComment(Comment comment);
	void onCommentSent();
}
