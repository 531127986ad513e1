package WelveVex;

/**
 * Messages of the errors that CommandOptionBuilder raises.
 */
class OptionMessages {
    // create() was called before an option name was set.
    public static final String OPT_MISSING = "An option name must be set before the option is created.";
    // Neither a long name nor an option name was given.
    public static final String OPT_AND_NAME_EMPTY = "The option and its long name cannot both be empty.";
}
