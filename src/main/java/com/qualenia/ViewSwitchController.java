/*
 * Keeps one process-wide stack of navigable views so that back steps undo navigation in reverse
 * order. setStart resets the stack to one root, navigate pushes each new view, and goBack pops the
 * top view and calls its goBack.
 */
package com.qualenia;

import android.util.Log;

import java.util.Stack;

public class ViewSwitchController {
    private static final String TAG = "ViewSwitchController";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static volatile ViewSwitchController instance = new ViewSwitchController();

    private Stack<INavigatable> viewStack;

    private ViewSwitchController() {
        viewStack = new Stack<INavigatable>();
    }

    public static ViewSwitchController getInstance() {
        return instance;
    }

    public boolean goBack() {
        if (viewStack.size() > 0) {
            Log.v(TAG, "Switch back");
            viewStack.pop().goBack();
            return true;
        } else {
            Log.w(TAG, "No more navigatable views");
            // Reached once even the root from setStart has been popped. The false result leaves
            // the back action to the caller.
            return false;
        }
    }

    public void navigate(INavigatable view) {
        viewStack.push(view);
    }

    public void setStart(INavigatable view) {
        viewStack.clear();
        viewStack.push(view);
    }
}
