/*
 * Receives Firebase Cloud Messaging callbacks and logs an analytics event for each received
 * message and each deleted-messages notice, after the base service has handled it.
 */
package com.star.happy.speedtest.cloud.firebase.cloudmessage;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;

/**
 * FCM service for push notifications.
 */
public final class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        FirebaseEvents.logEvent("push_received");
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        FirebaseEvents.logEvent("push_delete");
    }

}
