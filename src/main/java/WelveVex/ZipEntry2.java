/*
 * Zip entry parameters plus a source position that starts at -1. clearMarks sets the header and
 * data offsets to -1 and leaves the source position alone. clone creates a new instance of the
 * runtime class through its no-argument constructor and copies each listed property, the source
 * position included.
 */
package WelveVex;

import java.io.InputStream;

public class ZipEntry2 extends EntryParameters {

    /**
     * Starts at -1 and stays there until setSourcePosition is called.
     */
    private int sourcePosition = -1;

    public ZipEntry2() {
        super();
    }

    public ZipEntry2(String name) {
        super(name);
    }

    public ZipEntry2(String name, String comment) {
        super(name, comment);
    }

    public ZipEntry2(String name, InputStream sourceStream) {
        super(name, sourceStream);
    }

    public void setSourcePosition(int sourcePosition) {
        this.sourcePosition = sourcePosition;
    }

    public int getSourcePosition() {
        return sourcePosition;
    }

    public void clearMarks() {
        setHeaderOffset(-1L);
        setDataOffset(-1L);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException  {

        ZipEntry2 clone;

        try {
			// This needs an accessible no-argument constructor on the runtime class. Without one,
			// the reflective exceptions become CloneNotSupportedException.
			clone = (ZipEntry2) getClass().newInstance();
			
            
        } catch (java.lang.InstantiationException e) {            
            throw new CloneNotSupportedException();
        } catch (java.lang.IllegalAccessException e) {
            throw new CloneNotSupportedException();
        }

        // Properties are set one by one through setters. Any EntryParameters property not listed
        // here keeps the new instance's default.
        clone.setCompressedName(getCompressedName());
        clone.setDecompressedName(getDecompressedName());
        clone.setInputStream(getInputStream());
        clone.setAttributes(getAttributes());
        clone.setHeaderOffset(getHeaderOffset());
        clone.setDataOffset(getDataOffset());
        clone.setCompressedSize(getCompressedSize());
        clone.setUncompressedSize(getUncompressedSize());
        clone.setCrc(getCrc());
        clone.setModifiedTime(getModifiedTime());
        clone.setComment(getComment());
        clone.setPassword(getPassword());
        clone.setEncrypted(isEncrypted());
        clone.setEncryptionStrength(getEncryptionStrength());
        clone.setAesGenerateUniqueKeys(isAesGenerateUniqueKeys());
        clone.setCompressionLevel(getCompressionLevel());
        clone.setSalt(getSalt());
        clone.setFileHash(getFileHash());
        clone.setStored(isStored());
        clone.setRegularFile(isRegularFile());
		clone.setSourcePosition(getSourcePosition());

		return clone;
	}
}
