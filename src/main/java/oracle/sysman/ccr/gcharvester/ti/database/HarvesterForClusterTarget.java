package oracle.sysman.ccr.gcharvester.ti.database;

import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
 * Cluster (CRS) targets: the collections of the converged metadata.
 */
public class HarvesterForClusterTarget extends ConvergedTargetTypeInfo
{
  public HarvesterForClusterTarget(String targetType)
  {
    super(targetType);
  }
}
