/*
 * An ExpandableListView inflated from layout XML through this (Context, AttributeSet) constructor,
 * with no behaviour of its own.
 */
package com.talmelor.antivirus.deepclean.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable list of the scan results, fed through a GroupAdapterWrapper.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
