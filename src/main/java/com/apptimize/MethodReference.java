/*
 * Variable whose value is the method name given at construction and whose type is the shared TYPE
 * constant.
 */
package com.apptimize;

// Stored variable that names the variant method a code-block test runs.
class MethodReference extends Variable {
    static final String TYPE = "";

    private final String methodName;

    MethodReference(String experimentName, String methodName, boolean isDefault, Object testId, Object variantId) {
        // Only the default flag is passed to Variable; of the other arguments, only the method
        // name is kept.
        super(isDefault);
        this.methodName = methodName;
    }

    String getMethodName() {
        return methodName;
    }

    @Override
    public Object getType() {
        return TYPE;
    }

    @Override
    public Object getValue() {
        return methodName;
    }
}
