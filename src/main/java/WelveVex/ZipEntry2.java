package WelveVex;

import java.io.InputStream;

public class ZipEntry2 extends ArchiveEntry {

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

    /**
     * Resets two position marks to -1.
     */
    public void clearMarks() {
        b(-1L);
        d(-1L);
    }
    
    /**
     * Builds the copy through the no-argument constructor and copies each field. A subclass
     * without an accessible no-argument constructor cannot be cloned.
     */
    @Override
    public Object clone() throws CloneNotSupportedException  {

        ZipEntry2 clone;

        try {
			clone = (ZipEntry2) getClass().newInstance();
			
            
        } catch (java.lang.InstantiationException e) {            
            throw new CloneNotSupportedException();
        } catch (java.lang.IllegalAccessException e) {
            throw new CloneNotSupportedException();
        }

        clone.a(e());
        clone.a(f());
        clone.a(g());
        clone.b(h());
        clone.b(i());
        clone.c(l());
        clone.d(m());
        clone.a(p());
        clone.f(s());
        clone.g(v());
        clone.c(n());
        clone.e(q());
        clone.c(d());
        clone.d(w());        
		// sourcePosition is copied too; it is -1 when never set.
		clone.setSourcePosition(getSourcePosition());

		return clone;
	}
}
