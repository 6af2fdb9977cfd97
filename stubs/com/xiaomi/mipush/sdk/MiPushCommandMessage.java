// Stand-in for the Xiaomi Mi Push SDK's command result: which command ran (e.g. "register"), its
// arguments, and how it ended.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String command;
    private final ArrayList<String> arguments;
    private final String reason;
    private final long resultCode;

    /** A null argument list becomes an empty one. */
    public MiPushCommandMessage(String command, List<String> arguments, String reason,
            long resultCode) {
        this.command = command;
        this.arguments = arguments == null ? new ArrayList<String>() : new ArrayList<>(arguments);
        this.reason = reason;
        this.resultCode = resultCode;
    }

    /** The command's name. */
    public String getCommand() {
        return command;
    }

    /** The command's arguments; for "register", the registration id. */
    public List<String> getCommandArguments() {
        return arguments;
    }

    /** Why the command failed; may be null. */
    public String getReason() {
        return reason;
    }

    /** The result code; 0 is success. */
    public long getResultCode() {
        return resultCode;
    }

}
