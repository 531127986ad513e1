package WelveVex;

import java.math.BigInteger;

/**
 * The values start, start + step, start + 2 * step, ... up to and including the maximum; next
 * gives null once the maximum is passed.
 */
public class CandidateSequence {
	private BigInteger current;
	private final BigInteger maximum;
	private final BigInteger step;

	public CandidateSequence(BigInteger start, BigInteger maximum, BigInteger step) {
		this.current = start;
		this.maximum = maximum;
		this.step = step;
	}

	public BigInteger next() {
		if (current == null || current.compareTo(maximum) > 0) {
			current = null;
			return null;
		}
		BigInteger value = current;
		current = current.add(step);
		return value;
	}
}
