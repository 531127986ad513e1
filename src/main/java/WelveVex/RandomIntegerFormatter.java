package WelveVex;

public class RandomIntegerFormatter extends AttributeFormatter implements Function2
{
	public RandomIntegerFormatter()
	{
		super();
	}

	@Override
	public String getDescription()
	{
		return "<rsb:info title='[ rss:attr | random([integer_min, ]integer_max)]' desc='Returns a random integer that is at least the minimum and less than the maximum.'>"+
						"<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />"+
						"<input name='min' desc='The optional smallest value. The default is 0.' default='0'/>"+
						"<input name='max' desc='The optional bound of the values, which is never returned. The default is the largest integer.'/>"+
						"<output desc='The random integer.'/></rsb:info>";
	}

    @Override
    public String format(String rawValue, String[] parameters) throws DatabaseException
    {
      int min = 0;
      int max = Integer.MAX_VALUE;
      // One parameter is the maximum; two are the minimum and the maximum.
      if (parameters.length == 1)
      {
        max = StringUtils2.parseInt(parameters[0], max);
      }
      else if (parameters.length > 1)
      {
        min = StringUtils2.parseInt(parameters[0], min);
        max = StringUtils2.parseInt(parameters[1], max);
      }
      if (max <= min)
        throw new DatabaseException(StringUtils2.nameOf(this), "The maximum must be greater than the minimum.");

      // The bound is taken as a long, so a range wider than an int still works.
      long bound = (long) max - (long) min;
      long offset = bound > Integer.MAX_VALUE
          ? (long) (Math.random() * bound)
          : StringUtils2.randomInt((int) bound);
      return String.valueOf(min + offset);
    }
}
