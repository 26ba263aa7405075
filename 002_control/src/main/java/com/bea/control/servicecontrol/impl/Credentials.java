package com.bea.control.servicecontrol.impl;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import weblogic.wsee.connection.transport.https.HttpsTransportInfo;

/**
 * The credentials a service control calls with, at the transport or at the message level: user name and
 * password, key and trust stores, and certificates.
 */
public class Credentials implements Serializable
{
    private String username;
    private String password;
    /**
     * Keystore and truststore hold location, password and type in that order. clientCert holds
     * alias and password.
     */
    private String[] keystore;
    private String[] truststore;
    private String[] clientCert;
    private boolean useClientKeySSL;
    /**
     * Transient: the server certificate is not serialized and is null after deserialization.
     */
    private transient X509Certificate serverCert;

    public void setUsername(String username) { this.username = username; }

    public String getUsername() { return username; }

    public void setPassword(String password) { this.password = password; }

    public String getPassword() { return password; }

    public void setKeystore(String location, String password, String type)
    {
        keystore = new String[] {location, password, type};
    }

    public void setTruststore(String location, String password, String type)
    {
        truststore = new String[] {location, password, type};
    }

    public void setClientCert(String alias, String password)
    {
        clientCert = new String[] {alias, password};
    }

    public void useClientKeySSL(boolean use) { useClientKeySSL = use; }

    public void setServerCert(X509Certificate cert) { serverCert = cert; }

    /**
     * The https settings, or null when none is given.
     */
    public HttpsTransportInfo getHttpsTransportInfo()
    {
        // Any one of the four settings is enough to build transport info; the arrays that are not
        // set pass as null.
        if (keystore == null && truststore == null && clientCert == null && !useClientKeySSL)
            return null;
        return new HttpsTransportInfo(keystore, truststore, clientCert, useClientKeySSL);
    }

    /**
     * The message-level credentials given: the user name and password, the client certificate, the
     * server certificate.
     */
    public List<Object> getMessageCredentialProviders()
    {
        List<Object> providers = new ArrayList<Object>();
        // The password goes with the user name even when it is null. A password with no user name
        // is left out.
        if (username != null)
            providers.add(new String[] {username, password});
        // The list order is user name pair, client cert, server cert. The list is empty when none
        // of them is set.
        if (clientCert != null)
            providers.add(clientCert);
        if (serverCert != null)
            providers.add(serverCert);
        return providers;
    }

    private static final long serialVersionUID = 1L;
}
