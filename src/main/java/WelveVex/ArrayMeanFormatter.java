package WelveVex;

/**
 * The arraymean formatter: adds nothing of its own beyond ArrayAverageFormatter.
 */
public class ArrayMeanFormatter extends ArrayAverageFormatter
{
}
