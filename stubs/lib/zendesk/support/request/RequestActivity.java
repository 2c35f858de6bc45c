/*
 * Opens a screen built in code that lists the tags the builder passed as an intent extra, and it
 * sends nothing, whereas the SDK's screen submits a support request. The static titled method also
 * builds the header of RequestListActivity.
 */
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Zendesk Support SDK's RequestActivity (Zendesk is not served here): a screen,
 * built in code, for reporting a problem, showing the tags the request would carry.
 */
public class RequestActivity extends Activity {
    private static final String EXTRA_TAGS = "zendesk.support.request.TAGS";

    public static Builder builder() {
        return new Builder();
    }

    /** The screen's column, headed by its title: the stand-in screens are built in code. */
    public static LinearLayout titled(Activity activity, String titleText) {
        activity.setTitle(titleText);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setText(titleText);
        layout.addView(title);
        return layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = titled(this, "Reportar un problema");
        String[] tags = getIntent().getStringArrayExtra(EXTRA_TAGS);
        if (tags != null && tags.length > 0) {
            TextView text = new TextView(this);
            text.setText("Etiquetas: " + TextUtils.join(", ", tags));
            layout.addView(text);
        }
        setContentView(layout);
    }

    public static class Builder {
        private String[] tags = new String[0];

        public Builder withTags(String... tags) {
            this.tags = tags;
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, RequestActivity.class).putExtra(EXTRA_TAGS, tags);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
