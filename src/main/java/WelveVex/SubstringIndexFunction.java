/*
 * Evaluates SUBSTRING_INDEX for a string, a one-character delimiter and a count. A positive count
 * returns the text before the count-th delimiter from the left, and a negative count returns the
 * text after the count-th delimiter from the right. E.g. ('a.b.c', '.', 2) gives 'a.b' and
 * ('a.b.c', '.', -1) gives 'c'.
 */
package WelveVex;

class SubstringIndexFunction extends AbstractNamedObject {

    public SubstringIndexFunction(FunctionRegistry registry) {
        super(registry, "SUBSTRING_INDEX", 12, 3, 3);
    }

    @Override
    public Object invoke(FunctionCallContext gene, Object params[]) throws Exception {
        String input = (String) params[0];
        String delimiter = (String) params[1];
        int count = (Integer) params[2];

        // A count of 0 or an empty delimiter gives the empty string; longer delimiters are
        // rejected below.
        if (count == 0 || delimiter.length() == 0) {
            return "";
        }
        if (delimiter.length() != 1) {
            throw new ParameterException("SUBSTRING_INDEX function doesn't support the length of delimiter greater than 1.");
        }

        char delimiterChar = delimiter.charAt(0);

        int start = 0;
        int end = input.length() - 1;

        int searchPosition = (count > 0) ? start : end;
        boolean forward = (count > 0);

        if (!forward) {
            count = -count;
        }

        int index = 0;
        while ((searchPosition >= start) && (searchPosition <= end)) {
            if (input.charAt(searchPosition) == delimiterChar) {
                index++;
            }

            if (index == count) {
                break;
            }

            if (forward) {
                searchPosition++;
            } else {
                searchPosition--;
            }
        }

        // Fewer delimiters than count, including an empty input, return the first argument
        // unchanged.
        if (index != count) {
            return params[0];
        } else if (forward) {
            return input.substring(start, searchPosition);
        } else {
            return input.substring(searchPosition + 1);
        }
    }
}
