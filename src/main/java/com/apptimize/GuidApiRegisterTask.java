/*
 * Hands GUID registration to the named thread pool, so the API call runs off the calling thread.
 */
package com.apptimize;

class GuidApiRegisterTask extends ApptimizeRunnable {

    final GuidRegistrar outer;
    final ApiClient apiClient;
    final String guid;

    /**
     * Name given to the pool task, decoded once when the class loads.
     */
    private static final String tag = decode("");

    GuidApiRegisterTask(GuidRegistrar outer, ApiClient apiClient, String guid) {
        this.outer = outer;
        this.apiClient = apiClient;
        this.guid = guid;
    }

    /**
     * XORs each character with one of five keys that cycle by index modulo 5. The result is
     * interned so equal strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // Runs the registration under the registrar's tag and the decoded name. The new
        // GuidRegistrationTask reads this task's fields through its owner reference.
        ThreadPool.executeNamed(GuidRegistrar.TAG, new GuidRegistrationTask(this), tag);
    }

}
