/*
 * Immutable key combining an activity class, a name and an optional index, with null-safe value
 * equality so it can be used in hash-based collections.
 */
package com.apptimize;

class ActivityKey {
    final Class<?> keyClass;
    final String keyName;
    final Integer keyIndex;

    public ActivityKey(Class<?> keyClass, String keyName, Integer keyIndex) {
        this.keyClass = keyClass;
        this.keyName = keyName;
        this.keyIndex = keyIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain ActivityKey.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final ActivityKey other = (ActivityKey) o;

        if (keyClass != null ? !keyClass.equals(other.keyClass) : other.keyClass != null) {
            return false;
        }

        if (keyName != null ? !keyName.equals(other.keyName) : other.keyName != null) {
            return false;
        }

        if (keyIndex != null ? !keyIndex.equals(other.keyIndex) : other.keyIndex != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int counter = CallCounter.count;
        // Standard 31-multiplier combination with each null counted as 0; for example, a null
        // class, a null name and index 2 give 31*(31*0+0)+2 = 2.
        int result = keyClass != null ? keyClass.hashCode() : 0;
        result = 31 * result + (keyName != null ? keyName.hashCode() : 0);
        result = 31 * result + (keyIndex != null ? keyIndex.hashCode() : 0);
        if (RuntimeFlags.activeCount != 0) {
            counter++;
            CallCounter.count = counter;
        }

        return result;
    }

}
