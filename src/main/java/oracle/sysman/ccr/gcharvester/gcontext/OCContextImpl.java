package oracle.sysman.ccr.gcharvester.gcontext;

/**
 * The context of the OC harvester: like the simple context, with source "OC".
 */
public class OCContextImpl extends GCContextSimple
{
  public OCContextImpl()
  {
    super(false);
  }

  public String getHarvesterSource() { return HARVESTER_SOURCE_OC; }
}
