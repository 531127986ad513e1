package WelveVex;

/**
 * How far a derived condition may be used by the optimizer, from least to most; conditions are
 * compared by this declaration order.
 */
public enum OptimizationKind {
	Inactive,
	ValuePropagation,
	Optimized;
}
