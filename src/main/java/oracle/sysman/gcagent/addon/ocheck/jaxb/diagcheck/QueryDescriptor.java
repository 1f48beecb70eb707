/*
 * Describes a QueryDescriptor element: a FETCHLET_ID attribute and a list of Property children.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

public interface QueryDescriptor
{

  public void setFETCHLETID(String fetcletId);

  public String getFETCHLETID();

  public List getProperty();
}
