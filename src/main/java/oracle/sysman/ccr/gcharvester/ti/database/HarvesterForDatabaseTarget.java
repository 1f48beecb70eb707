package oracle.sysman.ccr.gcharvester.ti.database;

import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
 * Database targets: the collections of the converged metadata; the extra target properties come from RacDatabaseUtil.
 */
public class HarvesterForDatabaseTarget extends ConvergedTargetTypeInfo
{
  public HarvesterForDatabaseTarget(String targetType)
  {
    super(targetType);
  }
}
