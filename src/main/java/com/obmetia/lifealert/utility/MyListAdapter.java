/*
 * Feeds an AdapterView rows inflated from list_row. Each position shows the list's string at that
 * index, and also the drawable at the same index while the index is inside the image array. Row
 * count and item lookups go to the list alone, so the list, not the image array, decides how many
 * rows exist.
 */
package com.obmetia.lifealert.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmetia.lifealert.view.activity.R;

import java.util.ArrayList;

/**
 * Adapter for a list of rows made of an image and a text; a row past the last image shows its
 * text alone.
 */
public class MyListAdapter extends BaseAdapter {

	ArrayList<String> list;
	int[] image_id;
	Context context;

	public MyListAdapter(ArrayList<String> list, int[] image_id, Context context) {
		this.list = list;
		this.image_id = image_id;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
		}
		ImageView image = convertView.findViewById(R.id.row_image);
		TextView text = convertView.findViewById(R.id.row_text);

		text.setText(list.get(position));
		// Recycled views may still show an earlier row's image, so both branches set visibility.
		// With 3 images, positions 0 to 2 show one and position 3 hides it.
		if (position < image_id.length) {
			image.setImageResource(image_id[position]);
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
		return convertView;
	}
}
