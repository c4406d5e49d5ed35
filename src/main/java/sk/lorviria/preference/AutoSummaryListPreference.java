/*
 * A list preference whose summary shows the chosen entry's label, optionally formatted through the
 * android:summary text as a template. The constructor reads that attribute once; getSummary fills
 * the template with the current entry, and a confirmed dialog pushes the result back as the
 * summary.
 */
package sk.lorviria.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class AutoSummaryListPreference extends ListPreference {
    private String androidns = "http://schemas.android.com/apk/res/android";

    private String summaryTemplate;

    public AutoSummaryListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(attrs != null) {
            // A resource id of 0 means the attribute is a literal string or absent, so the literal
            // is read instead and may be null.
            int resId = attrs.getAttributeResourceValue(androidns, "summary", 0);
            if(resId != 0) {
                this.summaryTemplate = getContext().getResources().getString(resId);
            } else {
                this.summaryTemplate = attrs.getAttributeValue(androidns, "summary");
            }
        }
    }

    public AutoSummaryListPreference(Context context) {
        // With null attrs no template is read, so the summary is the bare entry label.
        this(context, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Refreshes the displayed summary only when the choice was confirmed.
            setSummary(getSummary());
        }
    }

    @Override
    public CharSequence getSummary() {
        int pos = findIndexOfValue(getValue());
        // no value selected yet
        if (pos < 0) {
            return super.getSummary();
        }
        String value = (String) getEntries()[pos];
        if(this.summaryTemplate != null) {
            // Example: template "Size: %s" with entry "Large" gives "Size: Large".
            value = String.format(this.summaryTemplate, value);
        }

        return value;
    }
}
