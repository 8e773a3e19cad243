/*
 * Checks that RefreshListView reports item clicks with positions counted without its header row.
 */
package com.raltalia.common.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.raltalia.landlord.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class RefreshListViewTest {
	@Test
	public void itemClickPositionExcludesHeader() {
		RefreshListView listView = new RefreshListView(RuntimeEnvironment.getApplication());
		listView.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		final int[] clicked = { -100 };
		listView.setOnItemClickListener(new RefreshListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		// A fixed 480 by 800 measure and layout create the child rows that getChildAt reads.
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 800);

		// Child 0 is the header, child 2 the second row.
		listView.performItemClick(listView.getChildAt(2), 2, listView.getItemIdAtPosition(2));
		// List position 2 minus the one header gives adapter index 1, the row "b".
		assertEquals(1, clicked[0]);
	}
}
