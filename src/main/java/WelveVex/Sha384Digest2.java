package WelveVex;

public class Sha384Digest2
    extends LongDigest
{
    public Sha384Digest2()
    {
        // Set before initialize so that the base class sees the 384-bit output size.
        digestBits = 384;

        initialize();
    }
    /**
     * Returns a copy of the current digest state.
     * @return a copy of the current digest state.
     * @exception CloneNotSupportedException if the clone fails.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
    	// A fresh instance with copied state, so the copy and the original can be updated
    	// independently.
    	Sha384Digest2 copy = new Sha384Digest2();

        copyStateTo(copy);

        return copy;
    }
    
    @Override
    public void initialize()
    {
        super.initialize();
        
        // SHA-384 initial hash values
        state[0] = 0xcbbb9d5dc1059ed8L;
        state[1] = 0x629a292a367cd507L;
        state[2] = 0x9159015a3070dd17L;
        state[3] = 0x152fecd8f70e5939L;
        state[4] = 0x67332667ffc00b31L;
        state[5] = 0x8eb44a8768581511L;
        state[6] = 0xdb0c2e0d64f98fa7L;
        state[7] = 0x47b5481dbefa4fa4L;
    }
    
    
}
