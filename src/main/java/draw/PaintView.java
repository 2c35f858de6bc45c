/*
 * Keeps a single Path for the life of the view: touches append to it and each onDraw strokes it
 * whole, so earlier strokes stay on screen because nothing here resets the path.
 */
package draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lienzo libre: dibuja un trazo que sigue el dedo mientras se toca la vista.
 */
public class PaintView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PaintView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 8 dp in pixels, e.g. 24 px at density 3.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo opens a new subpath, so a new touch is not joined to the previous stroke.
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                // Other actions leave the path as it is and skip the redraw.
                return false;
        }
        invalidate();
        // Returning true for ACTION_DOWN is what makes the view receive the following MOVE and UP
        // events.
        return true;
    }
}
