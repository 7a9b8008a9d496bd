/*
 * Turns an action state and the current fragment into the next fragment.
 */
package de.valvono.action;

import de.valvono.base.BaseFragment;

public interface ActionHandler {

    BaseFragment handleAction(ActionState actionState, BaseFragment currentState);
}
