package androidx.customview.poolingcontainer;

/** customview-poolingcontainer's R, as the app's build makes it: the view tag keys RecyclerView uses. */
public final class R {
    private R() {}

    public static final class id {
        public static int is_pooling_container_tag = 2131296302;
        public static int pooling_container_listener_holder_tag = 2131296303;

        private id() {}
    }
}
