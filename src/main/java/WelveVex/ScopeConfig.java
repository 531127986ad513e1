package WelveVex;

class ScopeConfig
  {
    public boolean enabled;
    public ServerVariables globalStore;
    public ServerVariables localStore;
    public SessionController lockStore;
    public KeyValueStore2 valueStore;
    public ColumnStore columnStore;
    public boolean cached;
    public static byte[] sharedKey=null;
	/**
	 * Returns globalStore only for the scope "GLOBAL" in any letter case; null and every other
	 * scope get localStore.
	 */
	public ServerVariables storeFor(String scope)
	{
		if(scope != null && scope.equalsIgnoreCase("GLOBAL"))
			return globalStore;
		return localStore;
	}
  }
