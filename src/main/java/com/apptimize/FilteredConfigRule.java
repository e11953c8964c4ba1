/*
 * Rule that lets its child rule run only when the incoming entry has an index for its key and
 * value pair, exposing that index while the child runs.
 */
package com.apptimize;

class FilteredConfigRule extends ConfigRule {
    private static final String TAG = unmask("");
    private final String key;
    private final String value;
    private Integer currentIndex = null;

    // The string is stored masked; each character is XOR-ed with a five-value key.
    private static String unmask(String masked) {
        int[] key = {38, 38, 121, 48, 47};
        char[] chars = masked.toCharArray();
        int i = 0;
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
            i++;
        }
        return new String(chars).intern();
    }

    public FilteredConfigRule(String key, String value, EventVisitor childRule) {
        super(childRule);
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean evaluateMatch(TouchEvent entry) {
        // Saving the index and restoring it in finally means a nested evaluation leaves the outer
        // one's index intact, and getCurrentIndex reads null again once the outermost call
        // returns.
        Integer previousIndex = this.currentIndex;
        try {
            this.currentIndex = entry.findIndex(key, value);
            if (this.currentIndex == null) {
                ApptimizeLogger.debugTagged(RuleMatcher.TAG, TAG);
                return false;
            } else {
                // True is returned whatever the child returns; the child sees the found index
                // through getCurrentIndex.
                super.evaluateMatch(entry);
                return true;
            }
        } finally {
            this.currentIndex = previousIndex;
        }
    }

    @Override
    public boolean acceptsEntry(ScrollEvent entry) {
        return true;
    }

    @Override
    public boolean acceptsConfig(ExperimentConfig experimentConfig) {
        return true;
    }

    static Integer getCurrentIndex(FilteredConfigRule rule) {
        return rule.currentIndex;
    }
}
