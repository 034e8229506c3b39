/*
 * Smoke test that the phone-login screen starts while the local StubServer runs and has its
 * expected views. The get-code button starts disabled and is enabled once an 11-digit phone number
 * is typed.
 */
package com.lanrirex.idma

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.lanrirex.idma.ui.login.LoginPhoneActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun loginScreenStartsWithItsViews() {
        TestServer.server
        // setup runs create, start and resume; the looper is then idled so posted work settles
        // before the views are read.
        val activity = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val phone = activity.findViewById<EditText>(R.id.phoneEditText)
        val button = activity.findViewById<Button>(R.id.getCodeButton)
        assertNotNull(activity.findViewById(R.id.privacyCheck))
        assertFalse(button.isEnabled)
        phone.setText("13800000002")
        assertEquals(true, button.isEnabled)
    }
}
