package oracle.sysman.ccr.gcharvester.ti.soa;

import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
 * SOA infrastructure targets: the collections of the converged metadata.
 */
public class SOAHarvester extends ConvergedTargetTypeInfo
{
  public SOAHarvester(String targetType)
  {
    super(targetType);
  }
}
