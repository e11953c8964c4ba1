/*
 * Returns the Messenger provided by Apptimize's messenger source, read fresh on each call. When
 * the source has none, an error is logged under the service's tag and null is still returned to
 * the caller.
 */
package com.apptimize;

import android.os.Messenger;

class MessengerSupplier extends ParseConfig<Messenger> {
    final ApptimizeService service;
    private static final String NO_MESSENGER_MESSAGE = decode("");

    MessengerSupplier(ApptimizeService apptimizeService) {
        service = apptimizeService;
    }

    @Override
    public Messenger fetchValue() {
        final Messenger returnValue = Apptimize.getMessengerSource().getMessenger();
        // A missing messenger is not fatal here: it is logged and passed through, so callers must
        // handle null.
        if (returnValue == null) {
            ApptimizeLogger.error(ApptimizeService.TAG, NO_MESSENGER_MESSAGE);
        }
        return returnValue;
    }

    // XOR-decodes an encoded string constant
    private static String decode(String encoded) {
        int[] key = {28, 88, 1, 15, 18};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
