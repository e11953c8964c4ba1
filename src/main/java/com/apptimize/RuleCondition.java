/*
 * Parses rule conditions from JSON, evaluates them against an EvaluationContext with three-valued
 * results (true, false, or null for undetermined), and writes them back to JSON. fromJson picks a
 * value source from whichever source key is present, maps the operator to a ValueType through
 * operatorTypes, and parses the operand into the shape that type needs. evaluate then dispatches
 * on that ValueType to scalar, list, set, map, compound or key-value store checks, and compound
 * conditions recurse into their nested RuleConditions. Static helpers compare strings component by
 * component as integers, fill URL templates from parameters, and gather map lookup keys across a
 * condition tree. Every log message and JSON field name comes from the lookupStrings table, which
 * is filled during class initialization.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleCondition {
    /**
     * Used as the tag for every log call in this class.
     */
    final static String tag = RuleCondition.class.getSimpleName();

    /**
     * Serializes each condition in list order with toJson; an empty list yields an empty array.
     */
    public static JSONArray toJsonArray(List<RuleCondition> conditions) {
        JSONArray ca = new JSONArray();
        for (RuleCondition rc : conditions) {
            ca.put(rc.toJson());
        }

        return ca;
    }

    /**
     * Only SCALAR and LIST conditions are reported with their resolved value; every other type
     * returns null, and toJsonArrayFor drops those nulls. The value is resolved fresh on each
     * call, so it reflects the context passed in, not the state at parse time.
     */
    public JSONObject toJsonForContext(EvaluationContext context) {
        if (valueType != ValueType.SCALAR && valueType != ValueType.LIST) {
            return null;
        }
        JSONObject ret = toJson();
        try {
            ret.put(lookupStrings[73], this.resolveValue(context));
        } catch (final JSONException e) {
            throw new IllegalStateException(e);
        }
        return ret;
    }

    /**
     * Only a definite TRUE counts as a match; conditions that evaluate to FALSE or to null
     * (undetermined) are left out. Each condition is evaluated exactly once.
     */
    public static Set<RuleCondition> filterMatching(
            List<RuleCondition> conditions, EvaluationContext context) {
        HashSet<RuleCondition> matchedConditions = new HashSet<>();
        for (RuleCondition r : conditions) {
            final Boolean result = r.evaluate(context);
            if (result != null && result) {
                matchedConditions.add(r);
            }
        }

        return matchedConditions;
    }

    /**
     * The complement of filterMatching, so it includes both FALSE and undetermined (null)
     * conditions. A condition listed twice appears once, because both results are sets.
     */
    public static Set<RuleCondition> filterNotMatching(List<RuleCondition> conditions,
                                                       EvaluationContext context) {
        Set<RuleCondition> filtered = new HashSet<>(conditions);
        filtered.removeAll(filterMatching(conditions, context));
        return filtered;
    }

    /**
     * Conditions whose toJsonForContext returns null (types other than SCALAR or LIST) are skipped
     * rather than written as JSON nulls.
     */
    public static JSONArray toJsonArrayFor(Collection<RuleCondition> matchedConditions,
                                           EvaluationContext context) {
        JSONArray ret = new JSONArray();
        for (RuleCondition cond : matchedConditions) {
            JSONObject jc = cond.toJsonForContext(context);
            if (jc != null) {
                ret.put(jc);
            }
        }

        return ret;
    }

    /**
     * Its shape follows valueType: COMPOUND holds a List of RuleCondition that may contain nulls,
     * LIST a List of String or Number or null, SET a Set of String, MAP a Map of String to Object,
     * and SCALAR and STORE a String, a Number or null.
     */
    private final Object operand;
    /**
     * Derived from the operator through operatorTypes, and it selects the branch taken in
     * fromJson, toJson, evaluate and resolveValue.
     */
    private final ValueType valueType;
    private final Operator operator;
    /**
     * Supplies the left-hand value for SCALAR, LIST, MAP and SET conditions; it is null when the
     * JSON named no source key, and evaluate then returns null.
     */
    private final Condition source;
    private final SessionContext lookup;

    /**
     * Each successive match is parsed with Integer.parseInt in compareVersions, so the matched
     * text must be integer digits. This initializer runs before the lookupStrings block further
     * down, so it must not read that table.
     */
    private final static Pattern versionPattern = Pattern.compile(decode(""));

    /**
     * Private, so fromJson is the only way to build a condition and the operand always has the
     * shape valueType expects.
     */
    private RuleCondition(ValueType valueType, Condition source, Operator operator, Object operand,
                          SessionContext lookup) {
        this.valueType = valueType;
        this.source = source;
        this.operator = operator;
        this.operand = operand;
        this.lookup = lookup;
    }

    /**
     * Never returns null: an unrecognised name maps to Operator.UNKNOWN and is logged, which later
     * yields ValueType.UNKNOWN and an undetermined result.
     */
    static Operator parseOperator(String operator) {
        Operator actual = Operator.fromString(operator);
        if (actual == Operator.UNKNOWN) {
            ApptimizeLogger.warningTagged(tag, lookupStrings[32] + operator + lookupStrings[33]);
        }

        return actual;
    }

    /**
     * Logs when asked to name UNKNOWN but still returns its toString, so serialization never fails
     * on a bad operator.
     */
    static String operatorName(Operator op) {
        if (op == Operator.UNKNOWN) {
            ApptimizeLogger.warning(tag, lookupStrings[75] + op + lookupStrings[74]);
        }

        return op.toString();
    }

    /**
     * Filled once in the static block below and only read afterwards; any operator left out of it
     * resolves to ValueType.UNKNOWN.
     */
    private static final Map<Operator, ValueType> operatorTypes = new HashMap<>();

    static {
        operatorTypes.put(Operator.EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.MATCHES_REGEX, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_MATCHES_REGEX, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SCALAR);

        operatorTypes.put(Operator.MATCHES_ANY_MAP, ValueType.MAP);

        operatorTypes.put(Operator.IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);

        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_UNDETERMINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_DETERMINED, ValueType.COMPOUND);

        operatorTypes.put(Operator.VALUE_ABSENT, ValueType.STORE);
        operatorTypes.put(Operator.VALUE_PRESENT, ValueType.STORE);
        operatorTypes.put(Operator.KEY_PRESENT, ValueType.STORE);
        operatorTypes.put(Operator.KEY_ABSENT, ValueType.STORE);
        operatorTypes.put(Operator.IS_VALID_OPERATOR, ValueType.STORE);
        operatorTypes.put(Operator.IS_INVALID_OPERATOR, ValueType.STORE);
    }

    /**
     * Returns UNKNOWN and logs for an operator missing from operatorTypes, including
     * Operator.UNKNOWN itself.
     */
    static ValueType valueTypeOf(Operator operator) {
        if (operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        } else {
            ApptimizeLogger.warning(tag, lookupStrings[5] + operator + lookupStrings[6]);
            return ValueType.UNKNOWN;
        }
    }

    /**
     * Every error, including the JSONException for conflicting source keys and ones raised by the
     * JSON accessors, is rethrown unchanged and unchecked through sneakyThrow. The operand is
     * parsed before the source-key check, so a condition with two source keys is fully parsed and
     * then rejected.
     */
    public static RuleCondition fromJson(JSONObject jsonCondition, SessionContext context) {
        try {
            // The source keys are tested in a fixed order and each one found overwrites source;
            // the count check further down rejects the case where more than one is present.
            Condition source = null;

            String valueKey = jsonCondition.optString(lookupStrings[18], null);
            if (valueKey != null) {
                source = new ValueCondition(valueKey);
            }

            String numberKey = jsonCondition.optString(lookupStrings[21], null);
            if (numberKey != null) {
                source = new NumberSource(numberKey);
            }

            String booleanKey = jsonCondition.optString(lookupStrings[9], null);
            if (booleanKey != null) {
                source = new BooleanSource(booleanKey);
            }

            String listKey = jsonCondition.optString(lookupStrings[11], null);
            if (listKey != null) {
                source = new ListSource(listKey, context);
            }

            String mapKey = jsonCondition.optString(lookupStrings[12], null);
            if (mapKey != null) {
                source = new MapLookupCondition(mapKey);
            }

            // optString without a default yields an empty string for a missing operator key, which
            // parseOperator turns into UNKNOWN.
            Operator op = parseOperator(jsonCondition.optString(lookupStrings[19]));
            ValueType valueType = valueTypeOf(op);

            Object operand = null;

            // A nested condition that fails to parse is stored as null rather than dropped, so
            // positions are kept and evaluateCompound can treat it as undetermined.
            if (valueType == ValueType.COMPOUND) {
                final JSONArray operandsArr = jsonCondition.optJSONArray(lookupStrings[13]);
                List<RuleCondition> operands = null;
                if (null != operandsArr) {
                    List<RuleCondition> parsedOperands = new ArrayList<>();
                    for (int i = 0; i != operandsArr.length(); i++) {
                        RuleCondition operandCondition;
                        try {
                            final JSONObject operandObj = operandsArr.getJSONObject(i);
                            operandCondition = fromJson(operandObj, context);
                        } catch (final Exception e) {
                            operandCondition = null;
                        }
                        parsedOperands.add(operandCondition);
                    }
                    // Left null when the operands array is missing, which makes evaluateCompound
                    // return null.
                    operands = Collections.unmodifiableList(parsedOperands);
                }

                operand = operands;
            } else if (valueType == ValueType.LIST) {
                final JSONArray operandsArr = jsonCondition.optJSONArray(lookupStrings[17]);
                List<Object> operands = null;
                if (operandsArr != null) {
                    final List<Object> parsedOperands = new ArrayList<>();
                    for (int i = 0; i != operandsArr.length(); i++) {
                        // JSON nulls and values that are neither String nor Number become null
                        // entries; evaluateList then treats them as undetermined unless some other
                        // entry matches.
                        if (operandsArr.isNull(i)) {
                            parsedOperands.add(null);
                            continue;
                        }
                        final Object operandObj = operandsArr.get(i);
                        if (!(operandObj instanceof String) && !(operandObj instanceof Number)) {
                            parsedOperands.add(null);
                        } else {
                            parsedOperands.add(operandsArr.get(i));
                        }
                    }
                    operands = Collections.unmodifiableList(parsedOperands);
                }

                operand = operands;
            } else if (valueType == ValueType.SET &&
                    op == Operator.INTERSECTS) {
                final JSONArray operandsArr = jsonCondition.optJSONArray(lookupStrings[16]);
                Set<String> operands = null;
                if (operandsArr != null) {
                    final Set<String> parsedOperands = new HashSet<>();
                    // Numbers are stored as their string form, for example 7 becomes "7", so
                    // membership is tested by string equality against the resolved Set of String.
                    for (int i = 0; i != operandsArr.length(); i++) {
                        if (operandsArr.isNull(i)) {
                            parsedOperands.add(null);
                            continue;
                        }
                        final Object operandObj = operandsArr.get(i);
                        if (operandObj instanceof String) {
                            parsedOperands.add((String) operandsArr.get(i));
                        } else if (operandObj instanceof Integer || operandObj instanceof Number) {
                            parsedOperands.add(operandsArr.get(i).toString());
                        } else {
                            parsedOperands.add(null);
                        }
                    }
                    operands = Collections.unmodifiableSet(parsedOperands);
                }

                operand = operands;
            } else if (valueType == ValueType.MAP && op == Operator.MATCHES_ANY_MAP) {
                final JSONObject operandsObj = jsonCondition.optJSONObject(lookupStrings[22]);
                Map<String, Object> operands = null;
                if (operandsObj != null) {
                    // Values are cast through ExceptionFormatter.castValues and the result is
                    // wrapped so the stored operand cannot be changed after parsing.
                    operands = Collections.unmodifiableMap(
                            ExceptionFormatter.castValues(ValueComparator.toMap(operandsObj), String.class));
                }

                operand = operands;
            } else if (valueType == ValueType.SCALAR || valueType == ValueType.STORE) {
                if (jsonCondition.isNull(lookupStrings[20])) {
                    operand = null;
                } else {
                    // get throws JSONException when this key is absent; the outer catch rethrows
                    // it, so the whole parse fails. Operands that are neither String nor Number,
                    // such as booleans or nested objects, are kept as null.
                    operand = jsonCondition.get(lookupStrings[14]);
                    if (!(operand instanceof String) && !(operand instanceof Number)) {
                        operand = null;
                    }
                }
            } else {
                // Reached for ValueType.UNKNOWN; the raw operand is kept only so toJson can write
                // it back, since evaluate returns null for this type.
                ApptimizeLogger.info(tag, lookupStrings[15]);
                operand = jsonCondition.opt(lookupStrings[23]);
            }

            // Counts the source keys found above; more than one makes the condition ambiguous and
            // parsing fails.
            int scn = ExceptionFormatter.countNonNull(valueKey, numberKey, booleanKey, listKey, mapKey);
            if (scn > 1) {
                throw new JSONException(lookupStrings[10]);
            }

            return new RuleCondition(valueType, source, op, operand, context);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes the source fields, the operator name and then the operand in the form matching
     * valueType; each labelled block works like one switch case, returning early when its type
     * matches and breaking out otherwise. A null operand writes no operand field at all.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (source != null) {
                source.writeJson(json);
            }
            json.put(lookupStrings[84], operatorName(operator));
            if (operand != null) {
                List<RuleCondition> nestedRules = null;
                l0:
                {
                    if (valueType != ValueType.COMPOUND) {
                        break l0;
                    }
                    nestedRules = (List<RuleCondition>) operand;
                    JSONArray array = new JSONArray();
                    Iterator<RuleCondition> ruleIterator = nestedRules.iterator();
                    while (ruleIterator.hasNext()) {
                        RuleCondition rc = ruleIterator.next();
                        // Nested operands that failed to parse are written as JSON null, so the
                        // array keeps the same length and order as the parsed list.
                        if (rc == null) {
                            array.put(JSONObject.NULL);
                            continue;
                        } else {
                            array.put(rc.toJson());
                        }
                    }
                    json.put(lookupStrings[82], array);

                    return json;
                }
                l1:
                {
                    if (valueType != ValueType.LIST) {
                        break l1;
                    }
                    List<Object> listValues = (List<Object>) operand;
                    JSONArray array = new JSONArray();
                    Iterator<Object> valueIterator = listValues.iterator();
                    while (valueIterator.hasNext()) {
                        array.put(valueIterator.next());
                    }
                    json.put(lookupStrings[83], array);
                    return json;
                }
                l2:
                {
                    if (valueType != ValueType.SET) {
                        break l2;
                    }
                    Set<String> setValues = (Set<String>) operand;
                    JSONArray array = new JSONArray();
                    Iterator<String> setIterator = setValues.iterator();
                    while (setIterator.hasNext()) {
                        array.put(setIterator.next());
                    }
                    json.put(lookupStrings[79], array);
                    return json;
                }
                // MAP is written as an object only for MATCHES_ANY_MAP; MAP with any other
                // operator falls through to the generic put below.
                l3:
                {
                    if (valueType != ValueType.MAP) {
                        break l3;
                    }
                    if (operator != Operator.MATCHES_ANY_MAP) {
                        break l3;
                    }
                    Map<String, Object> operandMap = (Map<String, Object>) operand;
                    json.put(lookupStrings[80], new JSONObject(operandMap));
                    return json;
                }
                // Covers SCALAR, STORE, UNKNOWN and any MAP condition not handled above, writing
                // the operand value as it is.
                json.put(lookupStrings[81], operand);
            }
        } catch (final JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Returns TRUE, FALSE or null, with null meaning the condition cannot be decided, for example
     * because there is no source, the value is missing, or the operand is malformed. Callers such
     * as filterMatching treat null as not matched.
     */
    public Boolean evaluate(EvaluationContext context) {
        if (valueType == ValueType.UNKNOWN) {
            ApptimizeLogger.info(tag, lookupStrings[71]);
            return null;
        }

        if (valueType == ValueType.SCALAR || valueType == ValueType.LIST
                || valueType == ValueType.MAP || valueType == ValueType.SET) {
            boolean hasAppProperty;
            if (source == null) {
                ApptimizeLogger.warningTagged(tag, lookupStrings[70]);
                return null;
            }
            try {
                // The flag from source.matches is passed to the scalar and list comparisons, where
                // it switches string comparison from case-insensitive equality to component-wise
                // numeric ordering.
                hasAppProperty = source.matches(context);
            } catch (final IllegalStateException e) {
                throw e;
            }
            // A missing value makes the whole condition undetermined before any operator is
            // applied.
            Object value = resolveValue(context);
            if (value == null) {
                return null;
            }

            if (valueType == ValueType.SCALAR) {
                return this.evaluateAgainstOperand(value, hasAppProperty);
            } else if (valueType == ValueType.LIST) {
                return this.evaluateList(value, hasAppProperty);
            } else if (valueType == ValueType.SET) {
                return this.evaluateSetMatch(value);
            }

            // Only MAP remains at this point, since the other three types returned above.
            return this.evaluateMapList(value);
        } else if (valueType == ValueType.COMPOUND) {
            return this.evaluateCompound(context);
        } else if (valueType != ValueType.STORE) {
            ApptimizeLogger.error(tag, lookupStrings[72] + valueType);
            return null;
        }

        // STORE conditions test the key-value store directly and ignore the source entirely.
        KeyValueStore stringResolver = context.getKeyValueStore();
        return evaluateStringRule(stringResolver);
    }

    private Boolean evaluateAgainstOperand(Object value, boolean hasAppProperty) {
        if (valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        }
        // evaluate already returns on a null value, so this is a second guard for direct callers.
        if (value == null) {
            ApptimizeLogger.info(tag, lookupStrings[4]);
            return null;
        }

        return compareObjects(value, operator, operand, hasAppProperty);
    }

    /**
     * Coerces mixed types before comparing: a Number on the left turns a String right side into a
     * Double, and a String left side is parsed when the right is a Number. For example left 3 with
     * right "3.0" becomes 3 against 3.0 and EQUALS yields TRUE. If parsing fails the types stay
     * mixed and the method logs and returns null.
     */
    private static Boolean compareObjects(Object left, Operator operator, Object right,
                                          boolean hasAppProperty) {
        if (left == null) {
            return null;
        }

        if (left instanceof Number && right instanceof String) {
            try {
                right = Double.valueOf((String) right);
            } catch (NumberFormatException e) {
                // do nothing, will fall through below
            }
        }
        if (left instanceof String && right instanceof Number) {
            try {
                left = Double.valueOf((String) left);
            } catch (NumberFormatException e) {
                // do nothing, will fall through below
            }
        }

        // Both sides are Strings here; any mismatch left over after coercion has already been
        // reported as undetermined.
        if (left instanceof String) {
            if (right == null) {
                ApptimizeLogger.warning(tag, lookupStrings[62]);

                return null;
            }
            if (!(right instanceof String)) {
                ApptimizeLogger.warning(tag, lookupStrings[69] + right + lookupStrings[68] +
                                right.getClass() + lookupStrings[60]);

                return null;
            }

            return compareStrings((String) left, operator, (String) right, hasAppProperty);
        } else if (left instanceof Number) {
            if (right == null) {
                ApptimizeLogger.warning(tag, lookupStrings[59]);

                return null;
            }

            if (!(right instanceof Number)) {
                ApptimizeLogger.warning(tag, lookupStrings[64] + right + lookupStrings[67] +
                                right.getClass() + lookupStrings[65]);
                return null;
            }

            // Every numeric type is compared as a double, so an Integer 2 and a Long 2 are equal.
            final double ld = ((Number) left).doubleValue();
            final double rd = ((Number) right).doubleValue();
            return compareDoubles(ld, operator, rd);
        } else if (left instanceof Boolean) {
            // A Boolean value supports only IS_TRUE with no operand, or a String operand matching
            // one of two fixed spellings; any other combination falls to the final null.
            if (right == null) {
                if (operator == Operator.IS_TRUE) {
                    final boolean leftBool = (Boolean) left;
                    return leftBool;
                }
            } else if (right instanceof String) {
                boolean operandBool;
                final String operandStr = (String) right;
                if (operandStr.equals(lookupStrings[63])) {
                    operandBool = true;
                } else if (operandStr.equals(lookupStrings[61])) {
                    operandBool = false;
                } else {
                    ApptimizeLogger.warning(tag, lookupStrings[66] + operandStr);
                    return null;
                }

                final boolean leftBool = (Boolean) left;
                return compareBooleans(leftBool, operator, operandBool);
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * EQUALS is the only operator defined for booleans; NOT_EQUALS and the ordering operators
     * return null.
     */
    private static Boolean compareBooleans(boolean left, Operator operator, boolean right) {
        ApptimizeLogger.verboseTagged(tag, lookupStrings[35] + operatorName(
                operator) + lookupStrings[36] + left + lookupStrings[34] + right);

        if (operator == Operator.EQUALS) {
            return left == right;
        } else {
            ApptimizeLogger.warning(tag, lookupStrings[37] + operator);
            return null;
        }
    }

    /**
     * Uses a fixed tolerance of 1e-8. For left 1.000000001 and right 1.0 the difference is 1e-9,
     * so EQUALS and GREATER_THAN_OR_EQUAL are TRUE while GREATER_THAN and NOT_EQUALS are FALSE.
     * Operators not listed, such as IS_TRUE, return null.
     */
    private static Boolean compareDoubles(double leftDbl, Operator operator, double rightDbl) {
        ApptimizeLogger.verboseTagged(tag,
                lookupStrings[2] + operatorName(operator) + lookupStrings[1] + leftDbl +
                        lookupStrings[0] + rightDbl);
        final double eps = 0.00000001;
        double difference = leftDbl - rightDbl;

        if (operator == Operator.EQUALS) {
            return Math.abs(difference) < eps;
        } else if (operator == Operator.NOT_EQUALS) {
            // NOT_EQUALS uses a strict greater-than, so a difference of exactly eps makes both
            // EQUALS and NOT_EQUALS false.
            return Math.abs(difference) > eps;
        } else if (operator == Operator.GREATER_THAN) {
            return difference > eps;
        } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            return difference > -eps;
        } else if (operator == Operator.LESS_THAN) {
            return difference < -eps;
        } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
            return difference < eps;
        }

        return null;
    }

    /**
     * Regex operators run first whatever hasAppProperty is. Without the app-property flag only
     * case-insensitive EQUALS and NOT_EQUALS are defined; with it, all six comparisons use
     * compareVersions.
     */
    private static Boolean compareStrings(String left, Operator operator, String right,
                                          boolean hasAppProperty) {

        ApptimizeLogger.verboseTagged(tag, lookupStrings[47] + operatorName(
                operator) + lookupStrings[46] + left + lookupStrings[44] + right);

        if (operator == Operator.MATCHES_REGEX) {
            return matchesRegex(left, right);
        } else if (operator == Operator.NOT_MATCHES_REGEX) {
            final Boolean matches = matchesRegex(left, right);

            if (matches == null) {
                return null;
            } else {
                return !matches;
            }
        }

        // toLowerCase uses the default locale, so "ABC" and "abc" compare equal here; GREATER_THAN
        // and the other ordering operators return null in this branch.
        if (!hasAppProperty) {
            if (operator == Operator.EQUALS) {
                return left.toLowerCase().equals(right.toLowerCase());
            } else if (operator == Operator.NOT_EQUALS) {
                return !left.toLowerCase().equals(right.toLowerCase());
            } else {
                return null;
            }
        }

        try {
            if (operator == Operator.EQUALS) {
                return compareVersions(left, right) == 0;
            } else if (operator == Operator.NOT_EQUALS) {
                return compareVersions(left, right) != 0;
            } else if (operator == Operator.GREATER_THAN) {
                return compareVersions(left, right) > 0;
            } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                return compareVersions(left, right) >= 0;
            } else if (operator == Operator.LESS_THAN) {
                return compareVersions(left, right) < 0;
            } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
                return compareVersions(left, right) <= 0;
            }
        } catch (final NumberFormatException e) {
            ApptimizeLogger.error(tag, lookupStrings[45], e);
        }

        return null;
    }

    /**
     * Walks the whole condition tree and returns the distinct keys built from MapLookupCondition
     * sources. Errors from resolveKey, such as a missing key attribute, propagate to the caller.
     */
    public Set<String> getKeys(final EvaluationContext context) {
        Set<String> keys = new HashSet<>();
        collectKeys(keys, context);

        return keys;
    }

    private void collectKeys(Set<String> keys, EvaluationContext context) {
        if (operand != null && valueType == ValueType.COMPOUND) {
            Iterator<RuleCondition> ruleIterator = ((List<RuleCondition>) operand).iterator();
            while (ruleIterator.hasNext()) {
                RuleCondition rule = ruleIterator.next();
                // Operands that failed to parse are stored as null
                if (rule != null) {
                    rule.collectKeys(keys, context);
                }
            }
        } else {
            // Leaf conditions without a MapLookupCondition source give null here; null and empty
            // keys are not recorded.
            final String resolvedPropertyKey = resolveKey(context);
            if (resolvedPropertyKey == null || 0 ==
                    "".compareTo(resolvedPropertyKey)) {
                return;
            }

            keys.add(resolvedPropertyKey);
        }
    }

    /**
     * Reads the attribute named by the source's key property, fills it as a URL template with the
     * context's URL parameters, and appends the algorithm id. The attribute must be a String,
     * otherwise the cast fails. A missing attribute raises ValidationException, and every error is
     * rethrown through sneakyThrow.
     */
    private String resolveKey(EvaluationContext context) {
        try {
            if (!(source instanceof MapLookupCondition)) {
                return null;
            }

            final String keyPropertyKey = MapLookupCondition
                    .keyPropertyKeyOf((MapLookupCondition) source);
            String keyPropertyValue = null;
            if (keyPropertyKey != null) {
                keyPropertyValue = (String) context.getAllAttributes().get(keyPropertyKey);
            }
            if (keyPropertyValue == null) {
                throw new ValidationException(lookupStrings[50]);
            }
            return buildUrl(keyPropertyValue, context.getUrlParameters(), context.getAlgorithmId());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Compares the successive matches of versionPattern in each string as integers, returning at
     * the first pair that differs. A side with no more matches counts as 0, so a string with an
     * extra zero component compares equal: matches 1,2 against 1,2,0 give 0, and 1,10 against 1,9
     * give 1. The loop ends once neither side has another match.
     */
    static int compareVersions(String leftStr, String rightStr) {
        Matcher lhsMatcher = RuleCondition.versionPattern.matcher(leftStr);
        Matcher rhsMatcher = RuleCondition.versionPattern.matcher(rightStr);

        boolean lhsHasNum = true;
        boolean rhsHasNum = true;

        while (lhsHasNum || rhsHasNum) {
            int lhsN = 0;
            lhsHasNum = lhsMatcher.find();
            if (lhsHasNum) {
                lhsN = Integer.parseInt(lhsMatcher.group());
            }

            int rhsN = 0;
            rhsHasNum = rhsMatcher.find();
            if (rhsHasNum) {
                rhsN = Integer.parseInt(rhsMatcher.group());
            }

            if (lhsN < rhsN) {
                return -1;
            } else if (lhsN > rhsN) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * The regex must match the whole string, not just part of it, and matching ignores case. An
     * invalid pattern is logged and yields null. The pattern is compiled on every call.
     */
    private static Boolean matchesRegex(String str, String regex) {
        Boolean result = null;

        try {
            final Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            final Matcher m = pattern.matcher(str);
            result = (m.matches());
        } catch (final PatternSyntaxException e) {
            ApptimizeLogger.errorTagged(tag, lookupStrings[3] + regex);
        }

        return result;
    }

    /**
     * Returns null when any placeholder has no parameter; otherwise the filled template must form
     * a valid URL, and the algorithm id is added as a query parameter. Errors are rethrown
     * unchecked.
     */
    public static String buildUrl(String urlTemplate, Map<String, Object> paramsMap, int algoId)
            throws MalformedURLException, UnsupportedEncodingException {
        try {
            String parameterizedUrl = substitutePlaceholders(urlTemplate, paramsMap);
            if (parameterizedUrl == null) {
                return null;
            }
            return appendQuery(new URL(parameterizedUrl), lookupStrings[26],
                    Integer.toString(algoId)).toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Capture group 1 of each placeholder is the parameter name. Returns null as soon as one
     * parameter is missing, even if earlier placeholders were already replaced.
     */
    static String substitutePlaceholders(String parameterizedUrl, Map<String, Object> paramsMap) {
        try {
            Pattern pattern = Pattern.compile(lookupStrings[43]);
            Matcher matcher = pattern.matcher(parameterizedUrl);
            while (matcher.find()) {
                final String key = matcher.group(1);
                Object value = paramsMap.get(key);
                if (value == null) {
                    return null;
                } else {
                    String encodedValue;
                    // Because URLEncoder percent-encodes dollar signs and backslashes, the encoded
                    // value cannot contain the characters that replaceFirst treats as group
                    // references or escapes.
                    encodedValue = URLEncoder.encode(value.toString(), lookupStrings[42]);
                    // replaceFirst resets the matcher and replaces the first match in the whole
                    // string, which is the current placeholder because every earlier one has
                    // already been replaced.
                    parameterizedUrl = matcher.replaceFirst(encodedValue);
                    // start(0) still points at the match just replaced, so adding the encoded
                    // length gives the index just past the inserted text.
                    final int startIdx = matcher.start(0) + encodedValue.length();
                    // A fresh matcher restricted to the rest of the string keeps the inserted
                    // value from being scanned again, even if it looks like a placeholder.
                    matcher = pattern.matcher(parameterizedUrl);
                    matcher.region(startIdx, parameterizedUrl.length());
                }
            }
            return parameterizedUrl;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds a suffix from an infix, the URL-encoded key, a separator and the URL-encoded value,
     * then parses the whole URL again; the infix is chosen by whether the URL already has a query.
     * Encoding failures and malformed results are rethrown unchecked.
     */
    static URL appendQuery(URL url, String key, String value) {
        try {
            final String query = url.getQuery();
            String queryInfix = "";

            if (query != null && query.length() != 0) {
                queryInfix = "";
            }

            String queryPiece = queryInfix;
            queryPiece += URLEncoder.encode(key.toString(), lookupStrings[24]);
            queryPiece += "";
            queryPiece += URLEncoder.encode(value.toString(), lookupStrings[25]);

            return new URL(url.toString() + queryPiece);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * A missing key is logged at debug level only, since a missing key is an expected answer for
     * the KEY and VALUE operators.
     */
    private static boolean checkKey(String key, KeyValueStore keyValueStore) {
        final boolean hasKey;
        hasKey = keyValueStore.hasKey(key);
        if (!hasKey) {
            ApptimizeLogger.debugTagged(tag, lookupStrings[48] + key + lookupStrings[49]);
        }
        return hasKey;
    }

    /**
     * Scans operands in order and stops at the first match, testing plain equals first and then
     * compareObjects with EQUALS so that coercion and case rules apply. A null or incomparable
     * entry makes the result undetermined unless a later entry matches. For operands ["b", null]
     * and value "a", both IN_LIST and NOT_IN_LIST return null; for [null, "a"] IN_LIST returns
     * TRUE.
     */
    private Boolean evaluateList(Object value, boolean hasAppProperty) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            return null;
        }
        List<Object> operandValues = (List<Object>) operand;

        if (value == null) {
            ApptimizeLogger.info(tag, lookupStrings[58]);
            return null;
        }

        ApptimizeLogger.verboseTagged(tag, lookupStrings[52] + operatorName(
                operator) + lookupStrings[56] + value + lookupStrings[53] + operandValues);

        Boolean ret = Boolean.FALSE;
        for (Object operandValue : operandValues) {
            if (operandValue == null) {
                ret = null;
                ApptimizeLogger.verboseTagged(tag, lookupStrings[51] + value + lookupStrings[57]);
            } else if (value.equals(operandValue)) {
                ret = Boolean.TRUE;
                ApptimizeLogger.verboseTagged(tag,
                        lookupStrings[54] + value + lookupStrings[55] + operandValue);
                break;
            } else {
                // Here the value 3 matches the operand "3" through numeric coercion, and "ABC"
                // matches "abc" when hasAppProperty is false.
                final Boolean eq = compareObjects(value, Operator.EQUALS, operandValue, hasAppProperty);

                if (eq == null) {
                    ret = null;
                } else if (eq) {
                    ret = Boolean.TRUE;
                    break;
                }
            }
        }

        // NOT_IN_LIST inverts only a definite result; an undetermined scan stays null.
        if (ret == null) {
            return null;
        } else if (operator == Operator.NOT_IN_LIST) {
            final boolean result;
            result = !ret;
            return result;
        } else if (operator == Operator.IN_LIST) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * The resolved value must be a Set of String. The result is TRUE when the operand set and the
     * value share at least one element, and FALSE when either is empty.
     */
    private Boolean evaluateSetMatch(Object value) {
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            return null;
        }
        Set<String> operandValues = (Set<String>) operand;

        if (value == null) {
            ApptimizeLogger.info(tag, lookupStrings[85]);
            return null;
        }

        ApptimizeLogger.verboseTagged(tag, lookupStrings[88] + operatorName(
                operator) + lookupStrings[86] + value + lookupStrings[87] + operandValues);

        final Set<String> vals = (Set<String>) value;
        final Set<String> intersectionSet = new HashSet<>(operandValues);
        intersectionSet.retainAll(vals);

        return new Boolean(!intersectionSet.isEmpty());
    }

    /**
     * MATCHES_ANY_MAP is the only supported operator. The value must be a List of Maps, and the
     * result is TRUE at the first map for which the operand MapMatcher's compare returns zero or
     * more, FALSE if none does.
     */
    private Boolean evaluateMapList(Object value) {
        if (valueType != ValueType.MAP) {
            throw new IllegalStateException();
        }
        if (operator != Operator.MATCHES_ANY_MAP) {
            ApptimizeLogger.warningTagged(tag, lookupStrings[31] + operator);
            return null;
        }
        if (operand == null) {
            return null;
        }

        Map<String, Object> operandMap = (Map<String, Object>) operand;
        List<Map> listOfMaps = (List<Map>) value;

        if (value == null) {
            ApptimizeLogger.info(tag, lookupStrings[28]);
            return null;
        }

        ApptimizeLogger.verboseTagged(tag,
                lookupStrings[27] + operatorName(operator) + lookupStrings[30] + value +
                        lookupStrings[29] + operandMap);

        MapMatcher operandStore = new MapMatcher(operandMap);
        for (Map m : listOfMaps) {
            MapMatcher mapEntry = new MapMatcher(m);
            final int cmp = operandStore.compare(mapEntry, new LoadOptions());
            if (cmp >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Combines nested results with three-valued logic, and an empty or missing operand list is
     * undetermined. AND returns FALSE at the first false and otherwise null if any operand was
     * null or undetermined, so [true, null, false] gives FALSE and [true, null] gives null. OR is
     * the mirror image, returning TRUE at the first true.
     */
    private Boolean evaluateCompound(EvaluationContext context) {
        if (valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            return null;
        }
        List<RuleCondition> nestedRules = (List<RuleCondition>) operand;
        if (nestedRules.size() < 1) {
            ApptimizeLogger.debugTagged(tag, lookupStrings[41]);
            return null;
        }

        if (operator == Operator.AND) {
            Boolean result = Boolean.TRUE;
            final Iterator<RuleCondition> ruleIterator = nestedRules.iterator();
            do {
                if (!ruleIterator.hasNext()) {
                    return result;
                }

                RuleCondition rule = ruleIterator.next();
                // A nested condition that failed to parse counts as undetermined rather than
                // false.
                if (rule == null) {
                    result = null;
                } else {
                    Boolean ruleResult = rule.evaluate(context);
                    if (ruleResult == null) {
                        result = null;
                    } else if (!ruleResult) {
                        return Boolean.FALSE;
                    }
                }
            }
            while (true);
        } else if (operator == Operator.OR) {
            Boolean result = Boolean.FALSE;
            final Iterator<RuleCondition> ruleIterator = nestedRules.iterator();
            do {
                if (!ruleIterator.hasNext()) {
                    return result;
                }

                RuleCondition rule = ruleIterator.next();
                if (rule == null) {
                    result = null;
                } else {
                    Boolean ruleResult = rule.evaluate(context);
                    if (ruleResult == null) {
                        result = null;
                    } else if (ruleResult) {
                        return Boolean.TRUE;
                    }
                }
            }
            while (true);
        } else if (operator == Operator.NOT) {
            // NOT needs exactly one operand; any other count is logged and returns null.
            if (nestedRules.size() == 1) {
                final RuleCondition rule = nestedRules.get(0);
                if (rule == null) {
                    return null;
                } else {
                    final Boolean leftResult = rule.evaluate(context);
                    if (leftResult == null) {
                        return null;
                    } else {
                        return !leftResult;
                    }
                }
            } else {
                ApptimizeLogger.error(tag, lookupStrings[39]);
                return null;
            }
        } else if (operator == Operator.IS_UNDETERMINED || operator == Operator.IS_DETERMINED) {
            // These two never return null for a single operand: an unparsed or undetermined
            // operand gives TRUE for IS_UNDETERMINED, and a definite result gives TRUE for
            // IS_DETERMINED.
            if (nestedRules.size() == 1) {
                final RuleCondition rule = nestedRules.get(0);
                if (rule == null) {
                    return operator == Operator.IS_UNDETERMINED;
                } else {
                    final Boolean leftResult = rule.evaluate(context);
                    if (leftResult == null) {
                        return operator == Operator.IS_UNDETERMINED;
                    } else {
                        return operator != Operator.IS_UNDETERMINED;
                    }
                }
            } else {
                final String opName = operatorName(operator);
                ApptimizeLogger.error(tag, lookupStrings[40] + opName +
                        lookupStrings[38]);
                return null;
            }
        }

        return null;
    }

    /**
     * A missing or non-String operand can name no key, so the ABSENT and INVALID operators answer
     * TRUE and the PRESENT and VALID operators answer FALSE. For example KEY_ABSENT with a numeric
     * operand returns TRUE. Any other operator is logged and returns null.
     */
    private Boolean evaluateStringRule(KeyValueStore resolver) {
        if (this.operand == null || !(this.operand instanceof String)) {
            if (operator == Operator.VALUE_ABSENT || operator == Operator.KEY_ABSENT ||
                    operator == Operator.IS_INVALID_OPERATOR) {
                return Boolean.TRUE;
            } else if (operator == Operator.VALUE_PRESENT || operator == Operator.KEY_PRESENT ||
                    operator == Operator.IS_VALID_OPERATOR) {
                return Boolean.FALSE;
            }

            ApptimizeLogger.warning(tag, lookupStrings[8] + operatorName(operator));

            return null;
        }
        if (operator == Operator.VALUE_ABSENT) {
            // A key that exists with a null value, or whose lookup throws, counts as absent here.
            return lookupValue((String) operand, resolver) == null;
        } else if (operator == Operator.VALUE_PRESENT) {
            return lookupValue((String) operand, resolver) != null;
        } else if (operator == Operator.KEY_PRESENT) {
            return checkKey((String) operand, resolver);
        } else if (operator == Operator.KEY_ABSENT) {
            return !checkKey((String) operand, resolver);
        } else if (operator == Operator.IS_VALID_OPERATOR) {
            // These two checks test the operand text as an operator name and do not touch the
            // store.
            return parseOperator((String) operand) != Operator.UNKNOWN;
        } else if (operator == Operator.IS_INVALID_OPERATOR) {
            return parseOperator((String) operand) == Operator.UNKNOWN;
        } else {
            ApptimizeLogger.warning(tag, lookupStrings[7] + operatorName(operator));
        }

        return null;
    }

    /**
     * Only the four source-backed types have a value to resolve; other types throw, so
     * toJsonForContext filters by type first and evaluate routes them elsewhere.
     */
    private Object resolveValue(EvaluationContext context) {
        if (valueType == ValueType.SCALAR || valueType == ValueType.LIST ||
                valueType == ValueType.MAP || valueType == ValueType.SET) {
            Object value = source.evaluate(context);

            if (value == null) {
                // Resets the source whenever it produces no value, before null is returned to the
                // caller.
                source.reset();
            }

            return value;
        }

        throw new IllegalStateException(lookupStrings[89]);
    }

    /**
     * Checks hasKey before get, so a missing key never reaches get. A RuntimeException from get is
     * logged and turned into null, which VALUE_ABSENT then reads as absent.
     */
    private static Object lookupValue(String keyPropertyValue, KeyValueStore resolver) {
        if (!checkKey(keyPropertyValue, resolver)) {
            return null;
        }
        Object value = null;
        try {
            value = resolver.get(keyPropertyValue);
            if (value == null) {
                ApptimizeLogger.debugTagged(tag, lookupStrings[78] + keyPropertyValue);
            }
        } catch (final RuntimeException e) {
            ApptimizeLogger.error(tag, lookupStrings[76] + keyPropertyValue, e);
            ApptimizeLogger.debugTagged(tag, lookupStrings[77] + keyPropertyValue);
        }
        return value;
    }

    /**
     * Package-level entry point to the private lookupValue, with the same null rules.
     */
    static Object lookupValueFor(String keyPropertyValue, KeyValueStore resolver) {
        return lookupValue(keyPropertyValue, resolver);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets checked exceptions pass through without being declared.
        // Callers write throw sneakyThrow(t) so the compiler sees the branch ending; the return
        // value itself is never produced.
        throw (T) thrown;
    }

    public static int guard;
    /**
     * Indexed by fixed positions throughout the class and filled in the static block below.
     * Because static initializers run in source order, any initializer placed above this one must
     * not read the table, or it will see nulls.
     */
    private static final String[] lookupStrings = new String[90];

    static {
        for (int n = 0; n < lookupStrings.length; n++) {
            // Each entry is decoded once here and interned, so later reads are plain array
            // lookups.
            lookupStrings[n] = decode("");
        }
    }

    // XORs each character with a five-value rolling key
    private static String decode(String encoded) {
        // Decoding is its own inverse, because applying the same per-position XOR twice restores
        // the input.
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
