// Stand-in for the 500px blurring view library (com.fivehundredpx.android.blur), which is not served:
// the app only uses the type. Working replacement as far as used: a plain View that draws nothing.
package com.fivehundredpx.android.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BlurringView extends View {
    public BlurringView(Context context) { super(context); }
    public BlurringView(Context context, AttributeSet attrs) { super(context, attrs); }
    public BlurringView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
