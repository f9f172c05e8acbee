/*
 * Base for forms that show a model as label and value rows. Subclasses call the add helpers, which
 * skip null or empty values and wrap the rest in FormItem objects. All rows go into one list, read
 * through getListGroupCursor.
 */
package builders.are.we.waf.form;

import android.content.Context;
import android.text.TextUtils;

import builders.are.we.waf.R;

import model.AbstractModel;

public abstract class AbstractForm<M extends AbstractModel> {

    private final M mModel;

    public AbstractForm(final M model) {
        this.mModel = model;
    }

    public M getModel() {
        return mModel;
    }

    private ListFormItem mListGroupCursor;

    /**
     * The list is created on first access, so add and every caller share the same instance for
     * this form.
     */
    public ListFormItem getListGroupCursor() {
        if (mListGroupCursor == null)
            mListGroupCursor = new ListFormItem();

        return mListGroupCursor;
    }

    public void add(FormItem formItem) {
        getListGroupCursor().add(formItem);
    }


    /**
     * Uses the model's string form as the value; a null model or an empty string adds nothing.
     */
    protected void addIfNotEmpty(Context context, Integer labelResource, AbstractModel model) {
        if (model != null) {
            String value = String.valueOf(model);
            if (!TextUtils.isEmpty(value)) {
                add(new FormItem(context, labelResource, value, false));
            }
        }
    }

    /**
     * Delegates to the String variant, so 0 is shown as "0" rather than skipped.
     */
    protected void addIfNotEmpty(Context context, Integer labelResource, Integer value) {
        if (value != null) {
            addIfNotEmpty(context, labelResource, value.toString());
        }
    }

    /**
     * Unlike the other variants, false is not skipped: any non-null value adds a yes or no row.
     */
    protected void addIfNotEmpty(Context context, Integer labelResource, Boolean value) {
        if (value != null) {
            add(new FormItem(context, labelResource, context.getString(value ? R.string.core_yes : R.string.core_no)));
        }
    }

    protected void addIfNotEmpty(Context context, Integer labelResId, String value) {
        if (!TextUtils.isEmpty(value)) {
            add(new FormItem(context, labelResId, value, false));
        }
    }

    protected void addIfNotEmptyMultiline(Context context, Integer labelResId, String value) {
        if (!TextUtils.isEmpty(value)) {
            add(new FormMultilineItem(context, labelResId, value));
        }
    }

    protected void addIfNotEmpty(Context context, Integer labelResId, String value, boolean isClickable) {
        if (!TextUtils.isEmpty(value)) {
            add(new FormItem(context, labelResId, value, isClickable));
        }
    }

    /**
     * As an inner class, each instance needs an enclosing form; it always builds a non-clickable
     * multiline item.
     */
    public class FormMultilineItem extends FormItem {

        public FormMultilineItem(Context context, int labelResId, String value) {
            super(context, labelResId, value, false, true);
        }

        public FormMultilineItem(Context context, String value) {
            // The null literal selects the constructor that takes a label string, so the item has
            // no label and no label resource.
            super(context, null, value, false, true);
        }

    }
}
