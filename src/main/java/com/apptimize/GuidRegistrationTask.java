/*
 * Logs a debug line with the app key, then asks the API client to register the GUID for that key.
 */
package com.apptimize;

class GuidRegistrationTask extends ApptimizeRunnable {

    final GuidApiRegisterTask owner;

    /**
     * Prefix for the debug line that is followed by the app key.
     */
    private static final String tagPrefix = decode("");

    GuidRegistrationTask(GuidApiRegisterTask owner) {
        this.owner = owner;
    }

    /**
     * XORs each character with a key chosen by index modulo 5 from five fixed values, then interns
     * the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        ApptimizeLogger.debug(GuidRegistrar.TAG, tagPrefix + owner.outer.appKey);
        // Passes a RegistrationResultCallback that wraps this task, so the result handler can
        // reach the registrar, client and GUID.
        owner.apiClient.registerGuid(owner.outer.appKey, owner.guid, new RegistrationResultCallback(this));
    }

}
