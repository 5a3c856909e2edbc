package android.dev.support.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.dev.support.recycler.adapter.RecyclerViewDragAdapter;
import android.dev.support.recycler.adapter.holder.ViewTypeHolder;
import android.dev.support.recycler.ex.RecyclerViewPlus;
import android.dev.support.recycler.gesture.DefaultItemTouchHelperCallback;
import android.dev.support.recycler.gesture.MoveSwipeListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerSupportTest {

    /** A list of words whose rows show them, and which moves a word where it is dragged. */
    private static class Words extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MoveSwipeListener {
        final List<String> words = new ArrayList<>(Arrays.asList("a", "b", "c"));

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(words.get(position));
        }

        @Override
        public int getItemCount() {
            return words.size();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            words.add(toPosition, words.remove(fromPosition));
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemSwiped(int position) {
        }
    }

    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static RecyclerView newList(RecyclerView list, Words words) {
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(words);
        return layOut(list);
    }

    @Test
    public void theHeaderListShowsWhatItsAdapterAddsAndMovesAndANullAdapterEmptiesIt() {
        Words words = new Words();
        RecyclerViewPlus list = (RecyclerViewPlus) newList(new RecyclerViewPlus(RuntimeEnvironment.getApplication()), words);
        assertEquals(Arrays.asList("a", "b", "c"), rows(list));

        words.words.add("d");
        words.notifyItemInserted(3);
        words.onItemMove(3, 0);
        assertEquals(Arrays.asList("d", "a", "b", "c"), rows(layOut(list)));

        list.setAdapter(null);
        assertEquals(Collections.emptyList(), rows(layOut(list)));
    }

    @Test
    public void theDefaultTouchCallbackDragsOnLongPressAndHandsTheMoveToItsListener() {
        Words words = new Words();
        RecyclerView list = newList(new RecyclerView(RuntimeEnvironment.getApplication()), words);
        DefaultItemTouchHelperCallback callback = new DefaultItemTouchHelperCallback(words);
        assertTrue(callback.isLongPressDragEnabled());

        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2)));
        assertEquals(Arrays.asList("b", "c", "a"), rows(layOut(list)));

        // the drag adapter hooks such a callback to the list it is set on
        RecyclerView dragList = new RecyclerView(RuntimeEnvironment.getApplication());
        dragList.setAdapter(new RecyclerViewDragAdapter<String, ViewTypeHolder>());
        assertEquals(1, dragList.getItemDecorationCount());
    }
}
