/*
 * Decides whether a condition holds using three pieces of injected state. A device override
 * short-circuits device conditions. Otherwise the default value is lowered by disabled flags or an
 * unavailable variable, and raised again by either forced switch. All three fields start null, so
 * the static setters must be called before evaluate runs.
 */
package com.apptimize;

class ConditionEvaluator extends ConditionMatcher<Condition, Boolean> {
    private FeatureFlags featureFlags;
    private DeviceState deviceState;
    private VariableState variableState;

    public ConditionEvaluator() {
        super(Condition.class, true);
    }

    @Override
    protected Boolean evaluate(Condition condition) {
        if (deviceState.hasOverride() && (condition instanceof DeviceCondition)) {
            return deviceState.getOverride();
        } else {
            boolean conditionsMet = getDefaultValue();
            if (featureFlags.isEnabled() == false) {
                conditionsMet = false;
            }
            if ((condition instanceof VariableCondition) && (!variableState.isAvailable())) {
                conditionsMet = false;
            }
            // The forced checks come last, so they win over the earlier lowering. Example: flags
            // disabled plus a forced device state gives true.
            if (featureFlags.isForced()) {
                conditionsMet = true;
            }
            if (deviceState.isForced()) {
                conditionsMet = true;
            }
            return Boolean.valueOf(conditionsMet);
        }
    }

    /**
     * Each setter returns the value it stored, so a caller can assign and use it in one
     * expression.
     */
    static VariableState setVariableState(ConditionEvaluator evaluator, VariableState variableState) {
        evaluator.variableState = variableState;
        return variableState;
    }

    static FeatureFlags setFeatureFlags(ConditionEvaluator evaluator, FeatureFlags featureFlags) {
        evaluator.featureFlags = featureFlags;
        return featureFlags;
    }

    static DeviceState setDeviceState(ConditionEvaluator evaluator, DeviceState deviceState) {
        evaluator.deviceState = deviceState;
        return deviceState;
    }
}
