/*
 * Holds one form row: a label, a string value, and flags for clickable and multiline. Constructors
 * that take resource ids resolve the texts through the Context and chain to the final constructor,
 * which sets every field.
 */
package builders.are.we.waf.form;

import android.content.Context;

import builders.are.we.waf.R;

public class FormItem {

    private Context mContext;

    private String mLabel;
    /**
     * Both flags are fixed at construction; only the label and the value can change afterwards.
     */
    private final boolean mIsMultiline;
    private String mValue;
    private final boolean mIsClickable;

    private Integer mLabelResource;

    public FormItem(Context context, int labelResId, Boolean value) {
        // A null value is treated as false, so it shows the "no" string.
        this(context, labelResId, value != null && value ? R.string.core_yes : R.string.core_no);
    }

    public FormItem(Context context, int labelResId, String value) {
        this(context, labelResId, value, false);
    }

    public FormItem(Context context, int labelResId, String value, boolean isClickable){
        this(context, context.getString(labelResId), value, isClickable);
        // Assigned after the chained call because the final constructor resets mLabelResource to
        // null; assigning it before the call would lose the id.
        this.mLabelResource = labelResId;
    }

    public FormItem(Context context, int labelResId, int valueResId) {
        this(context, context.getString(labelResId), context.getString(valueResId), false);
        this.mLabelResource = labelResId;
    }

    public FormItem(Context context, int labelResId, String value, boolean isClickable, boolean isMultiline){
        this(context, context.getString(labelResId), value, isClickable, isMultiline);
        this.mLabelResource = labelResId;
    }

    public FormItem(Context context, String value){
        this(context, null, value, false);
    }

    public FormItem(Context context, String label, String value, boolean isClickable) {
        this(context, label, value, isClickable, false);
    }

    /**
     * Constructors that take a label string leave mLabelResource null, so getLabelResource returns
     * an id only when the item was built from one.
     */
    public FormItem(Context context, String label, String value, boolean isClickable, boolean isMultiline) {
        mContext = context;
        mLabel = label;
        mValue = value;
        this.mIsClickable = isClickable;
        this.mLabelResource = null;
        this.mIsMultiline = isMultiline;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }


    public String getLabel() {
        return mLabel;
    }

    public boolean isMultiline() {
        return mIsMultiline;
    }

    public void setLabel(String newLabel) {
        mLabel = newLabel;
    }

    public boolean isClickable() {
        return mIsClickable;
    }

    public Integer getLabelResource() {
        return mLabelResource;
    }
}
