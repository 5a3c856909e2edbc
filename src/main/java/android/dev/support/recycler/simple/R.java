package android.dev.support.recycler.simple;

public final class R {

    public static final class id {

        public static final int recyclerView = 0x7f0a028a;
    }

}
