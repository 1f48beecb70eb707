package oracle.sysman.ccr.gcharvester.gcontext;

/**
 * The context of the ST harvester: like the simple context, with source "ST".
 */
public class STContextImpl extends GCContextSimple
{
  public STContextImpl()
  {
    super(false);
  }

  public String getHarvesterSource() { return HARVESTER_SOURCE_ST; }
}
