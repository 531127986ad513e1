/*
 * Maps the file operations the cloud storage client calls (download, exists, list, create folder,
 * delete, rename, upload) onto the inherited drive-item request methods. Download and rename first
 * look the item up through fetchResourceInfo with the lookup flag set, so isActive reports false
 * and its records are held back. They then place that item alone in the resource list before the
 * main request runs.
 */
package WelveVex;

class OneDriveProvider extends DriveItemRequest {
  private CloudProviderClient connection;
  // Set while an item is looked up for another operation; its records are not passed on then.
  private boolean lookup = false;

  public OneDriveProvider(Object appCallback, Object errorCallback, CloudProviderClient connection) {
    super(appCallback, errorCallback);
    this.connection = connection;
  }

  /**
   * Deletes the item at location; deleteFolder and executeNoStore both end here.
   */
  public void parseQuotaState(String location) {
    this.setRemotePath(location);
    this.deleteItem();
  }

  public void parseDriveType(String location) {
    ConnectionSettings8 item = new ConnectionSettings8();
    try {
      lookup = true;
      this.fetchResourceInfo("", location, "", item);
    } finally {
      lookup = false;
    }
    // The list is cleared first so that the looked-up item is its only entry when downloadContent
    // runs.
    this.getResources().clear();
    this.getResources().add(item);
    this.setRemotePath(location);
    this.downloadContent();
  }

  /**
   * Returns false only when the lookup throws SqlException; other exceptions propagate.
   */
  public boolean tryParse(String location) {
    ConnectionSettings8 item = new ConnectionSettings8();
    try {
      lookup = true;
      this.fetchResourceInfo("", location, "", item);
    } catch (SqlException e) {
      return false;
    } finally {
      lookup = false;
    }
    return true;
  }

  public void executeAll(String location) {
    this.setRemotePath(location);
    // Lists page after page until getChildrenPageLink is empty, so a folder spread over several
    // pages is listed in full.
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
    try {
      lookup = true;
      this.fetchResourceInfo("", location, "", newItem);
    } finally {
      lookup = false;
    }
    // The new name is set on the fetched item, which updateResource sends for the original
    // location.
    newItem.setName(newLocation);
    this.getResources().clear();
    this.getResources().add(newItem);
    this.setRemotePath(location);
    this.updateResource();
  }

  public void executeQueryWith(String location, String fileLocation) {
    this.setRemotePath(location);
    // Uploads always overwrite an existing file.
    this.setOverwrite(true);
    this.uploadFile(fileLocation);
  }

  // The operations under the names the cloud storage client (CloudProviderClient) calls them by.

  /** Whether the records of the request under way go to the owner: not during a lookup. */
  public boolean isActive() {
    return !lookup;
  }

  public void downloadFile(String location) {
    parseDriveType(location);
  }

  public boolean fileExists(String location) {
    return tryParse(location);
  }

  public void listDirectory(String location) {
    executeAll(location);
  }

  public void createFolder(String location, String name) {
    findResource(location, name);
  }

  public void deleteFolder(String location) {
    executeNoStore(location);
  }

  public void renameFile(String location, String newName) {
    executeWithValue(location, newName);
  }

  public void uploadFile(String location, String name) {
    executeQueryWith(location, name);
  }

  /** The items the last listing or lookup gave. */
  public java.util.Vector getItems() {
    return getResources();
  }
}
