/*
 * Binds a list of TestimonialDetailsHelper entries to rows inflated from testimonail_view, each
 * showing the author name, date and description. Tapping a row's read-more text opens
 * ViewTestimonialActivity with that entry's name, description and total record as extras. Row
 * views are reused through a ViewHolder stored as the view's tag, so the id lookups run only when
 * a row is first inflated.
 */
package com.obmetia.lifealert.utility;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmetia.lifealert.view.activity.R;
import com.obmetia.lifealert.view.activity.ViewTestimonialActivity;

import java.util.ArrayList;

public class TestimonialListAdapter extends BaseAdapter {

	int records=0;
	Context context;
	ArrayList<TestimonialDetailsHelper> details_arrayList;

	public TestimonialListAdapter(Context context, ArrayList<TestimonialDetailsHelper> details_arrayList, int records) {
		this.context = context;
		this.details_arrayList= details_arrayList;
		this.records=records;
	}

	@Override
	public int getCount() {
		return details_arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return details_arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an entry only while the list
		// order does not change.
		return position;
	}

	public class ViewHolder{
		TextView name,date,description,read_more;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A null convertView means no row is available for reuse. The row is inflated against the
		// parent for its layout params with attach set to false, because the ListView attaches
		// rows itself. Its four TextViews are then cached in a holder kept as the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.testimonail_view, parent, false);
			holder = new ViewHolder();
			holder.name = convertView.findViewById(R.id.header);
			holder.date = convertView.findViewById(R.id.test_date);
			holder.read_more = convertView.findViewById(R.id.tv_read_more_test);
			holder.description = convertView.findViewById(R.id.detail);
			convertView.setTag(holder);
		} else {
			// A reused row already carries the holder that was set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(details_arrayList.get(position).getAuthor_name());
		holder.date.setText(details_arrayList.get(position).getDate());
		holder.description.setText(details_arrayList.get(position).getDescription());

// The listener is replaced on every bind, so a reused row opens the entry at its current position
// rather than the one it first showed.
holder.read_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i=new Intent(context, ViewTestimonialActivity.class);
				i.putExtra("HEADER", details_arrayList.get(position).getAuthor_name());
				i.putExtra("DETAIL", details_arrayList.get(position).getDescription());
				i.putExtra("record", details_arrayList.get(position).getTotal_record());
			context.startActivity(i);
			}
		});

		
return convertView;


	}

}
