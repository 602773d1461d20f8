/*
 * Robolectric tests that the manifest's application is XsApp with its Context published, and that
 * ToastUtil's plain show methods reuse one Toast while the Fresh variants make a new one each
 * call.
 */
package com.zalratec.hailiangxs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import com.zalratec.hailiangxs.XsApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void appStartsFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XsApp);
        // getContext must be the very Application object Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), XsApp.getContext());
    }

    @Test
    public void sharedToastTakesTheNextText() {
        ToastUtil.showShort("first");
        Toast shared = ShadowToast.getLatestToast();
        // A resource id is resolved to its string, here the platform's OK label, and both text and
        // duration move onto the shared Toast.
        ToastUtil.showLong(android.R.string.ok);
        assertSame(shared, ShadowToast.getLatestToast());
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, shared.getDuration());
        // The last call wins: a short then a long call leave the shared Toast with text last and
        // the long duration.
        ToastUtil.showShort(android.R.string.cancel);
        ToastUtil.showLong("last");
        assertSame(shared, ShadowToast.getLatestToast());
        assertEquals("last", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, shared.getDuration());
    }

    @Test
    public void freshToastEachCall() {
        ToastUtil.showShortFresh("first");
        Toast first = ShadowToast.getLatestToast();
        ToastUtil.showLongFresh(android.R.string.ok);
        Toast second = ShadowToast.getLatestToast();
        // Each Fresh call yields a new Toast object.
        assertNotSame(first, second);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, second.getDuration());
        ToastUtil.showShortFresh(android.R.string.cancel);
        ToastUtil.showLongFresh("last");
        assertNotSame(second, ShadowToast.getLatestToast());
        assertEquals("last", ShadowToast.getTextOfLatestToast());
        // Each of the four Fresh calls showed its own Toast; the shadow's count starts from zero
        // in each test.
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
