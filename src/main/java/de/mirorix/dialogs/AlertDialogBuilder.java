/*
 * Collects dialog settings through chainable setters, several of which are aliases for the same
 * setter, and turns them into an Android AlertDialog in build. A resource id of 0 or a null value
 * means "not set", so that part is left out of the dialog. The two message setters each clear the
 * other, so the last one called wins. Every outcome (button press, list click or cancel) goes
 * through deliver to a single ResultListener, tagged with the request code given to build. The
 * builder can be built more than once, and each dialog reads the settings as they stood at that
 * call.
 */
package de.mirorix.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.IntentResults;

import java.util.List;

/**
 * Describes an alert dialog: title, message, buttons and a list of entries from a MenuTree. The
 * dialog reports POSITIVE, NEGATIVE (also when cancelled) or ITEM_SELECTED to its listener. It is
 * not cancelable unless set so.
 */
public class AlertDialogBuilder {
    /**
     * A value of 0 means no title; the same zero-means-unset rule holds for messageResId,
     * positiveResId and negativeResId.
     */
    private int titleResId;
    private int messageResId;
    /**
     * Used only while messageResId is 0, because build checks the resource id first.
     */
    private CharSequence message;
    private int positiveResId;
    private int negativeResId;
    /**
     * False by default, so back presses and outside touches do not close the dialog unless
     * cancelable(true) is called.
     */
    private boolean cancelable;
    private boolean listMode;
    /**
     * Null means no list. setItems replaces any tree that was set before.
     */
    private MenuTree menuTree;

    public static AlertDialogBuilder create() {
        return new AlertDialogBuilder();
    }

    public static AlertDialogBuilder newBuilder() {
        return create();
    }

    public AlertDialogBuilder title(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public AlertDialogBuilder setTitle(int titleResId) {
        return title(titleResId);
    }

    public AlertDialogBuilder message(int messageResId) {
        this.messageResId = messageResId;
        // Cleared so that a string set earlier does not linger behind the resource message.
        this.message = null;
        return this;
    }

    public AlertDialogBuilder messageRes(int messageResId) {
        return message(messageResId);
    }

    public AlertDialogBuilder message(String message) {
        this.message = message;
        // Reset so that this string is not hidden by an earlier resource id, which build would
        // otherwise prefer.
        this.messageResId = 0;
        return this;
    }

    public AlertDialogBuilder positiveButton(int textResId) {
        this.positiveResId = textResId;
        return this;
    }

    public AlertDialogBuilder positive(int textResId) {
        return positiveButton(textResId);
    }

    public AlertDialogBuilder negativeButton(int textResId) {
        this.negativeResId = textResId;
        return this;
    }

    public AlertDialogBuilder negative(int textResId) {
        return negativeButton(textResId);
    }

    public AlertDialogBuilder setNegativeButton(int textResId) {
        return negativeButton(textResId);
    }

    public AlertDialogBuilder cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        return cancelable(cancelable);
    }

    /**
     * In list mode the entries are a plain list even when they are checkable. Otherwise checkable
     * entries are shown with a check mark on the checked one.
     */
    public AlertDialogBuilder setListMode(boolean listMode) {
        this.listMode = listMode;
        return this;
    }

    /**
     * The children of the tree are the entries of the list. The selected child is reported.
     */
    public AlertDialogBuilder setMenuTree(MenuTree menuTree) {
        this.menuTree = menuTree;
        return this;
    }

    /**
     * Each item becomes an entry whose index is its position in the list.
     */
    public AlertDialogBuilder setItems(List<String> items) {
        // The root itself is never shown; only its children become entries. For example, items
        // ["a", "b"] give the children ("a", 0) and ("b", 1), and clicking "b" reports the child
        // with index 1.
        MenuTree tree = new MenuTree(null, -1);
        for (int i = 0; i < items.size(); i++) {
            tree.addChild(new MenuTree(items.get(i), i));
        }
        return setMenuTree(tree);
    }

    /**
     * Builds the dialog. Its outcome goes to the listener under the request code; a null listener
     * drops it.
     */
    public AlertDialog build(Context context, final int requestCode, final IntentResults.ResultListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With resource id 0 the dialog gets no title line at all.
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }

        // A resource message takes priority over a string message. If neither is set, the dialog
        // has no message body.
        if (messageResId != 0) {
            builder.setMessage(messageResId);
        } else if (message != null) {
            builder.setMessage(message);
        }

        if (positiveResId != 0) {
            // Both buttons report with a result built from two nulls, so the outcome is carried
            // only by the result code.
            builder.setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deliver(listener, requestCode, IntentResults.ResultCode.POSITIVE, IntentResults.buildResult(null, null));
                }
            });
        }

        if (negativeResId != 0) {
            builder.setNegativeButton(negativeResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deliver(listener, requestCode, IntentResults.ResultCode.NEGATIVE, IntentResults.buildResult(null, null));
                }
            });
        }

        if (menuTree != null) {
            // Captured so that the click handler reads children of the tree that was current at
            // build time, even if setMenuTree is called again later.
            final MenuTree tree = menuTree;
            String[] titles = new String[tree.getChildCount()];
            boolean checkable = false;
            int checkedIndex = -1;
            // Collects the titles in child order. If any child is checkable the list counts as
            // checkable. When several children are checked, the last one becomes checkedIndex; -1
            // means none is checked.
            for (int i = 0; i < titles.length; i++) {
                MenuTree child = tree.getChild(i);
                titles[i] = child.getTitle();
                checkable |= child.isCheckable();
                if (child.isChecked()) {
                    checkedIndex = i;
                }
            }

            DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A single-choice list does not close on click by itself, so the dialog is
                    // dismissed here. The value which is the clicked row, the same index used for
                    // titles and getChild. Dismissing does not fire the cancel listener, so a
                    // selection reports only ITEM_SELECTED.
                    dialog.dismiss();
                    deliver(listener, requestCode, IntentResults.ResultCode.ITEM_SELECTED,
                            IntentResults.buildResult(null, tree.getChild(which)));
                }
            };
            // Example: three children, the second checkable and checked, give a radio list with
            // row 1 preselected. In list mode, or when no child is checkable, a plain list is
            // shown and checkedIndex is ignored.
            if (checkable && !listMode) {
                builder.setSingleChoiceItems(titles, checkedIndex, itemListener);
            } else {
                builder.setItems(titles, itemListener);
            }
        }

        builder.setCancelable(cancelable);
        // A cancel is reported as NEGATIVE, so callers cannot tell it from the negative button.
        // With cancelable false, this fires only if the dialog is cancelled in code.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deliver(listener, requestCode, IntentResults.ResultCode.NEGATIVE, IntentResults.buildResult(null, null));
            }
        });

        return builder.create();
    }

    /**
     * The one path by which all four kinds of outcome reach the listener.
     */
    private static void deliver(IntentResults.ResultListener listener, int requestCode, IntentResults.ResultCode code, Intent data) {
        if (listener != null) {
            listener.onResult(requestCode, code, data);
        }
    }
}
