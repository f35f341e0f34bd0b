package tv.garvoza.professional;

/**
 * Stands where R.styleable would: hands on the styleable arrays aapt builds from
 * res/values/attrs.xml. The views read each array by index, in the order the attributes are
 * declared there.
 */
public final class AttrRes {

    private AttrRes() {
    }

    public static final class Styleable {
        /** 0 title, 1 title colour, 2 left image, 3 right image, 4 right text, 5 left text. */
        public static final int[] MyActionBar = R.styleable.MyActionBar;
    }

    public static final class MyActionBar {
        /** 0 empty text, 1 button text, 2 show mode, 3 enabled. */
        public static final int[] EmptyView = R.styleable.EmptyView;
        /** 0 list background, 1 header background, 2 header text colour, 3 mode (1 start, 2 end, 3 both). */
        public static final int[] PullToRefresh = R.styleable.PullToRefresh;
        /** 0 mode, 1 corner radius, 2 fit type. */
        public static final int[] ActorView = R.styleable.ActorView;
        /** 0 mode (0 big, 1 small). */
        public static final int[] ActorViewExtraInfoView = R.styleable.ActorViewExtraInfoView;
        /** 0 corner radius. */
        public static final int[] CornerRelativeLayout = R.styleable.CornerRelativeLayout;
    }
}
