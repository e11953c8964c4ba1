package com.apptimize;

import java.net.ProtocolException;

/**
 * A parsed response status line: a numeric status code and an optional reason phrase.
 */
public final class StatusLine {
    /**
     * Numeric status code.
     */
    public final int statusCode;

    /**
     * Reason phrase following the status code; empty if the line has none.
     */
    public final String reasonPhrase;

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    /**
     * Parses a status line.
     *
     * @param statusLine the raw status line
     * @return the parsed line, or null if {@code statusLine} is null
     */
    public static StatusLine parse(String statusLine) {
        try {
            boolean enabled = ParseConfig.enabled;
            if (statusLine == null) {
                return null;
            }

            int codeStart;
            if (enabled) {
                // With the flag set no line is accepted; only a malformed first prefix gets its own message.
                if (statusLine.startsWith(messages[4])) {
                    if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                        throw new ProtocolException(messages[0] + statusLine);
                    }
                }
                throw new ProtocolException(messages[2] + statusLine);
            } else {
                if (statusLine.startsWith(messages[4])) {
                    if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                        throw new ProtocolException(messages[0] + statusLine);
                    }
                    codeStart = 9;
                } else if (statusLine.startsWith(messages[5])) {
                    codeStart = 4;
                } else {
                    throw new ProtocolException(messages[2] + statusLine);
                }
                if (statusLine.length() < codeStart + 3) {
                    throw new ProtocolException(messages[6] + statusLine);
                }
            }

            final String codeString;
            final int code;
            String reason;
            try {
                codeString = statusLine.substring(codeStart, codeStart + 3);
                code = Integer.parseInt(codeString);
                reason = "";
            } catch (NumberFormatException e) {
                throw new ProtocolException(messages[3] + statusLine);
            }

            if (statusLine.length() > codeStart + 3) {
                if (statusLine.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException(messages[1] + statusLine);
                }
                reason = statusLine.substring(codeStart + 4);  // e.g. "OK"
            }
            return new StatusLine(code, reason);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String toString() {
        final StringBuilder result;
        result = new StringBuilder();
        result.append(statusCode);
        if (reasonPhrase != null) {
            result.append(' ').append(reasonPhrase);
        }
        return result.toString();
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String[] messages;

    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        messages = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            messages[index] = decode(encoded[index]);
        }
    }

    // XOR-decodes each character with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
