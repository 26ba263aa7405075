/*
 * Stand-in for the application server's client generator (not in any registry): the source model of a service
 * that ClientGenUtil builds from a WSDL; called members only.
 */
package weblogic.wsee.tools.source;

public class JsFault {
    private final String exceptionClass;

    public JsFault(String exceptionClass) {
        this.exceptionClass = exceptionClass;
    }

    public String getJsr109MappingFileExceptionClass() {
        return exceptionClass;
    }
}
