package com.obrania.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrania.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewTest {

	private static final String[] ITEMS = { "a", "b", "c", "d", "e", "f", "g", "h" };

	/** Pulling the header down past its height and letting go refreshes, a short pull doesn't; the footer loads more once shown, once at a time. */
	@Test
	public void xListViewRefreshesOnPullAndLoadsMoreFromFooter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		XListView list = new XListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, ITEMS));
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		drag(list, 50, 60, 20);
		assertEquals("a short pull refreshed", 0, calls.size());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		drag(list, 50, 300, 20);
		assertEquals(Arrays.asList("refresh"), calls);

		calls.clear();
		View footer = activity.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		assertEquals("load-more before showFooterView", 0, calls.size());
		list.showFooterView();
		footer.performClick();
		footer.performClick();
		assertEquals(Arrays.asList("more"), calls);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(Arrays.asList("more", "more"), calls);
	}

	/** A tap on an item, also after scrolling the row left, reports the adapter's item at that place. */
	@Test
	public void horizontalListViewClickGivesTheAdaptersItem() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Object[] clicked = new Object[1];
		HorizontalListView row = new HorizontalListView(activity, null);
		row.setAdapter(new ArrayAdapter<String>(activity, 0, ITEMS) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = new TextView(activity);
				view.setText(getItem(position));
				view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
				return view;
			}
		});
		row.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = parent.getItemAtPosition(position);
			}
		});
		activity.setContentView(row, new ViewGroup.LayoutParams(320, 50));
		shadowOf(Looper.getMainLooper()).idle();

		tap(row, 150, 20);
		assertEquals("b", clicked[0]);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 150, 20, 0));
		// 停住再松手，不甩动
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 150, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 150, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
		tap(row, 150, 20);
		assertEquals("c", clicked[0]);
	}

	/** Down at y, moves by dy in steps, up. */
	private static void drag(View view, float y, float dy, float x) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
