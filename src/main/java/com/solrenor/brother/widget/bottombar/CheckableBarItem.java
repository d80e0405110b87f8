/*
 * A checkable bar item that exposes an id and a checked-change listener, and declares the
 * double-click and checked-change callbacks that bar items report through.
 */
package com.solrenor.brother.widget.bottombar;

import android.widget.Checkable;

public interface CheckableBarItem extends Checkable{

	int getId();

	void setOnCheckedChangeWidgetListener(CheckableBarItem.OnCheckedChangeWidgetListener listener);

	interface OnDoubleClickListener {
		void onDoubleClick(CheckableBarItem view);
	}

	interface OnCheckedChangeWidgetListener {
		void onCheckedChanged(CheckableBarItem item, boolean isChecked);
	}

}
