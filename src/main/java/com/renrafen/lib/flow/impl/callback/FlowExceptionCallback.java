/*
 * Abstract IFlowCallback base; subclasses implement every callback method.
 */
package com.renrafen.lib.flow.impl.callback;

import com.renrafen.lib.flow.callback.IFlowCallback;

public abstract class FlowExceptionCallback  implements IFlowCallback{

    public FlowExceptionCallback() {

    }
}
