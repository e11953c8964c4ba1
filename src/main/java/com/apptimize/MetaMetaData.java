package com.apptimize;

// Where a metadata payload came from: its sequence number and the id of the process that fetched it.
final class MetaMetaData {
    private final int sequenceNumber;
    private final String ownerId;

    MetaMetaData(int sequenceNumber, String ownerId) {
        this.sequenceNumber = sequenceNumber;
        this.ownerId = ownerId;
    }

    MetaMetaData getSequenceInfo() {
        return this;
    }

    int getSequenceNumber() {
        return sequenceNumber;
    }

    String getOwnerId() {
        return ownerId;
    }
}
