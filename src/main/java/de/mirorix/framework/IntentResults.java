/*
 * Packs a dialog's outcome (checkbox state, selected menu item and its index) into an Intent and
 * reads it back under the same extra keys. Readers fall back to false, -1 and null when the intent
 * or the extra is missing.
 */
package de.mirorix.framework;

import android.content.Intent;
import android.widget.CheckBox;

import de.mirorix.bundles.MenuTree;

public class IntentResults {
    public static Intent buildResult(CheckBox checkbox, MenuTree selectedItem) {
        Intent intent = new Intent();
        // Extras are written only for non-null inputs; the readers then return their defaults.
        if (checkbox != null) {
            intent.putExtra("CHECKBOX_RESULT", checkbox.isChecked());
        }

        if (selectedItem != null) {
            intent.putExtra("ITEM_SELECTION_INDEX_RESULT", selectedItem.getSelectionIndex());
            intent.putExtra("ITEM_SELECTION_RESULT", selectedItem);
        }

        return intent;
    }

    public static boolean getCheckboxResult(Intent intent) {
        if (intent != null) {
            return intent.getBooleanExtra("CHECKBOX_RESULT", false);
        }

        return false;
    }

    public static int getSelectedIndex(Intent intent) {
        if (intent != null) {
            // -1 means no selection index was stored.
            return intent.getIntExtra("ITEM_SELECTION_INDEX_RESULT", -1);
        }

        return -1;
    }

    public static MenuTree getSelectedItem(Intent intent) {
        if (intent != null) {
            return intent.getParcelableExtra("ITEM_SELECTION_RESULT");
        }

        return null;
    }

    public enum ResultCode {
        POSITIVE,
        NEGATIVE,
        ITEM_SELECTED
    }

    public interface ResultListener {
        boolean onResult(int requestCode, ResultCode code, Intent data);
    }

    public interface ActionListener {
        void onAction();
    }
}
