/*
 * Shows SimpleAlert dialogs on a plain Activity, clicks a button and checks the Unity messages. It
 * expects alert_show with no result when the dialog opens, then alert_hide with ok or cancel for
 * the button pressed, and a null label hides its button.
 */
package com.garbelio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.garbelio.android.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleAlertTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Idles after show so the dialog exists before it is fetched, and again after the click so the
     * hide message has been sent.
     */
    private AlertDialog showAndClick(String positive, String negative, int button) {
        new SimpleAlert(activity, "Title", "Message", positive, negative).show();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void showsThenReportsOk() {
        showAndClick("OK", "Cancel", DialogInterface.BUTTON_POSITIVE);

        List<String> messages = UnityMessages.received();
        // Index 0 holds the show message, so the click result is read at index 1.
        assertEquals("Main.nativeCallback: alert_show#null", messages.get(0));
        assertEquals("Main.nativeCallback: alert_hide#ok", messages.get(1));
    }

    @Test
    public void nullLabelLeavesItsButtonOutAndCancelIsReported() {
        AlertDialog dialog = showAndClick(null, "Cancel", DialogInterface.BUTTON_NEGATIVE);

        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("Main.nativeCallback: alert_hide#cancel", UnityMessages.received().get(1));
    }
}
