/*
 * Cipher settings whose algorithm change reinitializes the cipher and applies that algorithm's
 * default key size; the TeaAlgorithm property is handled here.
 */
package WelveVex;

public class TeaKeyConfig extends CipherBase {
  public TeaKeyConfig(Object core, Object provider) {
    super(core, provider, 0);
  }

  public void setAlgorithm(int value) {
    // Setting the same id again leaves the cipher and key size untouched.
    if(getAlgorithmId() != value){
      setAlgorithmId(value);
      reinitialize();
      applyKeyBits();
    }
  }

  public int getAlgorithm() {
    return getAlgorithmId();
  }

  @Override
  protected String getProperty(PropertyRequest r) throws ApiException {
    if (r.nameEquals("TeaAlgorithm")) {
      if (r.isGet()) {
        return (getTeaAlgorithm() + "");
      }
      else {
        setTeaAlgorithm(r.getIntValue());
        return "";
      }
    }
    return super.getProperty(r);
  }

  // sets the default key size for the selected algorithm
  public void applyKeyBits(){
    // Ids 5, 8, 6 and 1 map to 128, 192, 2048 and 448 bits; any other id keeps the current key
    // size.
    switch(getAlgorithm()){
      case 5:
      setKeySize(128);
        break;
      case 8:
      setKeySize(192);
        break;
      case 6:
      setKeySize(2048);
        break;
      case 1:
      setKeySize(448);
        break;
      default:
    }
  }
}
