/*
 * A TextView that always reports itself focused and selected, so marquee scrolling set on it keeps
 * running when another view holds focus.
 */
package lf.eScale.ui.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PaomadengClass extends TextView {


    /**
     * The four constructors only forward to TextView, so the view can be built in code or inflated
     * from XML with or without a style.
     */
    public PaomadengClass(Context context) {
        super(context);
    }

    public PaomadengClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaomadengClass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PaomadengClass(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //始终视为已获得焦点，使跑马灯效果持续滚动
    @Override
    public boolean isFocused() {
        return true;
    }

    //始终视为已选中，使跑马灯效果持续滚动
    @Override
    public boolean isSelected() {
        return true;
    }
}
