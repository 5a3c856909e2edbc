package android.dev.support.recycler;

public final class R {
    public static final class id{
        public static final int recyclerView = 2131362442;
    }
}
