/*
 * Remote interface declaring hello, which callers must handle as possibly throwing
 * RemoteException.
 */
package bong;

public interface HelloWebServicePortType extends java.rmi.Remote  {
    public byte[] hello(java.lang.String msg) throws java.rmi.RemoteException;
}
