package WelveVex;

import java.math.BigDecimal;

/**
 * Holds an aggregate's current value, which starts as a decimal zero until setValue replaces it.
 */
class NumericValueHolder extends AggregateGroupValue {

	RowValue value = new DecimalValue(new BigDecimal(0));
	
	public NumericValueHolder(Object pid) {
		super(pid);
		
	}
	public RowValue getValue() {
		return value;
	}
	public void setValue(RowValue value) {
		this.value = value;
	}
}
