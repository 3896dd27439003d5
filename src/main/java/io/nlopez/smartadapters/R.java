package io.nlopez.smartadapters;

public final class R {
    public static final class attr {
        public static final int layoutManager = 0x7f01014b;
        public static final int reverseLayout = 0x7f01014d;
        public static final int spanCount = 0x7f01014c;
        public static final int stackFromEnd = 0x7f01014e;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070085;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f0c0009;
    }
    public static final class styleable {
        /**  Attributes that can be used with a RecyclerView.
         */
        public static final int[] RecyclerView = {
                0x010100c4, 0x010100f1, 0x7f01014b, 0x7f01014c,
                0x7f01014d, 0x7f01014e
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#orientation}
          attribute's value can be found in the {@link #RecyclerView} array.
          @attr name android:orientation
         */
        public static final int RecyclerView_android_orientation = 0;
        /**
          <p>This symbol is the offset where the {@link io.nlopez.smartadapters.R.attr#layoutManager}
          attribute's value can be found in the {@link #RecyclerView} array.
          @attr name io.nlopez.smartadapters:layoutManager
         */
        public static final int RecyclerView_layoutManager = 2;
        /**
          <p>This symbol is the offset where the {@link io.nlopez.smartadapters.R.attr#reverseLayout}
          attribute's value can be found in the {@link #RecyclerView} array.
          @attr name io.nlopez.smartadapters:reverseLayout
         */
        public static final int RecyclerView_reverseLayout = 4;
        /**
          <p>This symbol is the offset where the {@link io.nlopez.smartadapters.R.attr#spanCount}
          attribute's value can be found in the {@link #RecyclerView} array.
          @attr name io.nlopez.smartadapters:spanCount
         */
        public static final int RecyclerView_spanCount = 3;
        /**
          <p>This symbol is the offset where the {@link io.nlopez.smartadapters.R.attr#stackFromEnd}
          attribute's value can be found in the {@link #RecyclerView} array.
          @attr name io.nlopez.smartadapters:stackFromEnd
         */
        public static final int RecyclerView_stackFromEnd = 5;
    };
}
