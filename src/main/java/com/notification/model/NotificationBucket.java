/*
 * Plain holder that pairs a list of notifications with one AppBadge summary; it has no behavior.
 */
package com.notification.model;

import java.util.ArrayList;

public class NotificationBucket {

    public ArrayList<NotificationInfo> notifications;
    public AppBadge appSummary;
}
