package WelveVex;

/**
 * The split formatter: lsplit under its other registry name, counting tokens from the left; adds
 * nothing to SplitFunction2.
 */
public class ExtendedUtilityFunction extends SplitFunction2 {
}
