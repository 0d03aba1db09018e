package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * An overridden button which has really strict state.
 * State changes when the button is pressed, but if you slide your finger out of its area, state is stays the way it was before you touched it.
 */
public class ButtonStrictState extends Button {

    private boolean mIsTouching;

    public ButtonStrictState(Context context) {
        super(context);
    }

    public ButtonStrictState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonStrictState(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Set before a press refreshes the drawable state, so the pressed look shows at once.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsTouching = true;
        }
        boolean result = super.onTouchEvent(event);
        // Every event but ACTION_UP counts as touching, including ACTION_CANCEL and moves outside
        // the bounds.
        mIsTouching = event.getActionMasked() != MotionEvent.ACTION_UP;
        return result;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Outside a touch the view reports an empty drawable state, so pressed and other states
        // are shown only while a finger is down.
        return mIsTouching ? super.onCreateDrawableState(extraSpace) : EMPTY_STATE_SET;
    }

}
