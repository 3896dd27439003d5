// Stand-in for the RevealTextView library (com.evrimex.revealtextview), which is not served: only the
// members the app calls. Working replacement without the animation: setAnimatedText sets the text at
// once; android:text is read by TextView itself and rtv_duration is ignored.
package com.evrimex.revealtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RevealTextView extends TextView {
    public RevealTextView(Context context) { super(context); }
    public RevealTextView(Context context, AttributeSet attrs) { super(context, attrs); }
    public RevealTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setAnimatedText(String text) { setText(text); }
}
