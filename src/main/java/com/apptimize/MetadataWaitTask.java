/*
 * Blocks the running thread until the shared metadata latch opens or a timeout passes, then traces
 * how long has passed since waitForMetadataStart. The loader decides whether any wait is needed.
 * The timeout comes from the waiter's options, and a null timeout skips the wait. A non-zero
 * Apptimize.controlFlag changes which log branches run.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

class MetadataWaitTask extends UiTask {
    final long waitForMetadataStart;
    final MetadataWaiter waiter;
    private static final String[] messages;

    @Override
    public void run() {
        // The flag is read once, so every branch below sees the same value.
        int flag = Apptimize.controlFlag;
        waiting: {
            if (Apptimize.core.getLoader().shouldWaitForMetadata()) {
                try {
                    Long updateMetaDataTimeout = this.waiter.options.getUpdateMetaDataTimeout();
                    if (updateMetaDataTimeout != null) {
                        // Timeouts outside (0, 5000] ms are clamped to 5000 ms.
                        if (updateMetaDataTimeout.longValue() <= 0 || updateMetaDataTimeout.longValue() > 5000) {
                            ApptimizeLogger.warning(Apptimize.logTag, messages[9] + updateMetaDataTimeout + messages[5] + 5000L + "");
                            // So 0, -1 or 9000 all become 5000 after a warning, while 3000 is kept
                            // as is.
                            updateMetaDataTimeout = 5000L;
                        }
                        ApptimizeLogger.debug(Apptimize.logTag, messages[0] + updateMetaDataTimeout + messages[7] + System.currentTimeMillis());
                        // await returns when the count reaches zero or the time runs out. Its
                        // boolean result is ignored, so the latch count is checked again below.
                        Apptimize.metadataLatch.await(updateMetaDataTimeout.longValue(), TimeUnit.MILLISECONDS);
                        ApptimizeLogger.debug(Apptimize.logTag, messages[1] + System.currentTimeMillis());
                    }
                    if (updateMetaDataTimeout == null || flag != 0) {
                        ApptimizeLogger.debug(Apptimize.logTag, messages[4]);
                    }
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt status, so it is set
                    // again here for code further up the stack.
                    Thread.currentThread().interrupt();
                    ApptimizeLogger.errorTagged(Apptimize.logTag, messages[3], e);
                }
                // A count of zero means metadata arrived. The labeled break then skips the error
                // and info logs and goes straight to the trace line.
                if (Apptimize.metadataLatch.getCount() <= 0) {
                    break waiting;
                }
                // The latch is still closed, so the waiter's stored reason is logged as an error.
                ApptimizeLogger.errorTagged(Apptimize.logTag, this.waiter.reason.getMessage());
                if (flag == 0) {
                    break waiting;
                }
            }
            // Reached when no wait was needed, or after a wait that ended with the latch still
            // closed while the flag is non-zero.
            if (this.waiter.options.getUpdateMetaDataTimeout() != null && Apptimize.metadataLatch.getCount() > 0) {
                ApptimizeLogger.info(Apptimize.logTag, messages[6]);
            }
        }
        // Elapsed time is measured from waitForMetadataStart, so it includes any time before this
        // task ran.
        TraceLogger.log(messages[2] + (System.currentTimeMillis() - this.waitForMetadataStart) + messages[8]);
    }

    // Decodes the XOR-obfuscated message strings.
    static {
        String[] values = new String[10];
        for (int index = 0; index < values.length; index++) {
            char[] chars = "".toCharArray();
            int length = chars.length;
            int pos = 0;
            while (pos < length) {
                chars[pos] = (char) (chars[pos] ^ (pos % 5 != 0 ? pos % 5 != 1 ? pos % 5 != 2 ? pos % 5 != 3 ? 'h' : 'V' : '*' : '\f' : '\u0011'));
                pos++;
            }
            values[index] = new String(chars).intern();
        }
        messages = values;
    }

    MetadataWaitTask(MetadataWaiter waiter, long waitForMetadataStart) {
        this.waiter = waiter;
        this.waitForMetadataStart = waitForMetadataStart;
    }
}
