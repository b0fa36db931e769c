package com.obmetia.lifealert.utility;

import android.content.Context;

import java.util.ArrayList;

/**
 * Adapter of the menu list; the rows are those of {@link MyListAdapter}.
 */
public class MyLifeAlertAdapter extends MyListAdapter {

	/**
	 * Adds nothing to MyListAdapter; rows, images and counts behave exactly as there.
	 */
	public MyLifeAlertAdapter(ArrayList<String> list, int[] image_id, Context context) {
		super(list, image_id, context);
	}
}
