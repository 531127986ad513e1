package WelveVex;

/**
 * Each operation sets the remote path or resource list first and then calls the inherited request
 * method that uses them.
 */
class QueryBuffer extends DriveItemRequest {
  private EventHandler connection;

  public QueryBuffer(Object appCallback, Object errorCallback, EventHandler connection) {
    super(appCallback, errorCallback);
    this.connection = connection;
  }

  public void parseQuotaState(String location) {
    this.setRemotePath(location);
    // Deletes the item at the given location.
    this.deleteItem();
  }

  public void parseDriveType(String location) {
    ConnectionSettings8 item = new ConnectionSettings8();
    // Looks up the item at the location, then makes it the only resource so the download acts on
    // it alone.
    this.fetchResourceInfo("", location, "", item);
    this.getResources().clear();
    this.getResources().add(item);
    this.setRemotePath(location);
    this.downloadContent();
  }

  /**
   * Returns false only when the lookup throws SqlException; other exceptions still propagate.
   */
  public boolean tryParse(String location) {
    ConnectionSettings8 item = new ConnectionSettings8();
    try {
      this.fetchResourceInfo("", location, "", item);
    } catch (SqlException e) {
      return false;
    }
    return true;
  }

  public void executeAll(String location) {
    this.setRemotePath(location);
    // Keeps listing pages until there is no next-page link, so every child is fetched.
    do {
      this.listResources();
    } while (lengthOf(this.getChildrenPageLink()) > 0);
  }

  public void findResource(String location, String newName) {
    this.setRemotePath(location);
    this.createFolder(newName);
  }

  public void executeNoStore(String location) {
    this.parseQuotaState(location);
  }

  public void executeWithValue(String location, String newLocation) {
    ConnectionSettings8 newItem = new ConnectionSettings8();
    // The item is looked up first and then given the new location as its tag before it becomes the
    // only resource.
    this.fetchResourceInfo("", location, "", newItem);
    newItem.setName(newLocation);
    this.getResources().clear();
    this.getResources().add(newItem);
    this.setRemotePath(location);
    this.updateResource();
  }

  public void executeQueryWith(String location, String fileLocation) {
    this.setRemotePath(location);
    // Uploads always replace an existing remote file.
    this.setOverwrite(true);
    this.uploadFile(fileLocation);
  }
}
