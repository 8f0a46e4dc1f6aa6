/*
 * Comparison operators for classification rules. Each constant compares a value with one bound, or
 * checks that it lies between two bounds, and records its symbols and how many bounds it needs.
 * Constants are looked up by symbol or by name. toString renders bounds in short decimal form.
 */
package solvedex.traffic.classification;

/**
 * Enum for Vehicle Classification Rule Operations
 */
public enum VCRuleOperation {
    equalto("=") {
        @Override
        public boolean matchNumber(double value, double bound1, double bound2) {
            return (value == bound1);
        }

        // Only equality is defined for strings; every other operation keeps the default
        // matchString and returns false.
        @Override
        public boolean matchString(String value, String bound1) {
            return value.equals(bound1);
        }

    },
    greaterthan(">") {
        @Override
        public boolean matchNumber(double value, double left, double bound2) {
            return (value > left);
        }
    },
    lessthan("<") {
        @Override
        public boolean matchNumber(double value, double bound1, double bound2) {
            return (value < bound1);
        }
    },
    greaterthanequalto(">=") {
        @Override
        public boolean matchNumber(double value, double bound1, double bound2) {
            return (value >= bound1);
        }
    },
    lessthanequalto("<=") {
        @Override
        public boolean matchNumber(double value, double bound1, double bound2) {
            return (value <= bound1);
        }
    },

    /**
     * Two-bound forms treat bound1 as the lower limit and bound2 as the upper. For example,
     * greaterthan_and_lessthan with 3 and 7 matches 5 but not 3 or 7.
     */
    greaterthan_and_lessthan(">", "<") {
        @Override
        public boolean matchNumber(double value, double bound1, double bound2) {
            return (value > bound1) && (value < bound2);
        }
    },
    greaterthanequalto_and_lessthan(">=", "<") {
        @Override
        public boolean matchNumber(double value, double bound1, double bound2) {
            return (value >= bound1) && (value < bound2);
        }
    },
    greaterthan_and_lessthanequalto(">", "<=") {
        @Override
        public boolean matchNumber(double value, double bound1, double bound2) {
            return (value > bound1) && (value <= bound2);
        }
    },

    greaterthanequalto_and_lessthanequalto(">=", "<=") {
        @Override
        public boolean matchNumber(double value, double bound1, double bound2) {
            return (value >= bound1) && (value <= bound2);
        }
    };

    /**
     * For range operations, symbol joins both parts, for example ">=<" for
     * greaterthanequalto_and_lessthan; this joined form is what getFrom accepts.
     */
    public final String symbol;
    private final String symbol1;
    private final String symbol2;
    public final int requiredValues;

    VCRuleOperation(String symbol) {
        this.symbol1 = symbol;
        this.symbol2 = null;
        this.symbol = symbol;
        this.requiredValues = 1;
    }

    VCRuleOperation(String leftSymbol, String rightSymbol) {
        this.symbol1 = leftSymbol;
        this.symbol2 = rightSymbol;
        this.symbol = leftSymbol + rightSymbol;
        this.requiredValues = 2;
    }

    /**
     * Default is no match; each constant overrides it with its own comparison.
     */
    public boolean matchNumber(double value, double bound1, double bound2) {
        return false;
    }

    public boolean matchString(String value, String bound1) {
        return false;
    }

    /**
     * Accepts either the symbol or the constant name, such as ">=" or "greaterthanequalto".
     * Anything else returns null, which the rule constructors reject.
     */
    public static VCRuleOperation getFrom(String opSymbol) {
        for (VCRuleOperation o : values()) {
            if (o.symbol.equals(opSymbol) || o.name().equals(opSymbol)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Whole numbers print with no decimal part, so 3.0 gives "3". A run of six nines after the
     * point is rounded off at that digit: for 1.2999999, nineIndex is 3 and dotIndex is 1, so
     * power is 2 and the value rounds to 1.3.
     */
    private String toCleanValue(Number n) {
        if (n.doubleValue() == Math.rint(n.doubleValue())) {
            return Integer.toString(n.intValue());
        }
        String check = Double.toString(n.doubleValue());
        int nineIndex = check.indexOf("999999");
        if (nineIndex > 0) {
            int dotIndex = check.indexOf('.');
            if (dotIndex < nineIndex) {
                int power = (nineIndex - dotIndex);
                double scale = Math.pow(10, power);
                double scaled = Math.round(n.doubleValue() * scale);
                double cleaned = scaled / scale;
                return Double.toString(cleaned);
            }
        }
        return check;
    }

    /**
     * One-bound operations print a non-numeric bound as it is. Range operations cast bound1 to
     * Number, so they need a numeric left bound.
     */
    public String toString(Object bound1, double bound2) {
        if (this.requiredValues == 1) {
            return (bound1 instanceof Number) ? this.symbol1 + " " + toCleanValue((Number) bound1) : this.symbol1 + " " + bound1;
        } else {
            return this.symbol1 + " " + toCleanValue((Number) bound1) + " and " + this.symbol2 + " " + toCleanValue(bound2);
        }

    }

    /**
     * A range is flagged when its lower bound is not below the upper, and that includes equal
     * bounds.
     */
    public static boolean isBoundSuspect(double bound1, double bound2) {
        return (bound1 >= bound2);
    }
}
