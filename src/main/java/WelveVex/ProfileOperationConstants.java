/*
 * Holds string constants: an admin role name and markup fragments that declare a namespace, the
 * action and profile inputs, and the profile output.
 */
package WelveVex;

/**
 * Defines constants for the Profile Operations collection.
 */
class ProfileOperationConstants {
	public static final String ADMIN_ROLE = "admin";

	public static final String NAMESPACE_DECLARATION =
			"<ns prefix='profile' name='http://www.vendor.example/ns?ProfileOps/v1'/>";

	/**
	 * Allows get, update, delete, replace and refresh, with get as the default and the input
	 * required.
	 */
	public static final String ACTION_INPUT =
			"<input name=action desc='The action to be performed on the profile.' values='get, update, delete, replace, refresh' default='get' req='true'/>";

	public static final String PROFILE_INPUT =
			"<input name=profile:* desc='The profile attribute to be manipulated.'/>";

	public static final String PROFILE_OUTPUT =
			"<output name=profile:* desc='The profile as a result of the action.'/>";
}
