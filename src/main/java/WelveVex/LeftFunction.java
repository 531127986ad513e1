package WelveVex;

public class LeftFunction extends FunctionBase implements Function2 {

    @Override
    public String getDocumentation() {
        return "<rsb:info title='LEFT ( character_expression , integer_expression )' desc='Returns the specified number of characters counting from the left of the specified string.'>" +
                "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
                "<input name='character_expression' desc='The character expression.' required='true' />" +
                "<input name='integer_expression' desc='The positive integer that specifies how many characters will be returned counting from the left of character_expression.' required='true' />" +
                "<output desc='The substring.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format3(String[] args) throws DatabaseException {
        if (args.length != 2) {
            throw ErrorFactory.formatError("left", "Two parameters are required.");
        }

        // A null string passes through as null before the count is checked.
        if (args[0] == null) {
            return null;
        }
        String value = args[0];
        int count = -1;
        try {
            count = Integer.parseInt(args[1]);
        } catch (Exception ex) {
        }
        // An unparsable count keeps -1 and fails here just like a negative one; zero is accepted
        // and gives an empty string.
        if (count < 0) {
            throw ErrorFactory.formatError("left", "The count value requires a positive number.");
        }
        // A count past the end is clamped: "hello" with 3 gives "hel", and with 10 gives "hello".
        return value.substring(0, Math.min(value.length(), count));
    }

}
