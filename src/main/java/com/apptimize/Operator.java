/*
 * Rule operators. fromString matches exact, case-sensitive constant names, so "AND" gives AND,
 * while "and", null or any unknown name gives UNKNOWN.
 */
package com.apptimize;

enum Operator {
    EQUALS, NOT_EQUALS, MATCHES_REGEX, NOT_MATCHES_REGEX, GREATER_THAN, GREATER_THAN_OR_EQUAL,
    LESS_THAN, LESS_THAN_OR_EQUAL, IS_TRUE, MATCHES_ANY_MAP, IN_LIST, NOT_IN_LIST, INTERSECTS,
    AND, OR, NOT, IS_UNDETERMINED, IS_DETERMINED, VALUE_ABSENT, VALUE_PRESENT, KEY_PRESENT,
    KEY_ABSENT, IS_VALID_OPERATOR, IS_INVALID_OPERATOR, UNKNOWN;

    static Operator fromString(String name) {
        for (Operator op : values()) {
            if (op.name().equals(name)) {
                return op;
            }
        }
        return UNKNOWN;
    }
}
