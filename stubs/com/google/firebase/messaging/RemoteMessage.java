// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging client): a data message.
// A message made with Builder(address) reports that address as getFrom(), the sender or "/topics/<name>".
package com.google.firebase.messaging;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    private RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Data messages carry no notification payload. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        private final String title, body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            // In Firebase the Builder address is the recipient, read back by getTo(), not
            // getFrom().
            return new RemoteMessage(to, new LinkedHashMap<>(data));
        }
    }
}
