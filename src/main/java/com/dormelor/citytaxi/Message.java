/*
 * Shows a message passed in the intent extras "url", "title", "message" and "link". The title and
 * text are always set. An image is loaded through Picasso only when url holds a real value. When
 * link holds a real value, the link area and an animated arrow appear, and swipe listeners are
 * attached to three views so that an upward fling opens the link in a viewer. A long press on the
 * "see more" text also opens the link.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

public class Message extends AppCompatActivity {

    private Context context;
    private TextView titleText;
    private TextView messageText;
    private TextView seeMore;
    private ImageView image;
    private String url;
    private String title;
    private String message;
    private String link;
    private ImageView arrow;
    private Animation slideUp;
    private LinearLayout linkLayout;
    /**
     * The three swipe listeners attach themselves to their views in their constructors; these
     * fields keep references to them.
     */
    private OnSwipeTouchListener onSwipeTouchListener;
    private OnSwipeTouchListener onSwipeTouchListenerText;
    private OnSwipeTouchListener onSwipeTouchListenerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // initObjects loads slideUp before showData starts it. getViews hides the image and link
        // area, which showData then reveals only when their extras are usable.
        initObjects ();
        getViews ();
        setToolbar ();
        showData ();
    }

    private void getViews ()
    {
        linkLayout = (LinearLayout) findViewById(R.id.link);
        seeMore = (TextView)findViewById(R.id.see_more);
        arrow = (ImageView)findViewById(R.id.arrow);
        image = (ImageView)findViewById(R.id.image_message);

        linkLayout.setVisibility(View.GONE);
        image.setVisibility(View.GONE);

        seeMore.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Any failure, such as a missing link or no app able to handle the view
                    // intent, is swallowed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                }catch(Exception e){}
                // Returning true consumes the long press so that no plain click follows it.
                return true;
            }
        });
    }

    private void initObjects ()
    {
        context = this;
        slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
    }

    private void setToolbar() //Toolbar
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_message);
        toolbar.setTitle(getResources().getString(R.string.citytaxi));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{finish();}catch(Exception e){}
            }
        });
    }

    private void showData ()
    {
        titleText = (TextView)findViewById(R.id.title);
        messageText = (TextView)findViewById(R.id.message);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        link = getIntent().getStringExtra("link");


        titleText.setText(title);
        messageText.setText(message);

        try {
            // A missing "url" extra throws inside the try, which leaves the image hidden; the text
            // "null" in any case is also treated as no image.
            if (!url.isEmpty() && url != null && !url.toLowerCase().equals("null")) {
                Picasso.get().load(url)
                        .placeholder(R.drawable.taxia)
                        .error(R.drawable.taxia)
                        .into(image);
                image.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){}

        try {
            // The same rule applies to the link: a missing extra, an empty string or the text
            // "null" keeps the link area hidden and adds no swipe handling.
            if (!link.isEmpty() && link != null && !link.toLowerCase().equals("null")) {
                linkLayout.setVisibility(View.VISIBLE);
                // Each constructor calls setOnTouchListener on its view, so creating the object is
                // enough to activate it.
                onSwipeTouchListener = new OnSwipeTouchListener(this,findViewById(R.id.link),link);
                onSwipeTouchListenerText = new OnSwipeTouchListener(this,findViewById(R.id.see_more),link);
                onSwipeTouchListenerContainer = new OnSwipeTouchListener(this,findViewById(R.id.relative),link);
                // The arrow animation runs only when a link is shown and is cleared in onDestroy.
                arrow.startAnimation(slideUp);
            }
        }catch(Exception e){}

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("Message");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{arrow.clearAnimation();}catch(Exception e){}
    }

    /**
     * Turns raw touches on one view into four swipe directions through a GestureDetector; an
     * upward swipe opens the stored link.
     */
    public static class OnSwipeTouchListener implements View.OnTouchListener{

        private final GestureDetector gestureDetector;
        Context context;
        String link;

        OnSwipeTouchListener(Context ctx, View view,String link){
            gestureDetector = new GestureDetector(ctx, new GestureListener());
            view.setOnTouchListener(this);
            context = ctx;
            this.link = link;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Reports the touch as consumed only when the detector used it and the view is not
            // long-clickable. For see_more, which has a long-click listener, this returns false,
            // so its own long press still fires.
            return gestureDetector.onTouchEvent(event) && !v.isLongClickable();
        }

        public class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Both thresholds are 100: pixels of travel for distance and pixels per second for
             * velocity.
             */
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event is what keeps GestureDetector delivering the
                // later fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try  {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // The larger axis decides the direction. For example, diffX 40, diffY -200 and
                    // velocityY 300 give a vertical fling past both thresholds, and the negative
                    // diffY (screen y grows downward) calls onSwipeTop.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0){
                                onSwipeRight();
                            }else {
                                onSwipeLeft();
                            }
                            result = true;
                        }
                    }
                    else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0){
                            onSwipeBottom();
                        }else{
                            onSwipeTop();
                        }
                        result = true;
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }
        }

         void onSwipeRight() {
            onSwipe.swipeRight();
        }

        void onSwipeLeft() {
            onSwipe.swipeLeft();
        }

        /**
         * The link is opened before the callback is notified; a failure to open it is swallowed.
         */
        void onSwipeTop() {
             try {
                 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                 context.startActivity(intent);
             }catch(Exception e){}
            onSwipe.swipeTop();
        }

        void onSwipeBottom(){
            onSwipe.swipeBottom();
        }

        /**
         * Callback for the four directions, invoked through the onSwipe field by the onSwipe
         * methods.
         */
        interface onSwipeListener{
            void swipeRight();
            void swipeLeft();
            void swipeTop();
            void swipeBottom();
        }

        onSwipeListener onSwipe;
    }
}
