/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.addressing;

import weblogic.wsee.message.MsgHeaders;

public class EndpointReference {
    private String address;
    private MsgHeaders referenceParameters;

    public EndpointReference(String address) { this.address = address; }

    public void setAddress(String address) { this.address = address; }

    public MsgHeaders getReferenceParameters() { return referenceParameters; }

    public void setReferenceParameters(MsgHeaders headers) { referenceParameters = headers; }
}
