/*
 * An expanded floating panel listing notifications as swipeable cards under a header with the app
 * icon and a message count. An empty key shows every notification NotiManager holds; a key shows
 * just that one notification. Each card can send the notification's content intent, open ChatView
 * to read it, or open ChatView with the keyboard up to reply. Swiping a card removes it from
 * NotiManager and the list. The panel closes when the title is tapped, Back is released or the
 * last card is swiped away, each time swapping this view for the small float view through
 * FloatWindowManager.
 */
package com.renrafen.launcher.assistant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.util.SortedList;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.assistant.StatsTracker;
import com.renrafen.launcher.lib.R;

public class NotiListView extends FrameLayout {

    private Context context;
    private ImageView floatButton;
    private TextView messageCountView;
    private View contentView;
    private View titleView;
    private RecyclerView notiList;
    private NotiListAdapter adapter;
    /**
     * Only this constructor inflates the layout; context is stored after the chained call and
     * before initViews, which needs it.
     */
    public NotiListView(String key, Context context) {
        this(context);
        this.context = context;
        initViews(key);
    }

    public NotiListView(Context context) {
        this(context, null);
    }

    public NotiListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Leaves the view empty; the views are created only through the key constructor.
     */
    public NotiListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews(String key) {
        contentView = LayoutInflater.from(context).inflate(R.layout.assis_view_noti_list,this);
        floatButton = contentView.findViewById(R.id.float_btn);
        messageCountView = contentView.findViewById(R.id.message_num_tv);
        titleView = contentView.findViewById(R.id.float_title);
        notiList = contentView.findViewById(R.id.noti_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notiList.setLayoutManager(layoutManager);
        notiList.setItemAnimator(new DefaultItemAnimator());
        notiList.addItemDecoration(new DividerDecoration(context));
        // The header icon is set before the branch, so both modes show it.
        floatButton.setImageResource(NotiManager.getInstance().getIconRes());
        SortedList<NotiMessage> data;
        if(TextUtils.isEmpty(key)) { // 从悬浮窗打开
            data = NotiManager.getInstance().getSortedNotis();
            // The count label is made visible and filled only here; in the single-item branch it
            // keeps its layout visibility and text.
            messageCountView.setVisibility(VISIBLE);
            messageCountView.setText(NotiManager.getInstance().getCountText());
        } else { // 点击了某条消息/回复 显示在头部
            // A new list that holds only the keyed notification.
            data = NotiManager.getInstance().emptySortedList();
            data.add(NotiManager.getInstance().getNoti(key));
            floatButton.setImageResource(NotiManager.getInstance().getIconRes());
        }
        titleView.setOnClickListener(v -> {
            closeView();
        });

        adapter = new NotiListAdapter(data);
        notiList.setAdapter(adapter);
        SwipeCallback callback = new SwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(notiList);
        // Every scroll-state change is logged as a browse, so one fling can log several events as
        // the state moves through dragging, settling and idle.
        notiList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                StatsTracker.trackMessageBrowse();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Replaces the adapter's list with NotiManager's full sorted list, even if the panel was
     * opened for one key, then refreshes the header and rebinds every row.
     */
    public void refreshList() {
        adapter.items = NotiManager.getInstance().getSortedNotis();
        refreshHeader();
        adapter.notifyDataSetChanged();
    }

    private void refreshHeader(){
        floatButton.setImageResource(NotiManager.getInstance().getIconRes());
        messageCountView.setText(NotiManager.getInstance().getCountText());
    }

    /**
     * Every key event is consumed and none reaches super; only the Back release closes the panel.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { // 监听返回键
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            closeView();
        }
        return true;
    }

    /**
     * The list view is removed before the float view is shown again.
     */
    private void closeView(){
        FloatWindowManager.getInstance(context).removeNotiListView();
        FloatWindowManager.getInstance(context).showFloatView();
    }

    class NotiListAdapter extends RecyclerView.Adapter<NotiListAdapter.ViewHolder> implements ItemActionListener{

        private SortedList<NotiMessage> items;

        public NotiListAdapter(SortedList<NotiMessage> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.assis_item_noti, parent, false);
            return  new ViewHolder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            final NotiMessage item = items.get(position);
            if (item != null) {
                Bitmap icon = item.getIcon();
                // The user bitmap is set only when the notification has one.
                if (icon != null) {
                    holder.userIcon.setImageBitmap(icon);
                }
                holder.appIcon.setImageResource(item.getIconRes());
                holder.userName.setText(item.getTitle());
                holder.msgNum.setText(String.valueOf(item.getLineCount()));
                holder.notiMsg.setText(item.getSummary());
                holder.notiTime.setText(item.getTimeAgo());
                holder.iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception from sending the content intent is ignored, and the panel
                        // closes either way.
                        try {
                            item.contentIntent.send();
                        } catch (Exception e) {
                            // ignored
                        }
                        closeView();
                    }
                });
                // Opening the message shows ChatView without the keyboard; the edit action below
                // logs the reply source and opens it with the keyboard.
                holder.msgView.setOnClickListener(v->{
                    StatsTracker.trackEvent("msga_message_check");
                    FloatWindowManager.getInstance(context).showChatView(item,false);
                });
                holder.editView.setOnClickListener(v->{
                    StatsTracker.trackEventWithParam("msga_message_replay","from","replay_cli");
                    FloatWindowManager.getInstance(context).showChatView(item,true);
                });

            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items != null ? items.size() : 0;
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {

        }

        /**
         * The notification is removed from NotiManager first, then from this SortedList, then the
         * RecyclerView is notified. Afterwards an empty list closes the panel and a non-empty one
         * refreshes the header icon and count; for example, swiping the only card leaves size 0
         * and closes.
         */
        @Override
        public void onItemSwiped(int position) {
            if (items.size() > 0) {
                NotiManager.getInstance().removeNoti(items.get(position));
                items.removeItemAt(position);
                notifyItemRemoved(position);
                StatsTracker.trackEvent("msga_message_delete");
            }
            if (items.size()==0){
                closeView();
            } else {
                refreshHeader();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View msgView,iconView,editView;
            public ImageView userIcon;
            public TextView msgNum;
            public ImageView appIcon;
            public TextView userName;
            public TextView notiMsg;
            public TextView notiTime;

            public ViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon_view);
                msgView = itemView.findViewById(R.id.msg_view);
                editView = itemView.findViewById(R.id.edit_view);
                userIcon = itemView.findViewById(R.id.icon_user);
                msgNum = itemView.findViewById(R.id.msg_num);
                appIcon = itemView.findViewById(R.id.icon_app);
                userName = itemView.findViewById(R.id.user_name);
                notiMsg = itemView.findViewById(R.id.noti_msg);
                notiTime = itemView.findViewById(R.id.noti_time);

            }
        }
    }

    /**
     * Forwards left and right swipes on any card to the listener, which is the adapter.
     */
    class SwipeCallback extends ItemTouchHelper.Callback {
        private ItemActionListener listener;

        public SwipeCallback(ItemActionListener onItemMovedOrSwipedListener) {
            this.listener=onItemMovedOrSwipedListener;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        /**
         * Long-press drag is off, so no drag starts from a long press.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            listener.onMoved(source.getAdapterPosition(),target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }

    }

    /**
     * Draws the divider on top of the list below each visible child, spanning from the left
     * padding to the width minus the right padding.
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;

        public DividerDecoration(Context context) {
            divider = context.getResources().getDrawable(R.drawable.assis_line_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Example: a child whose bottom is 120, with a 4 px bottom margin and a 2 px
                // divider, gets a divider from 124 to 126.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Implemented by the adapter so SwipeCallback can report moves and swipes by adapter position.
     */
    interface ItemActionListener {
        void onMoved(int fromPosition , int toPosition);
        void onItemSwiped(int position);
    }
}
