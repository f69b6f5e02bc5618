/*
 * Checks under Robolectric that AccessibilityEventCompat stores and reads back an event's content
 * change types, and that the record from asRecord writes through to the event itself.
 */
package android.support.v4.i.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {

    @Test
    public void eventHelpersSetAndReadTheEventAndItsRecord() {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        AccessibilityEventCompat.setContentChangeTypes(event, AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT);
        assertEquals(AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT, AccessibilityEventCompat.getContentChangeTypes(event));

        // Every setter below goes to the record and every assertion reads the event, so each pair
        // fails if asRecord returned a detached copy.
        AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
        record.setScrollable(true);
        record.setItemCount(9);
        record.setFromIndex(2);
        record.setToIndex(5);
        record.setScrollX(30);
        record.setScrollY(40);
        record.setMaxScrollX(300);
        record.setMaxScrollY(400);
        assertTrue(event.isScrollable());
        assertEquals(9, event.getItemCount());
        assertEquals(2, event.getFromIndex());
        assertEquals(5, event.getToIndex());
        assertEquals(30, event.getScrollX());
        assertEquals(40, event.getScrollY());
        assertEquals(300, event.getMaxScrollX());
        assertEquals(400, event.getMaxScrollY());
    }
}
