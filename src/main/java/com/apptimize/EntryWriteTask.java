/*
 * Writes one built entry. When the upload policy is enabled, the entry goes to the EntryUploader;
 * otherwise it goes into the entry store under a fixed key.
 */
package com.apptimize;

class EntryWriteTask extends UiTask {
    final BaseBuilder entryToAddBuilder;
    final EntryFlushState entryStoreFlushing;
    final EntryUploader outer;
    /**
     * Key passed to entryStore.store. It is set once in the static block below.
     */
    private static final String entryStoreKey;

    // Decodes the XOR-masked literal.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        entryStoreKey = new String(chars).intern();
    }

    EntryWriteTask(EntryUploader entryUploader, BaseBuilder baseBuilder, EntryFlushState entryFlushState) {
        this.outer = entryUploader;
        this.entryToAddBuilder = baseBuilder;
        this.entryStoreFlushing = entryFlushState;
    }

    public void run() {
        // With uploading enabled, the worker-thread check runs before addBuiltEntry. When
        // SerializableEvent.flag is 0 the method then returns, so the entry is not also stored
        // locally.
        if (this.outer.outer.uploadPolicy.isEnabled()) {
            EntryUploader.checkWorkerThread(this.outer);
            EntryUploader.addBuiltEntry(this.outer, this.entryToAddBuilder, this.entryStoreFlushing);
            if (SerializableEvent.flag == 0) {
                return;
            }
        }
        // Reached when uploading is disabled, or when SerializableEvent.flag is nonzero; in the
        // second case the entry is both added to the uploader and stored.
        this.outer.outer.entryStore.store(entryStoreKey, this.entryToAddBuilder, this.entryStoreFlushing);
    }
}
