package WelveVex;

/**
 * One entry of a segment or composite mask: the usage mark, the requirement letter, then either
 * the length range and repeat count or the index of the composite's own mask. Values not given
 * are -2.
 */
class FormatSpec
{
	private char usageMark;
	private char requirement;
	private int minLength;
	private int maxLength;
	private int repeat;
	private int subIndex;

	public FormatSpec(char usageMark, char requirement, int minLength, int maxLength, int repeat, int subIndex)
	{
		this.usageMark = usageMark;
		this.requirement = requirement;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.repeat = repeat;
		this.subIndex = subIndex;
	}

	public char getUsageMark()
	{
		return usageMark;
	}

	public char getRequirement()
	{
		return requirement;
	}

	public int getMinLength()
	{
		return minLength;
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public int getRepeat()
	{
		return repeat;
	}

	public int getSubIndex()
	{
		return subIndex;
	}
}
