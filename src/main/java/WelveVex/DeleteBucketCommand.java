/*
 * Deletes a storage bucket named by the "Bucket" input of the record store, first switching the
 * transport to the platform HTTP client when that is required. It then applies the store's request
 * settings and writes back the bucket name, a "true" success flag and a confirmation message.
 */
package WelveVex;

public class DeleteBucketCommand implements Visitable2 {
    @Override
    public String describe() {
        return "";
    }

	@Override
	public void accept(RecordStore cursor) throws DatabaseException {
		String bucket = cursor.readString("Bucket");
		S3Transport request = new S3Transport(null);
		if(StringUtils2.isPlatformHttpRequired()) {
			StringUtils2.configurePlatform(cursor, (String[])null);
			request.config("UsePlatformHTTPClient=true");
		}

		request.setBucket(bucket);
		SettingsMapper.applyRequestSettings(cursor, request);
		request.deleteBucket();
		cursor.writeString("Bucket", bucket);
		cursor.writeString("success", "true");
		cursor.putString("Bucket Deleted", "Bucket " + bucket + " deleted.");
	}
}
