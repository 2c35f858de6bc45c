/*
 * Runs a one-to-one chat screen whose recipient name, photo and device come from values read
 * through Usuario.obtener. Each resume cancels notifications and rebuilds the conversation from
 * the messages stored for the current service id. Every message is drawn as a bubble followed by a
 * timestamp. Sending clears the input, hands a Message with sender "1" to FCMBuilder, and appends
 * and stores it locally. The focused flag, saved in onPause, decides whether the input box gets
 * focus back after a rebuild.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Usuario;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import pushNotification.FCMBuilder;

public class Chat extends AppCompatActivity {

    private Context context;
    private Usuario user;
    private FCMBuilder fcmBuilder;

    private String receiver, deviceId, driverName, driverPhoto;
    private CircleImageView image;
    private TextView name;
    private LinearLayout messages;
    private ImageButton send;
    private EditText message;

    /**
     * Whether the input box had focus when the screen was last paused; onResume's rebuild reads
     * it.
     */
    private boolean focused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // initObjects must run before showData because showData reads through user and context,
        // and getViews must run before showData and listenEvents touch the views.
        initObjects();
        setToolbar();
        getViews();
        showData();
        listenEvents();
    }

    private void initObjects() {
        context = this;
        user = new Usuario();
        fcmBuilder = new FCMBuilder(context);
        receiver = user.obtener("receiver", context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        removeNotifications();
        // Runs on every resume, so messages stored while the screen was away show up once it
        // returns.
        getMessages();
        AnalyticsEvent.getInstance(context).addEventContent("chat");
    }

    @Override
    protected void onPause() {
        super.onPause();
        focused = message.isFocused();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_chat);
        toolbar.setTitle(getResources().getString(R.string.messages));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                } catch (Exception e) {
                }
            }
        });
    }

    private void getViews() {
        image = findViewById(R.id.driver_image);
        name = findViewById(R.id.driver_name);
        messages = findViewById(R.id.messages);
        send = findViewById(R.id.send);
        message = findViewById(R.id.message);
    }

    private void showData() {
        deviceId = user.obtener("device_chat", context);
        driverName = user.obtener("name_chat", context);
        driverPhoto = user.obtener("photo_chat", context);
        name.setText(driverName);
        try {
            Picasso.get().load(driverPhoto).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(image);
        } catch (Exception e) {
        }
    }

    private void listenEvents() {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    private void send() {
        AnalyticsEvent.getInstance(context).addEventAction("SendMessageChat");
        String text = message.getText().toString();
        // Only a completely empty string is rejected; text is not trimmed before this check.
        if (!text.isEmpty()) {
            message.setText("");
            Objetos.Message message = new Objetos.Message(user.obtenerIdServicio(context), text, user.getHoraActual(), "1", receiver);
            fcmBuilder.setChat(message, deviceId);
            fcmBuilder.sendMessage();
            // save=true stores this message locally, and request=false makes addTime return focus
            // to the input box.
            addSenderMessage(message, true, false);
        } else {
            user.mostrarToast(getResources().getString(R.string.invalid_message), context);
        }
    }

    /**
     * Sender "1" marks the local user's own messages, the same value send uses, and they are drawn
     * right-aligned. Any other sender is drawn left-aligned.
     */
    private void addMessage(Objetos.Message service_message, boolean request) {
        if (service_message.getSender().equals("1"))
            addSenderMessage(service_message, false, request);
        else
            addReceiverMessage(service_message, false, request);
    }

    private void addSenderMessage(Objetos.Message service_message, boolean save, boolean request) {
        TextView message = new TextView(this);
        message.setBackgroundResource(R.drawable.redondear_solicitar);
        message.setText(service_message.getMessage());
        message.setPadding(15, 15, 15, 15);
        message.setTextColor(Color.WHITE);
        message.setTextSize(17);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A wide left margin (40) and right gravity place own bubbles on the right side; receiver
        // bubbles mirror this with a wide right margin.
        param.setMargins(40, 10, 10, 0);
        param.gravity = Gravity.RIGHT;
        message.setLayoutParams(param);
        message.setGravity(Gravity.CENTER);
        messages.addView(message);
        addTime(service_message, new int[]{40, 5, 10, 0}, Gravity.RIGHT, save, request);
    }

    private void addReceiverMessage(Objetos.Message service_message, boolean save, boolean request) {
        TextView message = new TextView(this);
        message.setBackgroundResource(R.drawable.redondear_propina_seleccionada);
        message.setText(service_message.getMessage());
        message.setPadding(15, 15, 15, 15);
        message.setTextColor(Color.BLACK);
        message.setTextSize(17);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(10, 10, 40, 0);
        param.gravity = Gravity.LEFT;
        message.setLayoutParams(param);
        message.setGravity(Gravity.CENTER);
        messages.addView(message);
        addTime(service_message, new int[]{10, 5, 40, 0}, Gravity.LEFT, save, request);
    }

    /**
     * Adds the timestamp under the bubble just added, using the same side margins, then moves
     * focus onto it. When add is true, the message is also stored through user.addMessage; loaded
     * history passes false so it is not stored a second time.
     */
    private void addTime(Objetos.Message service_message, int[] margins, int position, boolean add, boolean request) {
        String time = service_message.getDate();
        TextView date = new TextView(this);
        date.setText(time);
        date.setPadding(2, 2, 2, 2);
        date.setTextColor(Color.GRAY);
        // The timestamp can take focus only because of these two flags; without them the
        // requestFocus call below would do nothing.
        date.setFocusable(true);
        date.setFocusableInTouchMode(true);
        date.setTextSize(10);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(margins[0], margins[1], margins[2], margins[3]);
        param.gravity = position;
        date.setLayoutParams(param);
        date.setGravity(position);
        messages.addView(date);
        date.requestFocus();
        if (add)
            user.addMessage(context, service_message);
        // Here message is the EditText field, not a bubble. During a history rebuild
        // (request=true) the input box takes focus only if it was focused before the pause;
        // otherwise focus stays on the newest timestamp.
        if (!request || focused) {
            message.requestFocus();
        }
    }

    private void getMessages() {
        // Clearing first keeps repeated resumes from drawing the same history twice.
        messages.removeAllViews();
        List<Objetos.Message> messageList = user.getMessages(context, user.obtenerIdServicio(context));
        for (int i = 0; i < messageList.size(); i++)
            addMessage(messageList.get(i), true);
        // After the rebuild, the input box takes focus if it holds unsent text or was focused at
        // pause.
        if (!message.getText().toString().isEmpty() || focused)
            message.requestFocus();
    }

    private void removeNotifications() {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels every notification this app has posted, not only chat notifications; any
            // failure is ignored.
            manager.cancelAll();
        } catch (Exception e) {
        }
    }
}
