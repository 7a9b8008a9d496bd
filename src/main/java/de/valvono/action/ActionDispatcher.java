/*
 * Passes each action state to one static handler, falling back to the analytics service, and keeps
 * the fragment it returns to hand back on the next dispatch.
 */
package de.valvono.action;

import de.valvono.Services;
import de.valvono.base.BaseFragment;

public class ActionDispatcher {

    private static ActionHandler handler;
    private static BaseFragment lastState;

    public static void setHandler(ActionHandler actionHandler) {
        handler = actionHandler;
    }

    public static void dispatch(ActionState actionState) {
        if (handler == null) {
            handler = Services.getAnalytics();
        }
        lastState = handler.handleAction(actionState, lastState);
    }
}
