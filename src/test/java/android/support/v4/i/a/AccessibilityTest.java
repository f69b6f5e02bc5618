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
        a_2.a(event, AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT);
        assertEquals(AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT, a_2.b(event));

        o record = a_2.a(event);
        record.a(true);
        record.a(9);
        record.b(2);
        record.c(5);
        record.d(30);
        record.e(40);
        record.f(300);
        record.g(400);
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
