/*
 * Handles a profile action. The descriptor lists get, update, delete, replace and refresh, but
 * only two are carried out: refresh does nothing, and get loads the profile named by the
 * connection's profileSettings option and writes it into the record store. Every other action
 * fails with a DatabaseException. Along the way, a comma-separated admin_users value from the
 * profile replaces the adminUsers list that isAdminUser checks.
 */
package WelveVex;

import java.util.Vector;

public class ProfileOperation implements Visitable2 {
	public static final String OPERATION_NAME = "RSBProfileOperation";

	public static final String ADMIN_USERS_KEY = "admin_users";

	private String currentUser = null;
	/**
	 * Replaced, not merged, by each accept call that finds a non-empty admin_users value;
	 * otherwise the previous list stays.
	 */
	private Vector adminUsers = new Vector();

	public ProfileOperation() {
	}

	@Override
	public String describe() {
		return "<rsb:info desc='"
				+ "Manages Contoso profile settings."
				+ "'>"
				+ "<ns prefix='profile' name='http://www.contoso.example/ns?ProfileOps/v1'/>"

				+ "<input name=action "
				+ "desc='The action to be performed on the profile."
				+ "' "
				+ "values='get, update, delete, replace, refresh' "
				+ "default='get' "
				+ "req='true'"
				+ "/>"

				+ "<input name=profile:* "
				+ "desc='The profile attribute to be manipulated."
				+ "'"
				+ "/>"

				+ "<output name=profile:* "
				+ "desc='The profile as a result of the action."
				+ "'"
				+ "/>"

				+ "</rsb:info>";
	}

	@Override
	@SuppressWarnings("unchecked")
	public void accept(RecordStore context) throws DatabaseException {
		// Lower-cased so that "GET" and "get" both match.
		String action = context.readString("action").toLowerCase();

		if (action.equals("refresh")) {
			return;
		}

		String profileSource = ((ProcedureInvoker) context).getConnection()
				.getOptions().profileSettings;
		RssBusProfile profile = new RssBusProfile(profileSource);

		String adminUsersValue = profile.getValue(ADMIN_USERS_KEY);

		if (adminUsersValue != null && adminUsersValue.length() > 0) {
			adminUsers = CoreUtils.splitTokens(adminUsersValue, ",");
		}

		if (action.equals("get")) {
			profile.execute(context);
		} else {
			throw new DatabaseException("rsb:profile", "Contoso profile entries "
					+ "cannot be modified.");
		}
	}

	/**
	 * Returns the URL of the open session from SessionContextHolder, or null when there is no
	 * session or it is closed.
	 */
	private String currentUserName() {
		String currentUserName = null;
		SessionContext2 context = SessionContextHolder.get();

		if (context != null && context.isOpen()) {
			currentUserName = context.getUrl();
		}

		return currentUserName;
	}

	/**
	 * Exact, case-sensitive match against the loaded list; false while the list is empty.
	 */
	private boolean isAdminUser(String userName) {
		for (int i = 0; i < adminUsers.size(); i++) {
			if (((String) adminUsers.elementAt(i)).equals(userName)) {
				return true;
			}
		}

		return false;
	}

}
