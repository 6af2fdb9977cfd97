// Stand-in for the Xiaomi Mi Push SDK's push message: its texts and its key/value extras.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String content;
    private final String description;
    private final HashMap<String, String> extra;

    /** A null extra map becomes an empty one. */
    public MiPushMessage(String content, String description, Map<String, String> extra) {
        this.content = content;
        this.description = description;
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<>(extra);
    }

    /** The message's content (the payload text). */
    public String getContent() {
        return content;
    }

    /** The message's description (the notification text). */
    public String getDescription() {
        return description;
    }

    /** The extras, e.g. noti_op and upgrade_url. */
    public Map<String, String> getExtra() {
        return extra;
    }

}
