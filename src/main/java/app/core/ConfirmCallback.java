/*
 * Implemented by users of ConfirmDialog, which calls one of these for each answer.
 */
package app.core;

/**
 * Answers of a ConfirmDialog: one method per button, and onCancel when it is dismissed.
 */
public interface ConfirmCallback {
	void onYes();

	void onNo();

	void onCancel();
}
