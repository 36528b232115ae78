/*
 * Renders each App as a list row, reusing convertView when one is passed and otherwise inflating
 * resourceId into a new LinearLayout. A row shows the label, or the package name when the label is
 * null or empty. It also shows an optional reset-by-Android notice, a received, sent and total
 * summary laid out by screen orientation, and the icon as the ImageView background. Every visible
 * field is rewritten or hidden on each call, so a recycled row keeps nothing from its previous
 * item.
 */
package com.garnolor.netusage.presentation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnolor.netusage.R;

import java.util.List;

public class AppArrayAdapter extends ArrayAdapter<App> {

	int resourceId;
	Context context;

	public AppArrayAdapter(Context context, int ResourceId, List<App> objects) {
		super(context, ResourceId, objects);
		this.context = context;
		resourceId = ResourceId;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		App app = getItem(position);
		LinearLayout alertView;

		// With attachToRoot true the inflated layout sits inside the new LinearLayout, so a later
		// convertView is that wrapper and the cast below holds. The layout must contain all four
		// ids looked up next.
		if (convertView == null) {
			alertView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resourceId, alertView, true);
		} else {
			alertView = (LinearLayout) convertView;
		}

		TextView txtName = alertView.findViewById(R.id.textView_appName);
		TextView txtResetByAndroid = alertView.findViewById(R.id.textView_resetByAndroid);
		TextView txtData = alertView.findViewById(R.id.textView_appDataUsage);
		ImageView icon = alertView.findViewById(R.id.imageView1);

		String title = "";
		if (app.getName() == null || app.getName().equals(""))
			title = app.getFullName();
		else
			title = app.getName();
		txtName.setText(title);

		// The notice is expanded to wrap its text only for apps flagged as reset by Android, and
		// collapsed for the others, as a recycled row may still show it.
		if (app.isResetByAndroid()) {
			ViewGroup.LayoutParams lps = txtResetByAndroid.getLayoutParams();
			lps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			txtResetByAndroid.setLayoutParams(lps);
			txtResetByAndroid.setText(R.string.resetByAndroid);
		} else {
			ViewGroup.LayoutParams lps = txtResetByAndroid.getLayoutParams();
			lps.height = 0;
			txtResetByAndroid.setLayoutParams(lps);
		}

		String show;
		// Portrait moves the total onto a second line, giving "Received: X | Sent: Y" over "Total:
		// Z". Landscape keeps all three on one line, separated by " | ".
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			show = context.getString(R.string.received) + ": "
					+ app.getReceived() + " | "
					+ context.getString(R.string.sent) + ": " + app.getSent()
					+ "\n" + context.getString(R.string.total) + ": "
					+ app.getTotal();
		} else {
			show = context.getString(R.string.received) + ": "
					+ app.getReceived() + " | "
					+ context.getString(R.string.sent) + ": " + app.getSent()
					+ " | " + context.getString(R.string.total) + ": "
					+ app.getTotal();
		}

		txtData.setText(show);

		// A null icon clears the background that a recycled row may still show.
		if (app.getIcon() != null) {
			// setBackground exists only from API 16; older devices use setBackgroundDrawable,
			// which is also used to clear the icon.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				icon.setBackground(app.getIcon());
			else
				icon.setBackgroundDrawable(app.getIcon());
		} else
			icon.setBackgroundDrawable(null);
		return alertView;
	}
}
