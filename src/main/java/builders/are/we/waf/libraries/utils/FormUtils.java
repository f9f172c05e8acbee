/*
 * Form helpers that select a Spinner item by its adapter id and read a text field as a non-null
 * String.
 */
package builders.are.we.waf.libraries.utils;

import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class FormUtils {

    /**
     * Scans every adapter position and selects each one whose id matches, so with duplicate ids
     * the last match stays selected; a null id or no match leaves the selection unchanged.
     */
    public static void setSelectedItemForSpinnerById(Spinner spinner, SpinnerAdapter spinnerAdapter, Long id) {
        if (id == null) return;

        for (int i = 0; i < spinnerAdapter.getCount(); i++) {
            long itemId = spinnerAdapter.getItemId(i);

            if (id == itemId) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Widens the Integer to long so both overloads share one search.
     */
    public static void setSelectedItemForSpinnerById(Spinner spinner, SpinnerAdapter spinnerAdapter, Integer id) {
        if (id == null) return;

        setSelectedItemForSpinnerById(spinner, spinnerAdapter, id.longValue());
    }

    public static String getTextValue(TextInputEditText editText) {
        Editable editableValue = editText.getText();

        return editableValue != null ? editableValue.toString() : "";
    }
}
