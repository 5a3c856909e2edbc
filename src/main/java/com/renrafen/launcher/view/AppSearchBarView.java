/*
 * Wraps an inflated search bar that pairs an ExtendedEditText with a right-hand icon button whose
 * image and meaning follow the text field's focus. Focus changes swap the icon and are forwarded
 * to an EditFocusListener. Clicks on the icon report which icon was showing to a
 * RightActionListener. Each listener slot holds one listener, and setting a new one replaces the
 * old.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrafen.launcher.ExtendedEditText;
import com.renrafen.launcher.lib.R;

public class AppSearchBarView extends FrameLayout {

    private Context context;
    private ExtendedEditText editText;
    private RightActionListener rightActionListener;
    private ImageView rightActionView;
    private EditFocusListener editFocusListener;

    public AppSearchBarView(Context context) {
        this(context,null);
    }

    public AppSearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        inflate(context, R.layout.app_search_bar_layout,this);
        editText = findViewById(R.id.edit_app_search_bar);
        rightActionView = findViewById(R.id.img_btn_app_search_right);
        // The reported type matches the icon. It is 0 while the field is focused and the close
        // icon shows, and 1 when the search icon shows. Nothing happens if no listener is set.
        rightActionView.setOnClickListener(v -> {
            if (rightActionListener != null){
                rightActionListener.onRightActionClick(editText.isFocused() ? 0 : 1);
            }
        });
        // This is the field's single focus listener. Replacing it through getEditText() would stop
        // both the icon swap and the forwarding.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            rightActionView.setImageResource(hasFocus ? R.drawable.ic_close : R.drawable.ic_search_bar);
            if (editFocusListener != null){
                editFocusListener.onFocusChanged(hasFocus);
            }
        });
    }

    public void setOnRightActionClickListener(RightActionListener listener){
        this.rightActionListener = listener;
    }

    public ExtendedEditText getEditText(){
        return editText;
    }

    public interface RightActionListener{
        void onRightActionClick(int iconType);
    }

    public interface EditFocusListener{
        void onFocusChanged(boolean hasFocus);
    }

    public void setOnEditFocusChangeListener(EditFocusListener editFocusListener) {
        this.editFocusListener = editFocusListener;
    }
}
