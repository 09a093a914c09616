/*
 * Lays its words on a sphere at every layout pass: setData makes one TextView per TaskModel,
 * onLayout places, scales and fades them from the two rotation angles, and a drag changes those
 * angles and requests a new layout. The ball turns only while a finger moves, with no animation in
 * between.
 */
package fenratra.emoticon.com.emoticon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.bean.TaskModel;

import java.util.List;

/** Words spread over a ball; the front ones show larger and brighter, and a drag turns the ball. */
public class BallView extends ViewGroup {
    /**
     * Rotation in radians about the horizontal (angleX) and vertical (angleY) axes, starting at a
     * 0.3 rad tilt on each.
     */
    private float angleX = 0.3f, angleY = 0.3f;
    private float lastX, lastY;

    public BallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<TaskModel> models) {
        removeAllViews();
        for (TaskModel model : models) {
            TextView word = new TextView(getContext());
            word.setText(model.getName());
            word.setTextSize(16);
            addView(word);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Words measure at their natural size; the ball takes the size the parent offers, so with
        // wrap_content it fills the space given.
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /** Word i of n sits at an even spread over the ball (a Fibonacci sphere), turned by the drag angles. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        float cx = (r - l) / 2f, cy = (b - t) / 2f, radius = Math.min(cx, cy) * 0.7f;
        for (int i = 0; i < n; i++) {
            // y runs evenly from near 1 to near -1 (for n = 4: 0.75, 0.25, -0.25, -0.75); ring is
            // the circle's radius at that height, and turn advances by the golden angle, about 2.4
            // rad, per word.
            double y = 1 - 2 * (i + 0.5) / n;
            double ring = Math.sqrt(1 - y * y), turn = Math.PI * (3 - Math.sqrt(5)) * i;
            double x = Math.cos(turn) * ring, z = Math.sin(turn) * ring;
            // Rotates about the vertical axis by angleY, then about the horizontal axis by angleX.
            double x1 = x * Math.cos(angleY) + z * Math.sin(angleY), z1 = -x * Math.sin(angleY) + z * Math.cos(angleY);
            double y1 = y * Math.cos(angleX) - z1 * Math.sin(angleX), z2 = y * Math.sin(angleX) + z1 * Math.cos(angleX);
            // z2 in [-1, 1] maps to [1/3, 1]: the nearest word is full size and opaque, the
            // farthest a third of both.
            float depth = (float) ((z2 + 2) / 3);
            View word = getChildAt(i);
            word.setScaleX(depth);
            word.setScaleY(depth);
            word.setAlpha(depth);
            // Centres the word on its projected point; radius is 70% of the smaller half-side,
            // leaving room for the words at the rim.
            int left = (int) (cx + x1 * radius - word.getMeasuredWidth() / 2f);
            int top = (int) (cy + y1 * radius - word.getMeasuredHeight() / 2f);
            word.layout(left, top, left + word.getMeasuredWidth(), top + word.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 200 px of drag turns the ball one radian; lastX and lastY are updated on every
            // event, ACTION_DOWN included, so a new drag starts without a jump.
            angleY += (event.getX() - lastX) / 200f;
            angleX += (event.getY() - lastY) / 200f;
            requestLayout();
        }
        lastX = event.getX();
        lastY = event.getY();
        // Consuming every event keeps the move events coming to this view.
        return true;
    }
}
