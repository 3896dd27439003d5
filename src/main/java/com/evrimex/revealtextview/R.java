package com.evrimex.revealtextview;

public final class R {
    public static final class attr {
        public static final int rtv_duration=0x7f01014f;
    }
    public static final class string {
        public static final int app_name=0x7f060036;
    }
    public static final class styleable {
        /**  Attributes that can be used with a RevealTextView.
         */
        public static final int[] RevealTextView = {
                0x0101014f, 0x7f01014f
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#text}
          attribute's value can be found in the {@link #RevealTextView} array.
          @attr name android:text
         */
        public static final int RevealTextView_android_text = 0;
        /**
          <p>This symbol is the offset where the {@link com.evrimex.revealtextview.R.attr#rtv_duration}
          attribute's value can be found in the {@link #RevealTextView} array.
          @attr name com.evrimex.revealtextview:rtv_duration
         */
        public static final int RevealTextView_rtv_duration = 1;
    };
}
