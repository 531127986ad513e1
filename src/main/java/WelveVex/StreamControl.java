package WelveVex;

interface StreamControl
{
    boolean isReady() throws Exception;
    void setActive(boolean flag) throws Exception;
    boolean isConnected() throws Exception;
    String decodeValue(String s) throws Exception;
    ColumnInfo2 openChannel(NamedNode connectioncallbackhandler);
    boolean acceptRequest(Scope connectioncallbackhandler);
}
