/*
 * Base for views that stack screens in a ViewSwitcher. Subclasses create switcher and add
 * children, and goBack shows the previous child, restores the title and removes the second child.
 */
package com.qualenia;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

public abstract class NavigatableView extends LinearLayout implements INavigatable {

	protected ViewSwitcher switcher;
	
	public NavigatableView(Context context) {
		super(context);
	}
	
	/**
	 * go back to previous view
	 */
	public void goBack() {
		if (switcher != null && switcher.getChildCount() > 1) {
			switcher.showPrevious();
			Global.setTitle(getTitle());
			switcher.removeViewAt(1);		
		}
	}	

	public abstract String getTitle();
	
}
