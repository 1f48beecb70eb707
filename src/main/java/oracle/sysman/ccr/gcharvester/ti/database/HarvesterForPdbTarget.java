package oracle.sysman.ccr.gcharvester.ti.database;

import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
 * Pluggable database targets: the collections of the converged metadata.
 */
public class HarvesterForPdbTarget extends ConvergedTargetTypeInfo
{
  public HarvesterForPdbTarget(String targetType)
  {
    super(targetType);
  }
}
