package examples.hello;

/** The service endpoint interface the control calls the hello service through. */
public interface HelloControlSEI extends java.rmi.Remote {
    public byte[] hello(java.lang.String arg0) throws java.rmi.RemoteException;
}
