/*
 * Bridges Android's service-binding callbacks to a ServiceClient. On connect it wraps the binder
 * in a Messenger, stores it on the client and registers the client. On disconnect it logs the
 * component name at error level and has the client reset its connection.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class MessengerConnection implements ServiceConnection {
        final ServiceClient client;
        private static final String logPrefix = decode("");

        MessengerConnection(ServiceClient client) {
            this.client = client;
        }

        // XOR-decodes an encoded literal.
        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            return new String(chars).intern();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The messenger is stored before registerClient is called, so that call runs with the
            // new messenger already on the client.
            client.serviceMessenger = new Messenger(service);
            client.registerClient();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection to the service is lost, not after an explicit
            // unbind.
            ApptimizeLogger.errorTagged(ServiceClient.TAG, logPrefix + name);
            client.resetConnection();
        }
    }
