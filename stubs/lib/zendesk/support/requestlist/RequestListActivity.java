/*
 * Opens a screen built in code that always reports no requests, whereas the SDK loads the user's
 * requests. A contact button, shown only when the builder enabled it, opens RequestActivity
 * without tags.
 */
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import zendesk.support.request.RequestActivity;

/**
 * Stand-in for the Zendesk Support SDK's RequestListActivity (Zendesk is not served here): a
 * screen, built in code, listing the user's support requests (none are kept here), with an
 * optional button that opens RequestActivity.
 */
public class RequestListActivity extends Activity {
    private static final String EXTRA_CONTACT_US = "zendesk.support.requestlist.CONTACT_US";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = RequestActivity.titled(this, "Mis solicitudes");
        TextView empty = new TextView(this);
        empty.setText("No tienes solicitudes de soporte.");
        layout.addView(empty);
        if (getIntent().getBooleanExtra(EXTRA_CONTACT_US, false)) {
            Button contactUs = new Button(this);
            contactUs.setText("Contáctanos");
            contactUs.setOnClickListener(v -> RequestActivity.builder().show(this));
            layout.addView(contactUs);
        }
        setContentView(layout);
    }

    public static class Builder {
        private boolean contactUsButtonVisible;

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUsButtonVisible = visible;
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, RequestListActivity.class)
                    .putExtra(EXTRA_CONTACT_US, contactUsButtonVisible);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
