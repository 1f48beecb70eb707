/*
 * Exposes a Key element's text content as one string value.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public interface Key
{

    void setValue(String att);

    String getValue();


}
