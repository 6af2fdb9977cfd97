/*
 * Starts FCMService with a message carrying noti_op and then with a deleted_messages notice, and
 * expects exactly push_received and then push_delete in the log.
 */
package com.star.happy.speedtest.cloud.firebase.cloudmessage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.star.happy.speedtest.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    private static void start(Intent intent) {
        // Start flags 0 and start id 1.
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void countsDeliveredAndDeletedMessages() {
        start(new Intent().putExtra("noti_op", "1"));
        start(new Intent().putExtra("message_type", "deleted_messages"));
        assertEquals(List.of("push_received", "push_delete"), TestEnv.events());
    }
}
