/*
 * Concrete ViewTypeHolder whose package-private constructor limits creation to code in this
 * package.
 */
package android.dev.support.recycler.simple.holder;

import android.dev.support.recycler.adapter.holder.ViewTypeHolder;
import android.view.View;

public class SimpleViewTypeHolder extends ViewTypeHolder {

    /*package*/ SimpleViewTypeHolder(View itemView) {
        super(itemView);
    }

}
