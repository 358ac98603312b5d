/*
 * A tree of nodes with an on/off state. activate sets only this node and calls onActivated on its
 * direct children, while deactivate clears the whole subtree recursively.
 */
package widget;

import java.util.HashSet;

/**
 * Keeps an active state and passes state changes on to its children.
 */
public class StateNode {
    HashSet<StateNode> children = new HashSet<StateNode>(2);
    int state = 0;

    public void activate() {
        state = 1;
        for (StateNode c : children) {
            c.onActivated();
        }
    }

    public void deactivate() {
        state = 0;
        for (StateNode c : children) {
            c.deactivate();
        }
    }

    public void reset() {
        state = 0;
        // reset also drops the child links, so later activations reach no children.
        children.clear();
    }

    public void addChild(StateNode c) {
        children.add(c);
    }

    public boolean isActive() {
        return state == 1;
    }

    public void onActivated() {

    }
}
